/*
 * Builds URL host rules from the UrlHosts key of the Acceleration section, with an empty string
 * when the key is absent.
 */
package com.elnelor.ulovebb.acceleration;

import android.content.Context;

public final class AccelerationConfig {
    private AccelerationConfig() {
    }

    public static AccelerationUrlRules currentUrlRules(Context context) {
        return new AccelerationUrlRules(AccelerationConfigFiles.current(context).get(
            "Acceleration",
            "UrlHosts",
            ""
        ));
    }

}
