package com.jaldelio.zendatro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id is the extra "youtubeVideoId" on its embed page.
 */
public class VideoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript is on because the embed page's player runs in script.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // The extra is appended as it stands.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("youtubeVideoId"));
    }
}
