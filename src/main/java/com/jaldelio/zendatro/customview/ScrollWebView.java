/*
 * Extends WebView so that a single registered listener hears about every scroll change.
 * onScrollChanged lets WebView handle the change first, then forwards the new and old offsets
 * along with the view itself.
 */
package com.jaldelio.zendatro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Create a custom web view which has scroll listener
 * @see WebView
 */
public class ScrollWebView extends WebView {

    /**
     * Holds at most one listener; a later set call replaces the earlier one, and setting null
     * turns forwarding off.
     */
    private OnScrollChangeListener scrollChangeListener;

    /**
     * Create an interface with onScrollChange listener
     */
    public interface OnScrollChangeListener {
        /**
         * Receives the same new and old horizontal and vertical offsets that onScrollChanged gets,
         * plus the view that scrolled.
         */
        void onScrollChanged2(WebView view, int l, int t, int oldl, int oldt);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.scrollChangeListener = onScrollChangeListener;
    }
}
