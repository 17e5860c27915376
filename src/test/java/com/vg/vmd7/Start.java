/*
 * Drives the app under Robolectric as a scripted session: run opens VMain1, then play applies each
 * step to the top screen and follow walks the screens that result. screens and requests are
 * parallel stacks, pushed together by show and popped together in follow. asked and askedBy hold
 * one pending intent for another app until a scan: or say: step answers it. print keeps counters
 * so each recorded load and toast prints once.
 */
package com.vg.vmd7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric from VMain1 and plays the steps given in -Dsteps,
 * separated by '|':
 *   CODE:VALUE   the open page calls calland.startVideo(VALUE, CODE)
 *   type:X=TEXT  types TEXT into the native view with id X, or else the one showing the text X
 *                (with no X, the first text field)
 *   click:X      clicks the view with id X, or else the one showing the text X
 *   scan:FORMAT=CONTENT  the barcode scanner app answers the last intent sent to another app
 *                for a result: RESULT_OK, SCAN_RESULT CONTENT, SCAN_RESULT_FORMAT FORMAT
 *   say:WORDS    the speech recognizer answers it the same way, with the one match WORDS
 * It prints each screen that opens, each page and javascript: call the app loads, each intent
 * started, each toast, and the text a native screen shows. Not run with the tests (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Top is the current screen; the bottom one, VMain1, is never popped because follow pops only
     * while more than one remains.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Request code each screen was opened with, -1 for the first screen; kept at the same depth as
     * its screen.
     */
    private final Deque<Integer> requests = new ArrayDeque<>();
    private int printedUrls = 0, printedToasts = 0;
    /** The last intent a screen sent to another app for a result, and that screen. */
    private IntentForResult asked;
    private Activity askedBy;

    @Test
    public void run() {
        Play.reset();
        Play.installScanner();
        show(Play.open(VMain1.class, new Intent()), -1);
        follow();
        // With no steps property the split yields one empty string, which the next check skips, so
        // only the first screen is shown.
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            play(screens.peek(), step.trim());
            follow();
        }
    }

    private void play(Activity a, String step) {
        // Digits then a colon make a page call; DOTALL lets the value span lines, so 73:04940
        // calls with code 73 and value 04940.
        Matcher m = Pattern.compile("(\\d+):(.*)", Pattern.DOTALL).matcher(step);
        if (m.matches()) {
            Play.call(a, Integer.parseInt(m.group(1)), m.group(2));
        } else if (step.startsWith("type:")) {
            // Limit 2 keeps any later '=' inside the text, so type:x=a=b types a=b into x.
            String[] kv = step.substring(5).split("=", 2);
            ((TextView) view(a, kv[0])).setText(kv[1]);
        } else if (step.startsWith("click:")) {
            view(a, step.substring(6)).performClick();
        } else if (step.startsWith("scan:")) {
            String[] kv = step.substring(5).split("=", 2);
            answer(Play.scanned(kv[0], kv[1]));
        } else if (step.startsWith("say:")) {
            answer(Play.heard(step.substring(4)));
        } else {
            throw new IllegalArgumentException("step? " + step);
        }
        Play.settleFor(300);
    }

    /** The other app that got the last intent for a result hands back RESULT_OK and this. */
    private void answer(Intent result) {
        // Only one pending intent is kept; clearing it after the answer makes a second scan: or
        // say: with no new request throw here.
        if (asked == null) throw new IllegalArgumentException("no intent waits for another app's answer");
        shadowOf(askedBy).receiveResult(asked.intent, Activity.RESULT_OK, result);
        asked = null;
    }

    private View view(Activity a, String name) {
        // getIdentifier returns 0 when no id has that name, so lookup falls back to shown text,
        // first in the screen's window, then in the latest popup if still showing.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View found = id != 0 ? a.findViewById(id) : null;
        if (found == null) found = withText(a.getWindow().getDecorView(), name);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (found == null && popup != null && popup.isShowing()) found = withText(popup.getContentView(), name);
        if (found == null) throw new IllegalArgumentException("no view " + name);
        return found;
    }

    /** The view showing text; with no text, the first text field. */
    private static View withText(View v, String text) {
        // An empty name matches the first EditText in depth-first order; otherwise any TextView,
        // buttons included, matches only when its whole text equals the name.
        if (text.isEmpty() ? v instanceof EditText : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Opens the app's own screens the current one started, and closes finished ones. */
    private void follow() {
        while (true) {
            print();
            Activity a = screens.peek();
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            if (started != null) {
                Intent in = started.intent;
                System.out.println("intent: " + (in.getAction() != null ? in.getAction() + " " : "")
                    + (in.getDataString() != null ? in.getDataString() + " " : "") + (in.getType() != null ? in.getType() + " " : "")
                    + (in.getComponent() != null ? in.getComponent().getShortClassName() + " " : "")
                    + (in.getExtras() != null ? in.getExtras() : ""));
                // Intents naming a class in this package open that activity as the new top screen;
                // others are only printed, and remembered for an answer when their request code is
                // 0 or more.
                if (in.getComponent() != null && in.getComponent().getPackageName().equals(a.getPackageName())) {
                    try {
                        Class<? extends Activity> cls = Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class);
                        show(Play.open(cls, in), started.requestCode);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                } else if (started.requestCode >= 0) {
                    asked = started;
                    askedBy = a;
                }
            } else if (a.isFinishing() && screens.size() > 1) {
                screens.pop();
                int request = requests.pop();
                System.out.println("closed: " + a.getClass().getSimpleName());
                if (request >= 0) {
                    shadowOf(screens.peek()).callOnActivityResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    Play.settle();
                }
                System.out.println("screen: " + screens.peek().getClass().getSimpleName());
            } else {
                if (a.isFinishing()) System.out.println("closed: " + a.getClass().getSimpleName());
                else if (Play.web(a) == null || Play.web(a).getVisibility() == View.GONE) shows(a.getWindow().getDecorView());
                return;
            }
        }
    }

    private void show(Activity a, int request) {
        screens.push(a);
        requests.push(request);
        System.out.println("screen: " + a.getClass().getSimpleName());
    }

    private void print() {
        // Prints only entries added since the last call; the list is shared by all WebViews.
        for (; printedUrls < RecordingWebView.loaded.size(); printedUrls++) {
            String u = RecordingWebView.loaded.get(printedUrls);
            System.out.println((u.startsWith("javascript:") ? "js: " : "load: ") + u);
        }
        // Only the latest toast's text is printed, so when several appear between two calls only
        // the last is shown.
        if (ShadowToast.shownToastCount() > printedToasts) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** What a native screen shows: its texts, and a list's rows. */
    private static void shows(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        // A ListView with an adapter prints every adapter item, not just rows on screen, and its
        // children are not walked.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                System.out.println("  row: " + ((ListView) v).getAdapter().getItem(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shows(((ViewGroup) v).getChildAt(i));
        }
    }
}
