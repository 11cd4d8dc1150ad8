/*
 * Fetches the photos of one album from a remote JSON endpoint and shows them in a grid. onCreate
 * reads the album id and title from the launching intent and starts an AlbumLoadTask. That task
 * downloads and parses the list off the main thread, then either fills the grid or shows the
 * no-internet view. The retry button starts a new task once the previous one has finished.
 */
package com.jaldelio.zendatro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.PhotoGridAdapter;
import com.jaldelio.zendatro.listener.PicassoScrollListener;
import com.jaldelio.zendatro.model.Photo;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class GalleryAlbumActivity extends AppCompatActivity {
    RelativeLayout loadingView;
    LinearLayout noInternetView;
    Button retryButton;
    NetworkChecker networkChecker;
    AlbumLoadTask albumLoadTask;
    List<Photo> albums = new ArrayList<>();
    GridView gridView;
    /**
     * Read once in onCreate from the id extra, defaulting to 0, and appended to the request as
     * pageid.
     */
    int albumId;

    /**
     * Starts a load only after the earlier task has finished, so taps during a running load do
     * nothing; a new task is needed because an AsyncTask runs only once.
     */
    private void reloadAlbums() {
        if (albumLoadTask.getStatus() == AsyncTask.Status.FINISHED || albumLoadTask == null) {
            noInternetView.setVisibility(View.GONE);
            albumLoadTask = new AlbumLoadTask();
            albumLoadTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_album);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        gridView = (GridView) findViewById(R.id.photoGridView);

        albumId = getIntent().getIntExtra("id", 0);
        TextView titleView = (TextView) findViewById(R.id.albumTitle);
        titleView.setText(getIntent().getStringExtra("title"));
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        gridView.setOnScrollListener(new PicassoScrollListener(getApplicationContext()));

        retryButton = (Button) findViewById(R.id.tryAgainBtn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAlbums();
            }
        });

        loadingView = (RelativeLayout) findViewById(R.id.loading);
        noInternetView = (LinearLayout) findViewById(R.id.noInternet);

        networkChecker = new NetworkChecker(getApplicationContext());
        albumLoadTask = new AlbumLoadTask();
        albumLoadTask.execute();
    }

    private class AlbumLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchAlbums(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showAlbums(result);
        }

        protected Boolean fetchAlbums(Void... params) {
            boolean success = false;
            // A failed canSync and an empty body both return false, which showAlbums turns into
            // the no-internet view.
            if (networkChecker.canSync()) {
                ResponseParser parser = new ResponseParser();
                String jsonArray = parser.fetchBody("https://portal.example/municipality/api/galleryalbum.php?pageid=" + albumId);
                if (!jsonArray.equals("")) {
                    // albums is replaced on the background thread and read afterwards by
                    // showAlbums on the main thread.
                    albums = parser.parsePhotos(jsonArray);
                    success = true;
                }
            }
            return success;
        }


        protected void showAlbums(Boolean result) {
            // The loading view is hidden whatever the result.
            loadingView.setVisibility(View.GONE);
            if(result) {
                noInternetView.setVisibility(View.GONE);
                gridView.setAdapter(new PhotoGridAdapter(getApplicationContext(), albums));
            } else {
                noInternetView.setVisibility(View.VISIBLE);
            }
        }
    }
}
