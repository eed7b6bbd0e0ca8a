package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnelor.ai.AppData;
import com.elnelor.data.GlobalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StartTest {
    /** Starts what the manifest names as the launcher, as the home screen of a phone would. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTitleAndTabsOfPackagedConfig() throws Exception {
        Activity home = launch();
        assertEquals("ulovebb 同步学习", ((TextView) home.findViewById(R.id.textTitle)).getText().toString());
        Button[] tabs = {home.findViewById(R.id.btnTab0), home.findViewById(R.id.btnTab1),
                home.findViewById(R.id.btnTab2), home.findViewById(R.id.btnTab3)};
        assertEquals("首页", tabs[0].getText().toString());
        assertEquals("我的书", tabs[1].getText().toString());
        assertEquals("设置", tabs[2].getText().toString());
        assertEquals(View.GONE, tabs[3].getVisibility());
    }

    @Test
    public void packagedRootConfigEndsReviewSoBooksStayLocked() throws Exception {
        launch();
        assertFalse(AppData.review);
        assertFalse(GlobalCache.LocalDB.isBookPay("enhunj3a"));
    }
}
