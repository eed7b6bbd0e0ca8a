package com.elnelor.ulovebb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import robolectric.HostKeyStore;
import robolectric.MediaFiles;
import robolectric.PlayerShadow;
import robolectric.ServiceHost;
import robolectric.WebViewHost;
import server.ControlPlaneServer;

/**
 * The README's start command: starts the servers' stand-ins and the host's stand-ins, then the
 * launcher in Robolectric, as StartTest does, and prints each visible view of its screen with its
 * id and text. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = {PlayerShadow.class, WebViewHost.Feature.class, WebViewHost.Controller.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        MediaFiles.install();
        HostKeyStore.install();
        ServiceHost.install();
        ControlPlaneServer.start();
        Activity activity = StartTest.launch();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
    }
}
