package com.jaldelio.zendatro.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.activity.MainActivity;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.ListItem;
import com.jaldelio.zendatro.model.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestBase {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the service that MainActivity started, as its worker thread would. */
    private void runStartedSync() {
        // Takes the first service intent recorded since the last call; if the dashboard started
        // none, this is null and the next line throws.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(DBSyncIntentService.class.getName(), intent.getComponent().getClassName());
        // create() runs onCreate. Calling onHandleIntent directly means the sync has finished when
        // this method returns.
        DBSyncIntentService service = Robolectric.buildIntentService(DBSyncIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    /**
     * Any row that is not a ListItem or Category is cast to Organization, so rows of another type
     * throw ClassCastException.
     */
    private List<String> titles(List<?> rows) {
        List<String> titles = new ArrayList<>();
        for (Object row : rows) {
            titles.add(row instanceof ListItem ? ((ListItem) row).getTitle()
                    : row instanceof Category ? ((Category) row).getTitle() : ((Organization) row).getTitle());
        }
        return titles;
    }

    @Test
    public void startupSyncInsertsUpdatesAndDeletesAndShowsTheDownloadedIcon() throws Exception {
        // The local data has items 1 and 9, post 100 and directories 7 and 1. The portal keeps
        // item 1 with a new title, adds item 2 and post 101, renames directory 1 to Health and
        // adds organization 11 under it. So 9, 100 and 7 must be deleted.
        insert(item(1, "np", "Old title", 1, 0, "single"), item(9, "np", "Dropped", 9, 0, "single"),
                post(100, "np", "Dropped post", "50", "2026-01-01"));
        DatabaseHelper db = new DatabaseHelper(app());
        db.insertDirectory(new Category(7, "np", "Dropped directory", "m1"));
        db.insertDirectory(new Category(1, "np", "Old directory", "m1"));
        portalItem(1, "New title", 0, "single", "2026-02-02");
        portalItem(2, "Added", 0, "category", "2026-01-01");
        portalPost(101, "Added post", "50", "2026-02-01");
        portalDirectory(1, "Health", "m2");
        portalOrganization(11, 1, "Hospital", "555", "Main Road", "m1");
        // Provides the icon file on the portal that the sync is expected to store as
        // .zendatro/icon-2.png on external storage.
        Files.copy(Paths.get(getClass().getResource("/icon.png").toURI()), new File(portalData, "icon.png").toPath());
        startPortal();

        MainActivity activity = start();
        // The activity started the sync service while starting up, and this runs it.
        runStartedSync();

        assertEquals("[New title, Added]", titles(db.getRootDashboardItems()).toString());
        // Only post 101 remains after post 100 was dropped.
        assertEquals(1, db.getPostIds().size());
        assertEquals("Added post", db.getPostsByParent(50, 10, 0).get(0).getTitle());
        assertEquals("[Health]", titles(db.getAllDirectories()).toString());
        assertEquals("[Hospital]", titles(db.getOrganizationsByParent(1, 10, 0)).toString());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), ".zendatro/icon-2.png").length() > 0);
        db.close();

        // The grid was filled when the activity started, before the sync ran, so it is refreshed
        // before being read.
        pullToRefresh(activity.findViewById(R.id.swipe_to_refresh));
        settle();
        GridView tiles = activity.findViewById(R.id.dashboard_grid);
        // With a null convertView, getView builds a new tile, so its icon comes from the current
        // data.
        ImageView icon = tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.dashboard_icon_img);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void pullToRefreshShowsAPostAddedOnThePortal() throws Exception {
        // Post 100 is in both places, and only post 101 is new on the portal.
        insert(post(100, "np", "Old notice", "50", "2026-01-01"));
        portalPost(100, "Old notice", "50", "2026-01-01");
        portalPost(101, "New notice", "50", "2026-02-01");
        startPortal();
        MainActivity activity = start();
        ListView top = activity.findViewById(R.id.dashboard_top_news_list_view);
        // Before the refresh, the list holds only the local post.
        assertEquals(1, top.getAdapter().getCount());

        pullToRefresh(activity.findViewById(R.id.swipe_to_refresh));
        settle();

        top = activity.findViewById(R.id.dashboard_top_news_list_view);
        assertEquals(2, top.getAdapter().getCount());
        TextView first = top.getAdapter().getView(0, null, top).findViewById(R.id.title);
        // The newest post comes first, with its title and date joined by two spaces and a dash.
        assertEquals("New notice  - 2026-02-01", first.getText().toString());
    }

    @Test
    public void noSyncReachesThePortalWithoutNetworkOrWithoutWifiWhenWifiOnlyIsSet() throws Exception {
        // Item 1 is cached locally, and item 2 exists only on the portal; it must not arrive.
        insert(item(1, "np", "Cached", 1, 0, "single"));
        portalItem(2, "Added", 0, "category", "2026-01-01");
        startPortal();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Robolectric's default active network is a mobile one, so with Wi-Fi only set, this sync
        // must not reach the portal.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("syncWifiKey", true).commit();
        start();
        // The dashboard still starts the sync service here, so it is the service that must avoid
        // the network.
        runStartedSync();

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("syncWifiKey", false).commit();
        // With Wi-Fi only cleared but no network at all, the startup sync and the refresh must
        // both stay away from the portal.
        shadowOf(connectivity).clearAllNetworks();
        MainActivity offline = start();
        runStartedSync();
        pullToRefresh(offline.findViewById(R.id.swipe_to_refresh));
        settle();

        // No request of any kind reached the portal during the three attempts.
        assertEquals("[]", portal.requests().toString());
        DatabaseHelper db = new DatabaseHelper(app());
        // The cached item stays, and nothing from the portal was added.
        assertEquals("[Cached]", titles(db.getRootDashboardItems()).toString());
        db.close();
    }
}
