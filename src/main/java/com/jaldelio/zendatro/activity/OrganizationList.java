/*
 * Lists organizations from the local database and keeps that table in step with the server. The
 * list holds either the children of a parent id or the matches for a search term from the intent.
 * onCreate starts LoadOrganizationListTask. A swipe-to-refresh starts SyncOrganizationsTask and a
 * new load task back to back. The search view filters the adapter in place as the user types. The
 * load task replaces the organizations field in the background, and showOrganizations passes it to
 * a new adapter.
 */
package com.jaldelio.zendatro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.OrganizationListAdapter;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class OrganizationList extends AppCompatActivity {

    NetworkChecker connectionChecker;
    List<Organization> organizations = new ArrayList<Organization>();
    LoadOrganizationListTask loadTask;
    SyncOrganizationsTask syncTask;
    OrganizationListAdapter adapter;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    TextView searchStatusView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchStatusView = (TextView) findViewById(R.id.searchResultStatus);
        // With a searchTerm extra, the title becomes "results for: term" instead of the intent
        // title, and the load task searches instead of listing by parent.
        if (getIntent().hasExtra("searchTerm")){
            String searchTerm = getResources().getString(R.string.results_for)+": "+getIntent().getStringExtra("searchTerm");
            getSupportActionBar().setTitle(searchTerm);
        }
        listView = (ListView) findViewById(R.id.organizations_list_view);
        // The rows' child views can take focus and the list itself is not clickable, so taps reach
        // focusable views inside the rows.
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Exceptions from starting the tasks are printed, so a failure cannot crash the
                // refresh gesture.
                try {
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connectionChecker = new NetworkChecker(getApplicationContext());
        loadTask = new LoadOrganizationListTask();
        loadTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // filter the list as the user types
                if (adapter != null)
                    adapter.filter(newText.trim());
                listView.invalidate();
                // Returns true to mark the change handled, even before any adapter exists, in
                // which case nothing is filtered.
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(
                    MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The search item works through its action view, so a tap is consumed here with no
            // further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refresh() {
        // A refresh starts only after the current load has FINISHED. Sync and reload are started
        // back to back. On AsyncTask's default serial executor the reload runs after the sync
        // completes, so it reads the synced table.
        if (loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask==null) {
            try {
                syncTask = new SyncOrganizationsTask();
                syncTask.execute();
                loadTask = new LoadOrganizationListTask();
                loadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LoadOrganizationListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return loadOrganizations(arg0);
        }

        /**
         * Returns true only when the query yields a non-empty list. Any exception is printed and
         * returns false.
         */
        protected Boolean loadOrganizations(Void... arg0) {
            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                if (getIntent().hasExtra("searchTerm")) {
                    String searchItem = getIntent().getStringExtra("searchTerm");
                    organizations = db.searchOrganizations(searchItem, 999999, 0);
                    db.close();
                    if (organizations == null || organizations.isEmpty())
                        return false;
                    else
                        return true;
                }else{
                    organizations = db.getOrganizationsByParent(getIntent().getIntExtra("id", 0), 999999, 0);
                    db.close();
                    if (organizations == null || organizations.isEmpty())
                        return false;
                    else
                        return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        protected void showOrganizations(Boolean result) {
            // On success the status view is hidden and a new adapter is built from the current
            // list and the intent title. On failure the previous adapter, if any, stays in place.
            if(result){
                searchStatusView.setVisibility(View.GONE);
                adapter = new OrganizationListAdapter(OrganizationList.this, organizations,getIntent().getStringExtra("title"));
                listView.setAdapter(adapter);
            }
            if(organizations.isEmpty() || organizations == null){
                searchStatusView.setText(getResources().getString(R.string.no_results_found));
            }
            // The refresh spinner is stopped in every outcome.
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showOrganizations(result);
        }

    }


    private class SyncOrganizationsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            return syncOrganizations(arg0);
        }

        /**
         * Returns 1 whenever the network checker allows a sync, including an empty response that
         * changes nothing. It returns 0 otherwise.
         */
        protected Integer syncOrganizations(Void... arg0) {
            if (connectionChecker.canSync()) {
                ResponseParser service = new ResponseParser();
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                String responseText = service.fetchBody("https://municipality-portal.example/api/sync/organizations.php");
                if (!responseText.equals("")) {
                    List<Organization> organizations = service.parseOrganizations(responseText);
                    // A server record is inserted when its id is absent locally. Otherwise it is
                    // updated only when the stored modified value differs from the server's, so
                    // unchanged rows are not rewritten.
                    for(Organization serverOrganization: organizations) {
                        int id = serverOrganization.getId();
                        if (!db.organizationExists(id)) {
                            db.insertOrganization(serverOrganization);
                        } else {
                            String localModifiedDate = db.getModifiedDate(id, "organization", "item_id");
                            String serverModifiedDate = serverOrganization.getModified();
                            if (!localModifiedDate.equals(serverModifiedDate)) {
                                db.updateOrganization(serverOrganization);
                            }
                        }
                    }
                    // remove local organizations that the server no longer lists
                    List<Organization> organizationToDelete = db.getOrganizationIds();
                    // Example with server ids 3 and 7 and local ids 3, 5 and 7. Id 5 sets delete
                    // to true against both server ids, so it is deleted. Id 7 sets delete to true
                    // at 3, then matches, resets it to false and breaks. An empty server list
                    // never enters the inner loop, so nothing is removed.
                    for(Organization organization : organizationToDelete) {
                        int organizationId = organization.getId();
                        boolean delete=false;
                        for (Organization o: organizations){
                            if(o.getId()==organizationId) {
                                delete=false;
                                break;
                            }
                            delete=true;
                        }
                        if (delete)
                            db.deleteRowsWhere("organization", "item_id", organizationId);
                    }
                }
                db.closeReadableDatabase();
                return 1;
            } else
                return 0;
        }

    }

}
