/*
 * Lists directory categories from the local database in a grid and can sync categories and
 * organizations from remote JSON into that database. onCreate starts a DirectoryLoadTask, which
 * reads all categories off the main thread and sets them as the grid's adapter. A swipe-to-refresh
 * starts a DirectorySyncTask and then a fresh load. Tapping a category opens OrganizationList with
 * that category's id and title; pressing Enter in the search field opens it with the search term
 * instead. The items field has to hold the adapter's list so that tap positions map to the right
 * category.
 */
package com.jaldelio.zendatro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.DashboardTextAdapter;
import com.jaldelio.zendatro.customview.FixedHeightGridView;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryActivity extends AppCompatActivity {
    NetworkChecker networkChecker;
    TextView searchView;
    FixedHeightGridView gridView;
    DashboardTextAdapter gridAdapter;
    /**
     * Replaced by each finished load; its indexes are the grid positions that the click listener
     * uses.
     */
    List<Category> items = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    DirectoryLoadTask loadTask;
    DirectorySyncTask syncTask;

    /**
     * Starts work only when the previous load has finished, so overlapping swipes do not start
     * duplicate loads; for a skipped swipe, the running load's showItems stops the spinner. On
     * current Android versions execute queues both tasks on AsyncTask's serial executor, so the
     * load runs after the sync completes and shows the synced rows.
     */
    private void refreshDirectory() {
        if (loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask == null) {
            try {
                syncTask = new DirectorySyncTask();
                syncTask.execute();
                loadTask = new DirectoryLoadTask();
                loadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean databaseExists() {
        // getDatabasePath only resolves the path; exists() checks for the file without opening or
        // creating the database.
        File file = getApplication().getDatabasePath("zendatro.db");
        return file.exists();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.label_important_contacts));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (TextView) findViewById(R.id.searchOrganization);
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is acted on and consumed; the key-up and all other
                // keys return false, so the view handles them normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchTerm = searchView.getText().toString();
                    // An empty field shows a toast instead; text made only of spaces is not empty
                    // and is searched as it stands.
                    if (!searchTerm.equals("")) {
                        Intent orgList = new Intent(getApplicationContext(), OrganizationList.class);
                        orgList.putExtra("searchTerm", searchTerm);
                        startActivity(orgList);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter a search term", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    return true;
                }
                return false;
            }
        });


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refreshDirectory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gridView = (FixedHeightGridView) findViewById(R.id.directory_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dashboard_item_click));
                try {
                    Intent orgList = new Intent(getApplicationContext(), OrganizationList.class);
                    // position indexes items, which showItems set to the same list it gave the
                    // adapter.
                    orgList.putExtra("id", items.get(position).getId());
                    orgList.putExtra("title", items.get(position).getTitle());
                    startActivity(orgList);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        networkChecker = new NetworkChecker(getApplicationContext());

        // The first load runs without a sync and shows whatever the database already holds.
        try {
            loadTask = new DirectoryLoadTask();
            loadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works in two passes per dataset: it inserts or updates each remote row, then deletes local
     * rows whose id is absent from the remote list. It returns 1 after a sync with network and 0
     * when canSync is false.
     */
    private class DirectorySyncTask extends AsyncTask<Void, Void, Integer> {

        protected Integer syncRemote(Void... params) {
            if (networkChecker.canSync()) {
                ResponseParser parser = new ResponseParser();
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                // An empty body skips this whole dataset, so it neither inserts nor deletes
                // anything.
                String categoryJson = parser.fetchBody("https://portal.example/municipality/api/sync/directory.php");
                if (!categoryJson.equals("")) {
                    List<Category> remoteCategories = parser.parseCategories(categoryJson);
                    // Check entries for delete/add/update
                    // Add and update the entries in local database
                    for (Category remoteCategory : remoteCategories) {
                        int remoteId = remoteCategory.getId();
                        if (!db.directoryExists(remoteId)) {
                            //insert new
                            db.insertDirectory(remoteCategory);
                        } else {
                            //check last modified time
                            String localModified = db.getModifiedDate(remoteId, "directory", "item_id");
                            // Dates are compared as strings, so any difference triggers an update,
                            // not only a newer remote date; equal strings leave the row as it is.
                            if (!localModified.equals(remoteCategory.getModifiedDate())) {
                                //update
                                db.updateDirectory(remoteCategory);
                            }
                        }
                    }

                    List<Category> localCategories = db.getDirectoryIds();
                    // Remove entries in local if entry id not found in remote
                    for (Category localCategory : localCategories) {
                        int localId = localCategory.getId();

                        // Stays false when the remote list is empty
                        boolean notFound = false;
                        // notFound is set true after each remote entry that does not match and is
                        // reset on a match before the break. Example: local id 5 with remote ids 3
                        // then 5, where 3 sets true and 5 sets false and breaks, so the row is
                        // kept. With remote ids 3 and 4 it ends true and row 5 is deleted.
                        for (Category remoteCategory : remoteCategories) {
                            if (remoteCategory.getId() == localId) {
                                notFound = false;
                                break;
                            }
                            notFound = true;
                        }
                        if (notFound) {
                            db.deleteRowsWhere("directory", "item_id", localId);
                        }
                    }
                }

                // Organizations are synced on their own, so an empty category body does not stop
                // this fetch.
                String organizationJson = parser.fetchBody("https://portal.example/municipality/api/sync/organizations.php");
                if (!organizationJson.equals("")) {
                    // Check entries for delete/add/update
                    List<Organization> remoteOrganizations = parser.parseOrganizations(organizationJson);
                    // Add and update the entries in local database
                    for (Organization remoteOrganization : remoteOrganizations) {
                        int remoteId = remoteOrganization.getId();
                        if (!db.organizationExists(remoteId)) {
                            //insert new
                            db.insertOrganization(remoteOrganization);
                        } else {
                            // Check for last modified date and update if not the same
                            String localModified = db.getModifiedDate(remoteId, "organization", "item_id");
                            // The same string comparison as for categories, here against
                            // getModified.
                            if (!localModified.equals(remoteOrganization.getModified())) {
                                db.updateOrganization(remoteOrganization);
                            }
                        }
                    }

                    List<Organization> localOrganizations = db.getOrganizationIds();
                    // Remove entries in local if entry id not found in remote
                    for (Organization localOrganization : localOrganizations) {
                        int localId = localOrganization.getId();

                        // Stays false when the remote list is empty
                        boolean notFound = false;
                        // The same scan as for categories: a local id survives only if some remote
                        // organization carries it.
                        for (Organization remoteOrganization : remoteOrganizations) {
                            if (remoteOrganization.getId() == localId) {
                                notFound = false;
                                break;
                            }
                            notFound = true;
                        }
                        if (notFound) {
                            db.deleteRowsWhere("organization", "item_id", localId);
                        }
                    }
                }
                // Closed once after both datasets, since one helper serves every read and write of
                // the sync.
                db.closeReadableDatabase();
                return 1;
            }
            return 0;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return syncRemote(params);
        }
    }

    /**
     * Only showItems publishes the loaded list, to items, so the grid's adapter and the click
     * listener work from one list.
     */
    private class DirectoryLoadTask extends AsyncTask<Void, Void, Boolean> {
        // loaded off the main thread, shown (and clicked) on it
        List<Category> loaded;

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showItems(result);
        }

        protected Boolean loadItems(Void... params) {
            boolean success = false;
            // When the database file is absent nothing is read, and showItems shows the error
            // toast.
            if (databaseExists()) {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                loaded = db.getAllDirectories();
                db.closeReadableDatabase();
                success = true;
            }
            return success;
        }

        protected void showItems(Boolean result) {
            if (result) {
                // items and the adapter share one list, which keeps click positions in step with
                // what is shown.
                items = loaded;
                gridAdapter = new DashboardTextAdapter(DirectoryActivity.this, R.layout.directory_row_grid, items);
                gridView.setAdapter(gridAdapter);
            } else {
                Toast.makeText(getApplicationContext(), "Error Occured!", Toast.LENGTH_SHORT).show();
            }
            // Stops the swipe spinner on both success and failure.
            refreshLayout.setRefreshing(false);
        }
    }
}
