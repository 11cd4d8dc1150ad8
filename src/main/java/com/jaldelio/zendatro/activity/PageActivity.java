/*
 * Loads one post by id from the local database and renders its HTML in a ScrollWebView. onCreate
 * sets the toolbar from the "title" extra, then starts PageLoadTask with the "id" extra. The task
 * reads the Post off the main thread into the shared field page. onPostExecute, back on the main
 * thread, wraps the content in a page whose style caps images and iframes at the view width.
 */
package com.jaldelio.zendatro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.customview.ScrollWebView;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Post;

/**
 * Shows one cached post: its title in the toolbar and its content as HTML.
 */
public class PageActivity extends AppCompatActivity {
    ScrollWebView contentView;
    /**
     * Written by the background task and read only in onPostExecute, after the task has finished.
     */
    Post page;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the animations apply to
        // that finish.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        contentView = (ScrollWebView) findViewById(R.id.page_content);
        // Post content may embed scripts, for example in iframes, which need JavaScript to run.
        contentView.getSettings().setJavaScriptEnabled(true);

        // A missing "id" extra falls back to 0.
        new PageLoadTask().execute(getIntent().getIntExtra("id", 0));
    }

    private class PageLoadTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                page = db.getPost(params[0]);
                // Closed right after the read, because the Post object already holds all the
                // values.
                db.closeReadableDatabase();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, so onPostExecute leaves the view blank.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // onCreate set a null title when the extra was missing, so the post's own title
                // replaces it here.
                if (getIntent().getStringExtra("title") == null) {
                    getSupportActionBar().setTitle(page.getTitle());
                }
                String html = "<!DOCTYPE html><html><head><style>img,iframe{max-width:100%}</style></head><body>"
                        + page.getContent().trim() + "</body></html>";
                contentView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }
}
