/*
 * Pauses and resumes the Picasso requests tagged with the given context as a list's scroll state
 * changes; onScroll does nothing.
 */
package com.jaldelio.zendatro.listener;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

public class PicassoScrollListener implements AbsListView.OnScrollListener {

    private final Context context;

    public PicassoScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The same context serves both to get the Picasso instance and as the tag, so only
        // requests tagged with this context are affected.
        final Picasso picasso = Picasso.with(context);
        // Image loading is paused only while the list is flinging
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                picasso.resumeTag(context);
                break;
            // Any other state, such as a fling, pauses those requests.
            default:
                picasso.pauseTag(context);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
