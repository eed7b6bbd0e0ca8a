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
import com.elnelor.common.CacheDB;
import com.elnelor.common.FileCls;
import com.elnelor.data.GlobalCache;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StartTest {
    /** Starts what the manifest names as the launcher, as the home screen of a phone would. */
    static Activity launch() throws Exception {
        // The servers' stand-in, as the start command runs it. A new process starts with the
        // root path and file unset and no file cached; the sandbox keeps statics from the test
        // before.
        StandInServer.start();
        AppData.rootPath = AppData.rootFile = "";
        for (String cache : new String[] {"fileList", "tableList"}) {
            Field files = CacheDB.class.getDeclaredField(cache);
            files.setAccessible(true);
            ((List<?>) files.get(null)).clear();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Start-up ends when the Device post's reply is applied.
        idleUntil(() -> !FileCls.readIniFile(AppData.appPath + "cache.ini", "device", "deviceRight", "-").equals("-"));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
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
