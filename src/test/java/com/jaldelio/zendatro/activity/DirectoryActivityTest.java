/*
 * Tests the directory screen. It covers the grid of directories from the database titled by the
 * locale preference, tapping a tile to open OrganizationList, the search field, and pull to
 * refresh. The refresh test seeds the database with stale and extra rows and the portal with the
 * current set. Afterwards the database must match the portal: updated titles, the new directory
 * and organization present, and rows the portal lacks removed.
 */
package com.jaldelio.zendatro.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest extends AppTestBase {

    private DirectoryActivity start() {
        DirectoryActivity activity = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Reads the tile label, which follows the locale preference.
     */
    private static String title(AdapterView<?> grid, int position) {
        return text(grid, position, R.id.dashboard_icon_text);
    }

    @Test
    public void gridShowsTheDirectoriesByLocaleAndOpensTheirOrganizations() {
        insert(new Category(1, "स्वास्थ्य", "Health", "m1"), new Category(2, "बैंक", "Banks", "m1"));
        AdapterView<?> grid = start().findViewById(R.id.directory_grid);
        // English titles show while no locale is set.
        assertEquals("Banks", title(grid, 1));

        // The row id passed is 1, yet the intent carries id 2, so the activity takes the category
        // from the position.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent list = shadowOf(app()).getNextStartedActivity();
        assertEquals(OrganizationList.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("id", 0));
        assertEquals("Banks", list.getStringExtra("title"));

        // commit writes synchronously, so the new activity built by start() reads "ne".
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("locale", "ne").commit();
        assertEquals("बैंक", title(start().findViewById(R.id.directory_grid), 1));
    }

    @Test
    public void searchFieldEnterOpensTheResultsOrAsksForATerm() {
        DirectoryActivity activity = start();
        EditText search = activity.findViewById(R.id.searchOrganization);
        // ENTER on an empty field only shows a toast and starts nothing.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Please enter a search term", ShadowToast.getTextOfLatestToast());

        search.setText("bank");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Leaves in the extra the term exactly as typed.
        assertEquals("bank", shadowOf(app()).getNextStartedActivity().getStringExtra("searchTerm"));
    }

    @Test
    public void pullToRefreshSyncsDirectoriesAndOrganizations() throws Exception {
        // Directory 9 and organization 99 have no portal records, so the refresh must drop them.
        insert(new Category(1, "np", "Old health", "m1"), new Category(9, "np", "Dropped", "m1"),
                organization(11, 1, "Old hospital", "555", "Main Road"), organization(99, 9, "Dropped org", "555", "Road"));
        portalDirectory(1, "Health", "m2");
        portalDirectory(2, "Banks", "m1");
        portalOrganization(11, 1, "Hospital", "555", "Main Road", "m2");
        portalOrganization(21, 2, "City Bank", "556", "Bank Road", "m1");
        startPortal();
        DirectoryActivity activity = start();

        pullToRefresh(activity.findViewById(R.id.swipe_to_refresh));
        settle();

        AdapterView<?> grid = activity.findViewById(R.id.directory_grid);
        // Directories 1 and 2 remain, and 9 is gone.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Health", title(grid, 0));
        assertEquals("Banks", title(grid, 1));
        DatabaseHelper db = new DatabaseHelper(app());
        List<Organization> ids = db.getOrganizationIds();
        // Organizations 11 and 21 remain; 99 is removed along with its directory.
        assertEquals(2, ids.size());
        // Updated from the portal record, which replaced the old title.
        assertEquals("Hospital", db.getOrganization(11).getTitle());
        assertEquals("City Bank", db.getOrganization(21).getTitle());
        db.close();
    }
}
