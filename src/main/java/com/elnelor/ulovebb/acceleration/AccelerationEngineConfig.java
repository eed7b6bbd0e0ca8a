/*
 * Reads acceleration settings from configuration values into final fields, deriving a daily byte
 * limit and whether guest acceleration is on; building the node can throw
 * IllegalArgumentException.
 */
package com.elnelor.ulovebb.acceleration;

final class AccelerationEngineConfig {
    final AccelerationNode node;
    final boolean guestEnabled;
    final long dailyLimit;
    final String controlUrls;
    final String pinnedIps;
    final String exhaustedText;

    AccelerationEngineConfig(AccelerationConfigFiles.Values configuration) {
        long mebibyteLimit = AccelerationConfigFiles.number(configuration.get(
            "GuestAcceleration", "DailyLimitMB", "0"));
        // DailyLimitMB uses decimal megabytes when positive and not overflowing, so 500 gives
        // 500000000 bytes; otherwise DailyLimitBytes is read.
        dailyLimit = mebibyteLimit > 0 && mebibyteLimit <= Long.MAX_VALUE / 1000000L
            ? mebibyteLimit * 1000000L
            : AccelerationConfigFiles.number(configuration.get("GuestAcceleration", "DailyLimitBytes", "0"));
        // Guest acceleration needs both the enabled flag and a positive limit.
        guestEnabled = AccelerationConfigFiles.bool(configuration.get("GuestAcceleration", "Enabled", "0"))
            && dailyLimit > 0;
        controlUrls = configuration.get("Url", "magserverUrl", "");
        pinnedIps = configuration.get("NetworkResilience", "PinnedFallbackIPs", "");
        exhaustedText = configuration.get("BrowserMessages",
            "GuestQuotaExhaustedText", "今日加速流量已用完，请稍后再试。");
        node = AccelerationNode.configured(
            configuration.get("Acceleration", "VPNServerAddr", ""),
            configuration.get("Acceleration", "VPNServerName", ""),
            configuration.get("Acceleration", "VPNPSKBase64", ""),
            configuration.get("Acceleration", "VPNInsecureSkipVerify", "0"));
    }
}
