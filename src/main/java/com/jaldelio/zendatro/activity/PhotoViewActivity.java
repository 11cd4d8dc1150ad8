package com.jaldelio.zendatro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jaldelio.zendatro.adapter.PhotoPagerAdapter;

/**
 * Pages through the full images in the extra "fullImg", the tapped one first.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is the whole content view; pages follow the order of the "fullImg" array.
        HackyViewPager viewPager = new HackyViewPager(this);
        setContentView(viewPager);
        viewPager.setAdapter(new PhotoPagerAdapter(this, getIntent().getStringArrayExtra("fullImg")));
    }
}
