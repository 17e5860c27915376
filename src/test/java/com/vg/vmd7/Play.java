/*
 * Drives activities under Robolectric the way a device would. open builds an activity, tells its
 * WebViewClient that the page finished loading, and runs the looper. call invokes the page's
 * calland bridge, and speak, heard and scanned build the replies of the speech recognizer and the
 * scanner. RecordingWebView.loaded collects every URL the WebViews load; lastJs searches it, and
 * reset clears it, so reset must run before each test. rows, text and standIn read back what the
 * app wrote.
 */
package com.vg.vmd7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Plays a screen as a device would: finishes its page load, calls its calland, runs its tasks. */
class Play {
    /** AsyncTasks run at once on the calling thread; their results wait for settle(). */
    static void reset() {
        // Without clearing, lastJs could return a call left over from an earlier test.
        RecordingWebView.loaded.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Makes the barcode scanner app, which ZXing's IntentIntegrator looks for, installed. */
    static void installScanner() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // The SCAN action with the default category is registered, so a package-manager lookup for
        // that intent resolves to this scanner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
            new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so onCreate has already
        // loaded the page.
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
        // This runs only when the screen set a client and a page was recorded.
        if (client != null && s.page != null) client.onPageFinished(wv, s.page);
        settle();
    }

    /** What the page's calland.startVideo(value, code) does. */
    static void call(Activity a, int code, String value) {
        Object calland = ((RecordingWebView) Shadow.extract(web(a))).getJavascriptInterface("calland");
        if (calland == null) throw new IllegalArgumentException(a.getClass().getSimpleName() + " has no page calland");
        try {
            // Reflection is used because each screen's bridge is its own class with no shared
            // type. The order is swapped: call(menu, 18, "24") becomes startVideo("24", 18).
            calland.getClass().getMethod("startVideo", String.class, int.class).invoke(calland, value, code);
        } catch (ReflectiveOperationException e) {
            // The invoked method's own exception is unwrapped, so a test failure shows the app's
            // error.
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
        settle();
    }

    /** The page's voice control (6), then the speech recognizer answering with these matches. */
    static void speak(Activity a, String... matches) {
        call(a, 6, "");
        // The voice request must be the next activity started for a result; reading it also
        // consumes it. For example, speak(s, "04947", "0494") answers with EXTRA_RESULTS ["04947",
        // "0494"].
        IntentForResult voice = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(a).receiveResult(voice.intent, Activity.RESULT_OK, heard(matches));
        settle();
    }

    /** The speech recognizer's answer: these matches, best first. */
    static Intent heard(String... matches) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(matches)));
    }

    /** The barcode scanner app's answer: the code's format and content. */
    static Intent scanned(String format, String content) {
        return new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", format);
    }

    /** Runs what the main looper holds, delayed posts and the posts they make included. */
    static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // runToEndOfTasks also runs delayed posts by advancing the clock. The loop ends once
        // nothing is queued or scheduled, and the cap of 50 rounds stops tasks that keep
        // rescheduling themselves.
        for (int i = 0; i < 50 && !(main.isIdle() && main.getNextScheduledTaskTime().isZero()); i++) {
            main.runToEndOfTasks();
        }
    }

    /** Settles until cond holds, for work the app hands to threads of its own. */
    static void await(BooleanSupplier cond) {
        // The limit is 250 rounds of 20 ms, about 5 s. On timeout it returns quietly and leaves
        // the failure to the caller's assertion.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            settle();
        }
    }

    /** Settles for ms milliseconds, for work on threads the app starts itself. */
    static void settleFor(int ms) {
        // For example, settleFor(500) sleeps and settles in 20 ms steps until 500 ms have passed.
        // await's 5 s cap limits any longer wait.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** The rows sql gives from dr3/db/db, each row's columns joined by '|'. */
    static List<String> rows(String db, String sql, String... args) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(
            Environment.getExternalStorageDirectory() + "/dr3/db/" + db, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery(sql, args);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // A NULL column appends "null". Two empty columns before 04947 give "||04947".
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        d.close();
        return out;
    }

    /** The first line of dr3/db/name ("" when it is empty), or null when there is no such file. */
    static String text(String name) {
        try (BufferedReader r = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/dr3/db/" + name))) {
            String line = r.readLine();
            // An empty file gives "" rather than null, so a cleared log can be told apart from a
            // missing one.
            return line == null ? "" : line;
        } catch (IOException e) {
            // Any IOException, including a missing file, gives null.
            return null;
        }
    }

    /** The last line of the stand-in's file stubs/out/name (applog.txt: the logs it stored, server.log: its requests). */
    static String standIn(String name) {
        try {
            // The relative path resolves against the test process's working directory.
            List<String> lines = Files.readAllLines(Paths.get("stubs/out", name));
            return lines.get(lines.size() - 1);
        } catch (IOException e) {
            return null;
        }
    }

    /** Runs r with HttpsURLConnection (the log upload) sent to a closed port, as when the server is away. */
    static void uploadsFail(Runnable r) {
        ProxySelector before = ProxySelector.getDefault();
        // Every URI goes to an HTTP proxy at that local address. connectFailed ignores the
        // failure, so the app's own error handling runs.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            r.run();
        } finally {
            // The previous selector is restored even when an assertion inside r fails, so later
            // tests are not affected.
            ProxySelector.setDefault(before);
        }
    }

    /** The last javascript: call of the page's function fn, or null when there was none. */
    static String lastJs(String fn) {
        String last = null;
        for (String u : RecordingWebView.loaded) {
            // Scanning continues to the end, so the last match wins. The "(" after fn keeps
            // lastJs("getfav") from matching a function such as getfavx.
            if (u.startsWith("javascript:" + fn + "(")) last = u;
        }
        return last;
    }
}
