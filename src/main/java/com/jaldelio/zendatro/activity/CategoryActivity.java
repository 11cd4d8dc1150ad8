/*
 * Shows the posts stored locally under one parent id, taken from the launching intent's "id"
 * extra, and lets a swipe pull fresh posts from a remote endpoint into the database before
 * reloading the list. On create, LoadPostsTask reads the database in the background, and its
 * onPostExecute either fills the ListView or shows the empty message. A swipe runs SyncTask and
 * then a new LoadPostsTask. Under AsyncTask's default serial executor the load starts only after
 * the sync finishes, so it sees the synced rows. The posts field is written on the background
 * thread and read on the UI thread after each load.
 */
package com.jaldelio.zendatro.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.CategoryListAdapter;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.util.List;

public class CategoryActivity extends AppCompatActivity {


    /**
     * Kept so refreshPosts can tell whether the last load is still running.
     */
    LoadPostsTask loadPostsTask;
    //API
    SyncTask syncTask;
    SharedPreferences preferences;


    NetworkChecker networkChecker;

    List<Post> posts;
    //LISTVIEW
    ListView postListView;

    CategoryListAdapter adapter;

    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the exit uses these animations instead of the default transition;
        // the Up button also ends up here through onOptionsItemSelected.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        postListView = (ListView) findViewById(R.id.post_list_view);

        emptyView = (TextView) findViewById(R.id.noContent);



        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        networkChecker = new NetworkChecker(getApplicationContext());

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);




        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Errors from starting a refresh are printed and swallowed, so a failing swipe
                // does not end the activity.
                try {
                    refreshPosts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The first load reads only the database, so cached posts show without any network
        // request.
        loadPostsTask = new LoadPostsTask();
        loadPostsTask.execute();
    }

    private class SyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {

            // Returns 0 without touching the database when the checker says no sync is possible;
            // otherwise it returns 1, even when the fetch gave an empty body.
            if(networkChecker.canSync()){
                String body;

                //RESPONSE PARSE CLASS INSTANCE
                ResponseParser responseParser = new ResponseParser();
                //DATABASE INSTANCE
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());

                //SYNC POST TABLE!
                body = responseParser.fetchBody("https://portal.example/api/sync/posts.php");
                // An empty body skips parsing, so the stored posts stay as they are.
                if(!body.equals("")){
                    List<Post> posts = responseParser.parsePosts(body); //CONTAIN A LIST OF POSTS


                    for(Post post: posts){
                        //CHECK IF ID EXISTS
                        int postID = post.getId();
                        // Unknown ids are inserted; for known ids only a differing modified value
                        // triggers an update. For example, stored "x" and fetched "x" is skipped,
                        // while stored "x" and fetched "y" rewrites the row, by exact string
                        // equality.
                        if(!databaseHelper.postExists(postID)){
                            databaseHelper.insertPost(post);
                        }
                        else{
                            //Post Id exists so check for  modified date!
                            String lastModifiedDate = databaseHelper.getModifiedDate(postID, "post", "post_id");
                            String newModifiedDate = post.getModified();
                            if(!lastModifiedDate.equals(newModifiedDate)){
                                //modified dates are different so update!
                                databaseHelper.updatePost(post);
                            } //else ignore as they are up-to-date!

                        }
                    }


                }
                databaseHelper.closeReadableDatabase();
            }
            else{
                //Syncing is not possible now, so skip it
                return 0;
            }

            return 1; //all ok!
        }
    }


    private void refreshPosts() {
        // A new sync and load start only when the previous load has finished; a swipe during a
        // running load starts nothing, and that load's showPosts still stops the spinner.
        if(loadPostsTask.getStatus()==AsyncTask.Status.FINISHED|| loadPostsTask==null){
            try {
                syncTask = new SyncTask();
                syncTask.execute();
                loadPostsTask = new LoadPostsTask();
                loadPostsTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class LoadPostsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                // The parent id comes from the "id" extra, or 0 when absent; the helper is closed
                // right after the read.
                posts = databaseHelper.getPostsByParent(getIntent().getIntExtra("id", 0), 99999999, 0);
                databaseHelper.close();
                // A null or empty result yields false, so showPosts shows the empty message.
                if(posts!=null && !posts.isEmpty()){
                    return true;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isShowPosts) {
            // Runs on the UI thread, so the views can be touched here.
            showPosts(isShowPosts);
        }

        private void showPosts(Boolean isShowPosts) {


            if(isShowPosts){
                emptyView.setVisibility(View.GONE);


                adapter = new CategoryListAdapter(CategoryActivity.this,posts,getIntent().getIntExtra("id", 0));
                postListView.setAdapter(adapter);

            }
            // Checked apart from the flag, so an empty result also clears any adapter left from an
            // earlier load.
            if(posts==null|| posts.isEmpty()){
                emptyView.setText(getResources().getString(R.string.no_content_yet));
                emptyView.setVisibility(View.VISIBLE);
                postListView.setAdapter(null);
            }
            // Stops the spinner after every load, whether or not posts were found.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so each selection counts as handled; only home acts, by
        // going back with the same animation.
        return true;
    }

}
