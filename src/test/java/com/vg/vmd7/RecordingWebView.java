/*
 * A Robolectric shadow that records every address any WebView loads into one shared list, which
 * tests and Start read for the page and javascript: history.
 */
package com.vg.vmd7;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every address each WebView is asked to load, javascript: calls included. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** Every address loaded by any WebView, in order; cleared by each test's Play.reset(). */
    static final List<String> loaded = new ArrayList<>();
    /** The last page (not javascript:) this WebView loaded. */
    String page;

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        loaded.add(url);
        // Only addresses that are not javascript: replace page, so a script call leaves the last
        // real page in place.
        if (!url.startsWith("javascript:")) page = url;
        super.loadUrl(url, headers);
    }
}
