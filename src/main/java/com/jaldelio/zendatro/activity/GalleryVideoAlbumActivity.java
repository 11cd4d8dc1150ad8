/*
 * Shows the videos of one gallery album in a grid. onCreate reads the album id and title from the
 * launching intent and starts a LoadAlbumsTask. That task fetches and parses the album in the
 * background when the network checker allows it. Back on the UI thread it either fills the grid or
 * shows the no-internet panel. The try-again button reruns the task through refreshAlbums. The
 * parsed list is kept in the albums field, which the background step writes and the UI step reads.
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
import com.jaldelio.zendatro.adapter.VideoGridAdapter;
import com.jaldelio.zendatro.listener.PicassoScrollListener;
import com.jaldelio.zendatro.model.Photo;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class GalleryVideoAlbumActivity extends AppCompatActivity {

    int albumId;
    LoadAlbumsTask loadTask;
    RelativeLayout loadingLayout;
    GridView photoGrid;
    NetworkChecker connectionChecker;
    Button tryAgainButton;
    LinearLayout noInternetLayout;

    List<Photo> albums = new ArrayList<Photo>();

    private void refreshAlbums() {
        // A new task starts only once the current one has FINISHED, so taps while loading do
        // nothing. A fresh instance is created because an AsyncTask can be executed only once. The
        // no-internet panel is hidden before the retry begins.
        if (loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask==null) {
            noInternetLayout.setVisibility(View.GONE);
            loadTask = new LoadAlbumsTask();
            loadTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_album);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        photoGrid = (GridView)findViewById(R.id.photoGridView);
        // Defaults to 0 when the intent carries no "id" extra. The value is appended to the
        // request URL as the pageid parameter.
        albumId = getIntent().getIntExtra("id", 0);
        TextView mTitle = (TextView) findViewById(R.id.albumTitle);
        mTitle.setText(getIntent().getStringExtra("title"));
        photoGrid.setOnScrollListener(new PicassoScrollListener(getApplicationContext()));
        loadingLayout = (RelativeLayout)findViewById(R.id.loading);
        noInternetLayout = (LinearLayout)findViewById(R.id.noInternet);
        connectionChecker = new NetworkChecker(getApplicationContext());

        loadTask = new LoadAlbumsTask();
        loadTask.execute();

        tryAgainButton = (Button) findViewById(R.id.tryAgainBtn);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAlbums();
            }
        });
    }

    private class LoadAlbumsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return fetchAlbums(arg0);
        }
        /**
         * Returns true only when syncing is allowed and the response body is non-empty. Only then
         * does the parsed list replace albums; otherwise albums keeps its previous contents.
         */
        protected Boolean fetchAlbums(Void... arg0) {
            boolean result = false;
            if(connectionChecker.canSync()) {
                ResponseParser service = new ResponseParser();
                String responseText = service.fetchBody("https://municipality-portal.example/api/galleryvideoalbum.php?pageid="+ albumId);
                if (!responseText.equals("")) {
                    albums = service.parsePhotos(responseText);
                    result = true;
                }
            }
            return result;
        }
        protected void showAlbums(Boolean result) {
            // The loading overlay is hidden in both outcomes. On failure the grid keeps whatever
            // adapter it already had.
            loadingLayout.setVisibility(View.GONE);
            if(result) {
                noInternetLayout.setVisibility(View.GONE);
                photoGrid.setAdapter(new VideoGridAdapter(getApplicationContext(),albums));
            }
            else
                noInternetLayout.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            showAlbums(result);
        }
    }
}
