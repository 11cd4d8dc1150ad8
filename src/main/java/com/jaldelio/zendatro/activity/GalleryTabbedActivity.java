/*
 * Builds the gallery screen and links a tabbed ViewPager, fed by a MediaPagerAdapter, to a
 * TabLayout so that swiping a page and tapping a tab move together. The layout is inflated first
 * and the toolbar installed as the action bar. Once the pager is wired, the action bar gets an up
 * button, the app icon and the gallery title.
 */
package com.jaldelio.zendatro.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.MediaPagerAdapter;

public class GalleryTabbedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        ViewPager viewpager = (ViewPager) findViewById(R.id.pager);
        MediaPagerAdapter adapter = new MediaPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        // A NullPointerException from the pager or tab wiring is printed and swallowed, so the
        // action bar setup below still runs.
        try {
            viewpager.setAdapter(adapter);
            viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setupWithViewPager(viewpager);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getResources().getString(R.string.gallery_title));

    }
}
