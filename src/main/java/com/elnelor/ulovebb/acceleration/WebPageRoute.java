/*
 * Picks how a link opens: an "out" marker after a "|" sends non-learning URLs to an external app;
 * otherwise acceleration is used only when the user enabled it, it is supported and the URL rules
 * match.
 */
package com.elnelor.ulovebb.acceleration;

public final class WebPageRoute {
    public enum Kind { SYSTEM, ACCELERATED, EXTERNAL }
    public final Kind kind;
    public final String url;

    private WebPageRoute(Kind kind, String url) { this.kind = kind; this.url = url; }

    public static WebPageRoute select(String rawUrl, boolean enabledByUser, boolean supported, AccelerationUrlRules urlRules) {
        String value = rawUrl == null ? "" : rawUrl;
        String[] parts = value.split("\\|", -1);
        String url = parts[0].trim();
        boolean hasLaunchMarker = parts.length > 1;
        String launchMarker = hasLaunchMarker ? parts[1].trim() : "";
        if (hasLaunchMarker && "out".equalsIgnoreCase(launchMarker) && !LearningNavigationPolicy.isLearningPage(url)) {
            return new WebPageRoute(Kind.EXTERNAL, url);
        }
        return new WebPageRoute(
                enabledByUser && supported && urlRules != null && urlRules.matches(url)
                ? Kind.ACCELERATED : Kind.SYSTEM, url);
    }
}
