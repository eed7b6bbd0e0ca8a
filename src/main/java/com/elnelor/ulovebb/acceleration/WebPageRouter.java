/*
 * Turns a raw link into a WebPageRoute from the current acceleration settings and URL rules,
 * builds the matching Intent and starts it. The acceleration activity is referenced by class name
 * and checked through PackageManager before use; when it is unusable or nothing handles the
 * intent, a toast is shown and the OpenResult says why.
 */
package com.elnelor.ulovebb.acceleration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.elnelor.ulovebb.R;
import com.elnelor.ulovebb.WebActivity;

/**
 * Opens a plain web page in the system WebView activity, the acceleration
 * WebView activity or an external app, depending on the selected route.
 */
public final class WebPageRouter {
    public enum OpenResult { OPENED, ACCELERATION_UNAVAILABLE, NO_HANDLER }

    static final String ACCEL_ACTIVITY = "com.elnelor.ulovebb.acceleration.AccelWebActivity";

    private WebPageRouter() {}

    public static OpenResult open(Activity activity, int requestCode, String source, String value, String pageTitle) {
        // isSupported is queried only when acceleration was requested; otherwise supported is
        // passed as false.
        boolean requestedEnabled = AccelerationSettings.isRequestedEnabled(activity);
        WebPageRoute route = WebPageRoute.select(value, requestedEnabled,
                requestedEnabled && AccelerationSettings.isSupported(), AccelerationConfig.currentUrlRules(activity));
        return dispatch(activity, requestCode, source, route, pageTitle);
    }

    /**
     * External routes get a bare VIEW intent; both WebView activities receive source, URL and
     * title as Param1 to Param3, with a null source or title replaced by an empty string.
     */
    static Intent intentFor(Context context, String source, WebPageRoute route, String pageTitle) {
        if (route.kind == WebPageRoute.Kind.EXTERNAL) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(route.url));
        }
        Intent intent = route.kind == WebPageRoute.Kind.ACCELERATED
                ? new Intent().setComponent(new ComponentName(context, ACCEL_ACTIVITY))
                : new Intent(context, WebActivity.class);
        return intent
                .putExtra("Param1", source != null ? source : "")
                .putExtra("Param2", route.url)
                .putExtra("Param3", pageTitle != null ? pageTitle : "");
    }

    static OpenResult dispatch(Activity activity, int requestCode, String source, WebPageRoute route, String pageTitle) {
        if (route.kind == WebPageRoute.Kind.ACCELERATED && !accelerationActivityAvailable(activity)) {
            Toast.makeText(activity.getApplicationContext(), R.string.acceleration_unavailable, Toast.LENGTH_SHORT).show();
            return OpenResult.ACCELERATION_UNAVAILABLE;
        }
        try {
            Intent intent = intentFor(activity, source, route, pageTitle);
            // External apps are started without a result, while the WebView activities report back
            // under requestCode.
            if (route.kind == WebPageRoute.Kind.EXTERNAL) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return OpenResult.OPENED;
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(activity.getApplicationContext(), R.string.web_link_unavailable, Toast.LENGTH_SHORT).show();
            return OpenResult.NO_HANDLER;
        }
    }

    /**
     * The acceleration activity counts as available only when it and its application are enabled
     * and it is declared to run in the package's ":accel" process; a missing component or a
     * SecurityException gives false.
     */
    private static boolean accelerationActivityAvailable(Context context) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, ACCEL_ACTIVITY), 0);
            return info.enabled
                    && info.applicationInfo.enabled
                    && (context.getPackageName() + ":accel").equals(info.processName);
        } catch (PackageManager.NameNotFoundException | SecurityException ignored) {
            return false;
        }
    }
}
