/*
 * A ViewPager whose swiping can be switched off with setLocked. While it is locked, it neither
 * intercepts nor handles touches. An IllegalArgumentException thrown by the base intercept logic
 * is printed and reported as "not intercepted", which leaves the touch to child views.
 */
package com.jaldelio.zendatro.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuiting means the base handler is never called while the pager is locked.
        return !locked && super.onTouchEvent(event);
    }

    public void setLocked(boolean lock) {
        locked = lock;
    }
}
