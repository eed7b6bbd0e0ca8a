/*
 * Parses a host list separated by bars, commas, semicolons or whitespace into normalized names;
 * null or "none" gives an empty list. Matching is exact on the URL host, so "Example.COM." matches
 * "example.com" but subdomains do not.
 */
package com.elnelor.ulovebb.acceleration;

import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Exact-host matching of browser request URLs against a configured host list. */
public final class AccelerationUrlRules {
    private final Set<String> hosts = new HashSet<>();

    public AccelerationUrlRules(String rawRules) {
        if (rawRules == null || "none".equalsIgnoreCase(rawRules.trim())) return;
        for (String token : rawRules.split("[|,;\\s]+")) {
            String host = normalize(token);
            if (!host.isEmpty()) hosts.add(host);
        }
    }

    public boolean matches(String url) {
        if (url == null) return false;
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if ((!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) ||
                    uri.getRawUserInfo() != null || uri.getHost() == null ||
                    uri.getPort() > 65535 || uri.getPort() == 0) {
                return false;
            }
            return hosts.contains(normalize(uri.getHost()));
        } catch (IllegalArgumentException | URISyntaxException ignored) {
            return false;
        }
    }

    private static String normalize(String value) {
        if (value == null) return "";
        String host = value.trim().toLowerCase(Locale.ROOT);
        while (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        if (host.isEmpty()) return "";
        try {
            String ascii = IDN.toASCII(host, IDN.USE_STD3_ASCII_RULES)
                    .toLowerCase(Locale.ROOT);
            // Names longer than 253 characters or failing IDN conversion become empty, and empty
            // names are never stored, so they never match.
            return ascii.length() <= 253 ? ascii : "";
        } catch (IllegalArgumentException malformed) {
            return "";
        }
    }
}
