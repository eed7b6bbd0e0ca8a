/*
 * Decides which WebView loads are blocked on learning pages. Blocking is fixed once from the
 * constructor's URL, and recordMainFrame tracks the video id of the current main-frame page;
 * shouldBlock then lets non-YouTube http(s) loads through and, from YouTube, only an exact
 * subframe embed of that video.
 */
package com.elnelor.ulovebb.acceleration;

import java.net.URI;
import java.util.Locale;

public final class LearningNavigationPolicy {
    private final boolean enabled; private String videoId;
    public LearningNavigationPolicy(String url) { this.enabled = isLearningPage(url); recordMainFrame(url); }
    public static boolean isLearningPage(String url) {
        try {
            URI uri = new URI(url); String host = host(uri); String path = uri.getPath();
            // Account, subscribe and dl paths and their subpaths never count; otherwise https, no
            // user info, the default or 443 port and one of the two learning hosts are required,
            // and unparsable URLs count as not learning.
            if (path != null && (path.equals("/account") || path.startsWith("/account/") || path.equals("/subscribe") || path.startsWith("/subscribe/") || path.equals("/dl") || path.startsWith("/dl/"))) return false;
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getRawUserInfo() == null && (uri.getPort() == -1 || uri.getPort() == 443) && ("lessons.example".equals(host) || "player.example".equals(host));
        } catch (Exception ex) { return false; }
    }
    /**
     * The id is cleared first so leaving a video page drops the allowed embed; the path must be
     * /v/ plus 11 id characters, and substring(3) keeps those 11.
     */
    public void recordMainFrame(String url) { if (!enabled) return; videoId = null; if (!isLearningPage(url)) return; try { String path = new URI(url).getPath(); if (path != null && path.matches("/v/[A-Za-z0-9_-]{11}")) videoId = path.substring(3); } catch (Exception ignored) { } }
    public boolean shouldBlock(String url, boolean mainFrame) {
        if (!enabled) return false; try {
            // Parse failures and non-http(s), hostless or user-info URLs are blocked outright.
            URI uri = new URI(url); String scheme = uri.getScheme(); if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) || uri.getHost() == null || uri.getRawUserInfo() != null) return true;
            String host = host(uri); if (!domain(host, "youtube.com") && !domain(host, "youtube-nocookie.com") && !domain(host, "youtu.be")) return false;
            if (mainFrame) return true;
            return videoId == null || !"https".equalsIgnoreCase(scheme) || uri.getPort() != -1 && uri.getPort() != 443 || !("www.youtube-nocookie.com".equals(host) || "www.youtube.com".equals(host)) || !("/embed/" + videoId).equals(uri.getRawPath()) || hasPlaylist(uri);
        } catch (Exception ex) { return true; }
    }
    /**
     * Lowercases and strips a trailing dot, so "Player.Example." compares as "player.example".
     */
    private static String host(URI uri) { String host = uri.getHost(); if (host == null) return ""; host = host.toLowerCase(Locale.ROOT); return host.endsWith(".") ? host.substring(0, host.length() - 1) : host; }
    /**
     * The dot before the suffix keeps "notyoutube.com" from matching youtube.com.
     */
    private static boolean domain(String host, String domain) { return host.equals(domain) || host.endsWith("." + domain); }
    private static boolean hasPlaylist(URI uri) { String query = uri.getQuery(); if (query == null) return false; for (String part : query.split("&")) { String name = part.split("=", 2)[0]; if ("list".equalsIgnoreCase(name) || "playlist".equalsIgnoreCase(name)) return true; } return false; }
    public boolean isEnabled() { return enabled; }
}
