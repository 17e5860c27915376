package com.vg.vmd7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Plays a screen as a device would: finishes its page load, calls its calland, runs its tasks. */
class Play {
    /** AsyncTasks run at once on the calling thread; their results wait for settle(). */
    static void reset() {
        RecordingWebView.loaded.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        pageLoaded(a);
        return a;
    }

    static WebView web(Activity a) {
        View v = a.findViewById(R.id.webview);
        return v instanceof WebView ? (WebView) v : null;
    }

    /** What a WebView does when its page has loaded: tells the screen's WebViewClient. */
    static void pageLoaded(Activity a) {
        WebView wv = web(a);
        if (wv == null) return;
        RecordingWebView s = Shadow.extract(wv);
        WebViewClient client = s.getWebViewClient();
        if (client != null && s.page != null) client.onPageFinished(wv, s.page);
        settle();
    }

    /** What the page's calland.startVideo(value, code) does. */
    static void call(Activity a, int code, String value) {
        Object calland = ((RecordingWebView) Shadow.extract(web(a))).getJavascriptInterface("calland");
        try {
            calland.getClass().getMethod("startVideo", String.class, int.class).invoke(calland, value, code);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
        settle();
    }

    /** Runs what the main looper holds, delayed posts included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Settles until cond holds, for work the app hands to threads of its own. */
    static void await(BooleanSupplier cond) {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            settle();
        }
    }

    /** Settles for ms milliseconds, for work on threads the app starts itself. */
    static void settleFor(int ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** The javascript: calls of function fn, in order, as the page receives them. */
    static List<String> js(String fn) {
        List<String> out = new ArrayList<>();
        for (String u : RecordingWebView.loaded) {
            if (u.startsWith("javascript:" + fn + "(")) out.add(u);
        }
        return out;
    }

    static String lastJs(String fn) {
        List<String> calls = js(fn);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
