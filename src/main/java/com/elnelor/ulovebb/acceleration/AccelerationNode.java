/*
 * Validates configured endpoint settings into an immutable node holding a host:port address, an
 * optional server name and a base64 pre-shared key. configured returns null when all three values
 * are blank, and otherwise either a node or an IllegalArgumentException.
 */
package com.elnelor.ulovebb.acceleration;

import java.net.URI;
import java.util.Base64;

final class AccelerationNode {
    final String address;
    final String serverName;
    final String psk;

    private AccelerationNode(String address, String serverName, String psk) {
        this.address = address;
        this.serverName = serverName;
        this.psk = psk;
    }

    static AccelerationNode configured(
            String addressValue, String serverNameValue, String pskValue,
            String certificateValue) {
        String address = addressValue.trim();
        String server = serverNameValue.trim();
        String pskBase64 = pskValue.trim();
        // Certificate verification may never be skipped; an empty value counts as
        // verification enabled.
        if (!certificateValue.isEmpty()
                && !"0".equals(certificateValue)
                && !"false".equalsIgnoreCase(certificateValue)) {
            throw new IllegalArgumentException(
                "\u52a0\u901f\u8282\u70b9\u5fc5\u987b\u542f\u7528\u8bc1\u4e66\u6821\u9a8c");
        }
        // Checked after the certificate flag, so a nonzero flag throws even when no node is
        // configured.
        if (address.isEmpty() && pskBase64.isEmpty() && server.isEmpty()) return null;
        try {
            URI authority = new URI("tls://" + address);
            // The address must be a bare host with a port from 1 to 65535 and no user info, path,
            // query or fragment, and the key must decode to at least 16 bytes.
            if (authority.getHost() == null || authority.getRawUserInfo() != null ||
                    authority.getPort() < 1 || authority.getPort() > 65535 ||
                    !authority.getRawPath().isEmpty() || authority.getRawQuery() != null ||
                    authority.getRawFragment() != null ||
                    Base64.getDecoder().decode(pskBase64).length < 16) {
                throw new IllegalArgumentException();
            }
            // The server name may only contain hostname or IP literal characters.
            if (!server.isEmpty() && !server.matches("[A-Za-z0-9.-]+")) {
                throw new IllegalArgumentException();
            }
            return new AccelerationNode(address, server, pskBase64);
        } catch (Exception problem) {
            throw new IllegalArgumentException(
                "\u52a0\u901f\u8282\u70b9\u914d\u7f6e\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u5730\u5740\u3001\u7aef\u53e3\u548c\u5bc6\u94a5");
        }
    }
}
