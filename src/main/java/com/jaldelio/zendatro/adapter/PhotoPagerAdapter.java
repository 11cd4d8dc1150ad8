/*
 * Pages through an array of image URLs, building a zoomable PhotoView for each page and loading it
 * with Picasso. The view is removed from the pager when its page is destroyed. The view itself
 * serves as the page key.
 */
package com.jaldelio.zendatro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaldelio.zendatro.R;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    private String[] imageUrls;
    private Context context;

    public PhotoPagerAdapter(Context context, String[] strings) {
        this.imageUrls = strings;
        this.context = context;
    }

    public View createPhotoView(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());

        try {
            // An out-of-range position is caught and logged, which leaves an empty PhotoView in
            // the pager instead of crashing.
            Picasso.with(context).load(imageUrls[position]).placeholder(R.drawable.placeholder).error(R.drawable.error).into(photoView);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Now just add PhotoView to ViewPager and return it
        container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPhotoView(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages match their keys by identity, because instantiateItem returns the same view it
        // added to the container.
        return view == object;
    }
}
