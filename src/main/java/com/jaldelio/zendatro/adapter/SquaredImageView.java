/*
 * An ImageView whose measured height is forced to equal its measured width, so grid cells are
 * square whatever the image's aspect ratio.
 */
package com.jaldelio.zendatro.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class SquaredImageView extends ImageView {
	 
    public SquaredImageView(Context context) {
        super(context);
    }
 
    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement runs first so getMeasuredWidth holds the allowed width; for
        // example, a 240-pixel-wide cell is measured as 240 by 240.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 
        // Set a square layout.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
 
}
