/*
 * Builds one script from three bundled assets: attach.js, called with the quoted CSS and a
 * function wrapping youtube-overlay.js. Where document-start scripts are supported it registers
 * the script for two fixed origins; otherwise it keeps the script so pageFinished can run it after
 * each learning page loads. install must run before pageFinished.
 */
package com.elnelor.ulovebb.acceleration;

import android.content.res.AssetManager;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/** Injects the bundled course-player overlay script into supported learning pages. */
public final class CoursePlayerGuard {
    private String fallback;

    public void install(WebView view) {
        AssetManager assets = view.getContext().getAssets();
        // JSONObject.quote turns the CSS into an escaped JavaScript string literal.
        String source = read(assets, "attach.js") + "(" +
                JSONObject.quote(read(assets, "youtube-overlay.css")) + ", function(){\n" +
                read(assets, "youtube-overlay.js") + "\n});";
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            WebViewCompat.addDocumentStartJavaScript(view, source, new HashSet<>(Arrays.asList(
                    "https://yt.player.example",
                    "https://video.course.example")));
        } else {
            // Without document-start scripts, inject once a learning page has finished loading.
            fallback = source;
        }
    }

    public void pageFinished(WebView view, String url) {
        // fallback stays null on the document-start path, so the script is not injected twice.
        if (fallback != null && LearningNavigationPolicy.isLearningPage(url)) {
            view.evaluateJavascript(fallback, null);
        }
    }

    private static String read(AssetManager assets, String name) {
        try (InputStream input = assets.open("course-player/" + name)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = input.read(buffer)) != -1;) output.write(buffer, 0, count);
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException missingAsset) {
            // A missing asset is a packaging error, so it is raised unchecked and install fails at
            // once.
            throw new IllegalStateException("Missing bundled course asset " + name, missingAsset);
        }
    }
}
