/*
 * Robolectric tests for OrganizationList in its two modes, the organizations of one directory
 * category chosen by an "id" extra, and search results chosen by a "searchTerm" extra. The tests
 * also cover the toolbar SearchView filter, the row taps, and pull-to-refresh syncing against the
 * test portal. start() points whatever intent it is given at OrganizationList, builds the
 * activity, and settles before the list is read.
 */
package com.jaldelio.zendatro.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrganizationListTest extends AppTestBase {

    private OrganizationList start(Intent intent) {
        OrganizationList activity = Robolectric.buildActivity(OrganizationList.class, intent.setClass(app(), OrganizationList.class)).setup().get();
        settle();
        return activity;
    }

    private static String title(ListView list, int position) {
        return text(list, position, R.id.title);
    }

    /**
     * The filter SearchView is the action view of the search item in the toolbar menu, not a view
     * in the layout.
     */
    private static SearchView search(OrganizationList activity) {
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void listsADirectorysOrganizationsOrTheSearchResultsAndFiltersThem() {
        // Organizations 11 and 12 are in category 1 and 21 is in category 2, so the category 1
        // list must hold two rows.
        insert(organization(11, 1, "Hospital", "555", "Main Road"), organization(12, 1, "Health Post", "556", "Ward 2"),
                organization(21, 2, "City Bank", "557", "Main Road"));
        OrganizationList directory = start(new Intent().putExtra("id", 1).putExtra("title", "Health"));
        ListView list = directory.findViewById(R.id.organizations_list_view);
        assertEquals("Health", directory.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getCount());

        SearchView search = search(directory);
        // "ward" matches only Health Post, whose address is Ward 2. Clearing the query brings back
        // both rows.
        search.setQuery("ward", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Health Post", title(list, 0));
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getCount());

        // In search mode the title becomes "Results for: " plus the term. Hospital and City Bank,
        // both on Main Road, are listed in that order, and Health Post on Ward 2 is left out.
        OrganizationList results = start(new Intent().putExtra("searchTerm", "np main"));
        assertEquals("Results for: np main", results.getSupportActionBar().getTitle());
        ListView found = results.findViewById(R.id.organizations_list_view);
        assertEquals("[Hospital, City Bank]", "[" + title(found, 0) + ", " + title(found, 1) + "]");
        assertEquals("np Hospital", text(found, 0, R.id.titleEn));

        OrganizationList none = start(new Intent().putExtra("searchTerm", "zoo"));
        // Filtering a search that already found nothing must set the status text.
        search(none).setQuery("z", false);
        assertEquals("No results found", ((TextView) none.findViewById(R.id.searchResultStatus)).getText().toString());
    }

    @Test
    public void rowTapsDialPickANumberShowTheMapAndOpenTheOrganization() {
        // Hospital's phone field holds two comma-separated numbers, while Health Post has just
        // one.
        insert(organization(11, 1, "Hospital", "555-1, 555-2", "Main Road"), organization(12, 1, "Health Post", "556", "Ward 2"));
        ListView list = start(new Intent().putExtra("id", 1)).findViewById(R.id.organizations_list_view);
        View hospital = list.getAdapter().getView(0, null, list);
        View post = list.getAdapter().getView(1, null, list);

        // A single number is dialled at once. Two numbers open a picker with one row per number.
        post.findViewById(R.id.phone).performClick();
        assertEquals("tel:556", nextStarted().getData().toString());
        hospital.findViewById(R.id.phone).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        // Picking row 1 dials the second part as split from the comma, with its leading space
        // kept, so the check compares "tel:" plus " 555-2".
        picker.getListView().performItemClick(null, 1, 1);
        settle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: 555-2", dial.getData().getScheme() + ":" + dial.getData().getSchemeSpecificPart());

        hospital.findViewById(R.id.address).performClick();
        assertEquals("http://maps.google.com/maps?q=27.7,85.3", nextStarted().getData().toString());
        // Tapping the row outside the phone and address opens the organization itself by id.
        hospital.performClick();
        Intent organization = nextStarted();
        assertEquals(OrganizationActivity.class.getName(), organization.getComponent().getClassName());
        assertEquals(11, organization.getIntExtra("id", 0));
    }

    @Test
    public void pullToRefreshSyncsTheOrganizations() throws Exception {
        // Locally, 11 has an old name and 13 is absent from the portal. The portal holds a renamed
        // 11 and a new 12. After the refresh the list must show the portal's two rows, with 13
        // dropped.
        insert(organization(11, 1, "Old hospital", "555", "Main Road"), organization(13, 1, "Dropped", "555", "Road"));
        portalOrganization(11, 1, "Hospital", "555", "Main Road", "m2");
        portalOrganization(12, 1, "Health Post", "556", "Ward 2", "m1");
        startPortal();
        OrganizationList activity = start(new Intent().putExtra("id", 1));

        pullToRefresh(activity.findViewById(R.id.swipe_to_refresh));
        settle();

        ListView list = activity.findViewById(R.id.organizations_list_view);
        assertEquals("[Hospital, Health Post]", "[" + title(list, 0) + ", " + title(list, 1) + "]");
        assertEquals(2, list.getAdapter().getCount());
    }
}
