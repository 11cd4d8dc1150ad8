/*
 * Turns an HTML string into styled text, calling the flag-taking Html.fromHtml on Android N and
 * later and the older one-argument form below that.
 */
package com.jaldelio.zendatro.network;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String description) {
        final Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(description);
        }
        return spanned;
    }
}
