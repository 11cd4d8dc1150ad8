/*
 * Shows a grid of albums for one page. Each time the view is created, a background task checks
 * connectivity, downloads the gallery JSON for the page id passed in the arguments, and parses it
 * into items. The task shows a loading overlay while it runs. It then either fills the grid
 * through PhotoGridAdapter2 or shows the no-internet panel, whose try-again button starts a fresh
 * task once the previous one has finished. The task reads and writes the fragment's fields
 * directly, so onCreateView must bind the views and the network checker before the first task
 * runs.
 */
package com.jaldelio.zendatro.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.PhotoGridAdapter2;
import com.jaldelio.zendatro.listener.PicassoScrollListener;
import com.jaldelio.zendatro.model.Album;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class PhotoTabFragment extends Fragment {
    GridView gridView;
    /**
     * Taken from the "id" argument and appended to the gallery query string.
     */
    int pageId;
    NetworkChecker networkChecker;
    /**
     * Starts empty and is replaced wholesale by the parsed list after a successful fetch.
     */
    List<Album> items = new ArrayList<>();
    RelativeLayout loadingLayout;
    LinearLayout noInternetLayout;
    Context context;
    Button tryAgainButton;
    LoadPhotosTask loadTask;

    public PhotoTabFragment() {
    }

    private class LoadPhotosTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return fetchPhotos();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        /**
         * Runs on the worker thread. It returns true only when the checker allows syncing and the
         * body is non-empty; any exception is printed and becomes false.
         */
        protected Boolean fetchPhotos(Void... voids) {
            try {
                if(networkChecker.canSync()){
                    ResponseParser responseParser = new ResponseParser();
                    String body = responseParser.fetchBody("https://portal.example/api/gallery.php?pageid=" + pageId);
                    if(!body.equals("")){
                        items = responseParser.parseAlbums(body);
                        return true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        protected void showResult(Boolean result) {
            // Runs on the UI thread after the fetch, so the overlay is hidden on both success and
            // failure.
            loadingLayout.setVisibility(View.GONE);
            if(result){
                noInternetLayout.setVisibility(View.GONE);
                gridView.setAdapter(new PhotoGridAdapter2(context, items));
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void retryLoad(){
        // A new task is started only once the current one is FINISHED, so taps during a load do
        // nothing.
        if(loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask == null){
            noInternetLayout.setVisibility(View.GONE);
            loadTask = new LoadPhotosTask();
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_tab, container, false);

        gridView = rootView.findViewById(R.id.photoGridView);
        pageId = getArguments().getInt("id");
        // Scrolling notifications go to PicassoScrollListener, built with this fragment's context.
        gridView.setOnScrollListener(new PicassoScrollListener(getContext()));

        loadingLayout = rootView.findViewById(R.id.loading);
        noInternetLayout = rootView.findViewById(R.id.noInternet);
        networkChecker = new NetworkChecker(getContext());

        tryAgainButton = rootView.findViewById(R.id.tryAgainBtn);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });

        // A load starts on every view creation, so returning to the tab refetches the gallery.
        loadTask = new LoadPhotosTask();
        loadTask.execute();
        return rootView;
    }
}
