/*
 * Robolectric tests that drive MainActivity, the dashboard screen, through its visible parts. Each
 * test seeds rows through the inherited insert, item and post helpers, starts the activity with
 * start(), acts on a view, and reads back the intents it launched through nextStarted(), which
 * yields null once no more are queued. The tests cover the tiles, drawer items, notice lists,
 * search field, bottom bar, menus, back handling, storage permission, resume, rate and update
 * prompts, and locale. settle() follows each tap whose effect is delivered later, so results are
 * posted before they are asserted.
 */
package com.jaldelio.zendatro.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dialog.update.view.UpdateDialog;
import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.constants.ContactInfo;
import com.jaldelio.zendatro.model.ListItem;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Builds and fully sets up a fresh MainActivity, lets posted work run, then drains every
     * queued started intent so later nextStarted() calls see only what the test itself triggers.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        while (nextStarted() != null) {
            // the storage permission request
        }
        return activity;
    }

    /**
     * Clicks an adapter row the way a user tap would, passing a freshly built row view and using
     * the position as both position and id.
     */
    private static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * among its children in child order, or null. The instanceof check in the loop condition stops
     * the recursion at views that are not groups.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Seeds six dashboard items with ids 1 to 6 and types single, category, gallery, directory,
     * other and contact, plus one post, so tile position p holds id p + 1.
     */
    private void insertDashboard() {
        insert(item(1, "पृष्ठ", "Page", 1, 0, "single"), item(2, "सूचना", "Notices", 2, 0, "category"),
                item(3, "ग्यालरी", "Gallery", 3, 0, "gallery"), item(4, "निर्देशिका", "Directory", 4, 0, "directory"),
                item(5, "अन्य", "Other", 5, 0, "other"), item(6, "सम्पर्क", "Contact", 6, 0, "contact"),
                post(1, "पृष्ठ", "Page", "0", "2026-01-01"));
    }

    @Test
    public void startShowsTilesAndNoticesFromTheDatabase() {
        // Both posts belong to category 50, the second as part of the list "3, 50", so both are
        // listed. The one dated 2026-03-01 comes first, giving newest first.
        insert(item(1, "सूचना", "Notices", 1, 0, "category"), item(2, "सम्पर्क", "Contact", 2, 0, "contact"),
                post(10, "क", "First", "50", "2026-03-01"), post(11, "ख", "Second", "3, 50", "2026-02-01"));
        MainActivity activity = start();

        AdapterView<?> tiles = activity.findViewById(R.id.dashboard_grid);
        assertEquals(2, tiles.getAdapter().getCount());
        assertEquals("Contact", text(tiles, 1, R.id.dashboard_icon_text));
        ListView top = activity.findViewById(R.id.dashboard_top_news_list_view);
        assertEquals(2, top.getAdapter().getCount());
        // The row title joins the English title and the date with two spaces and a dash.
        assertEquals("First  - 2026-03-01", text(top, 0, R.id.title));
    }

    @Test
    public void tilesAndDrawerItemsOpenThePageOfTheirType() {
        insertDashboard();
        // An extra item with id 7 that is expected as the first entry of the drawer grid.
        insert(new ListItem(null, "लुकेको", "Drawer only", 7, 0, "", 0, 0, "single", "m"));
        MainActivity activity = start();
        AdapterView<?> tiles = activity.findViewById(R.id.dashboard_grid);
        AdapterView<?> drawerItems = activity.findViewById(R.id.gridView_menu_items);
        // Expected target per tile position. The null at position 4 is the "other" tile, which
        // must start nothing.
        Class<?>[] pages = {PageActivity.class, CategoryActivity.class, GalleryTabbedActivity.class,
                DirectoryActivity.class, null, ContactActivity.class};
        for (int position = 0; position < pages.length; position++) {
            tap(tiles, position);
            settle();
            Intent intent = nextStarted();
            if (pages[position] == null) {
                assertNull(intent);
                continue;
            }
            assertEquals(pages[position].getName(), intent.getComponent().getClassName());
            assertEquals(position + 1, intent.getIntExtra("id", 0));
        }

        tap(drawerItems, 0);
        settle();
        assertEquals(7, nextStarted().getIntExtra("id", 0));
        tap(tiles, 0);
        settle();
        Intent page = nextStarted();
        assertEquals(1, page.getIntExtra("id", 0));
        assertEquals("Page", page.getStringExtra("title"));

        // With the database file removed, tapping the category tile must fail to load and show a
        // toast rather than start a page.
        app().deleteDatabase("zendatro.db");
        tap(tiles, 1);
        settle();
        assertEquals("Failed to load", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesListTheFirstThreeAndTheNextFiveAndOpenTheirPages() {
        // Nine notices dated 2026-01-01 to 2026-01-09. Even i are in category 50 only and odd i
        // are in 7 and 50, so all nine qualify. Post 200, in category 7 only, must stay out of
        // both lists.
        for (int i = 1; i <= 9; i++) {
            insert(post(100 + i, "np", "Notice " + i, i % 2 == 0 ? "50" : "7, 50", "2026-01-0" + i));
        }
        insert(post(200, "np", "Elsewhere", "7", "2026-02-01"));
        MainActivity activity = start();
        ListView top = activity.findViewById(R.id.dashboard_top_news_list_view);
        ListView bottom = activity.findViewById(R.id.dashboard_bottom_news_list_view);
        // Newest first: the top list holds notices 9, 8 and 7, and the bottom list holds the next
        // five, 6 down to 2. Notice 1 is shown in neither list.
        assertEquals(3, top.getAdapter().getCount());
        assertEquals(5, bottom.getAdapter().getCount());
        assertEquals("Notice 6  - 2026-01-06", text(bottom, 0, R.id.title));

        // Row 1 of the top list is Notice 8, whose post id is 100 + 8 = 108.
        top.getAdapter().getView(1, null, top).performClick();
        Intent page = nextStarted();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(108, page.getIntExtra("id", 0));

        // Both "view all" buttons must open category 50 with the same title.
        for (int button : new int[]{R.id.viewAllNoticesBtn, R.id.viewAllNoticesBtmBtn}) {
            activity.findViewById(button).performClick();
            Intent all = nextStarted();
            assertEquals(CategoryActivity.class.getName(), all.getComponent().getClassName());
            assertEquals(50, all.getIntExtra("id", 0));
            assertEquals("Recent notices", all.getStringExtra("title"));
        }
    }

    @Test
    public void searchFieldEnterOpensTheSearchOrTheDirectory() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.searchOrganization);
        // A non-empty term with Enter opens the organization search carrying the term. An empty
        // field opens the directory instead.
        search.setText("bank");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent results = nextStarted();
        assertEquals(OrganizationList.class.getName(), results.getComponent().getClassName());
        assertEquals("bank", results.getStringExtra("searchTerm"));

        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(DirectoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bottomBarCallsMailsOpensFacebookAndTheContactPage() {
        insertDashboard();
        MainActivity activity = start();
        AHBottomNavigation bar = activity.findViewById(R.id.bottom_navigation);
        List<String> words = new ArrayList<>();
        // Only titles with non-zero alpha are collected, so the check covers the labels actually
        // shown on the four tabs.
        for (int i = 0; i < 4; i++) {
            TextView title = bar.getViewAtPosition(i).findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_item_title);
            if (title.getAlpha() > 0) words.add(title.getText().toString());
        }
        assertEquals("[Call, Email, Facebook, Contact]", words.toString());

        // Selecting a tab is enough to fire its action; each intent is read right after, before
        // the next tab is selected.
        bar.setCurrentItem(0);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + ContactInfo.phoneNumber, call.getData().toString());
        bar.setCurrentItem(1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        bar.setCurrentItem(2);
        assertEquals(ContactInfo.facebookUrl, nextStarted().getData().toString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app().getPackageManager()).installPackage(facebook);
        bar.setCurrentItem(2);
        assertEquals("fb://facewebmodal/f?href=" + ContactInfo.facebookUrl, nextStarted().getData().toString());
        bar.setCurrentItem(3);
        Intent contact = nextStarted();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // 6 is the id of the contact item seeded by insertDashboard.
        assertEquals(6, contact.getIntExtra("id", 0));
    }

    @Test
    public void contactTabDoesNothingBeforeTheDashboardHasItems() {
        // With no dashboard items seeded there is no contact item, so the contact tab must neither
        // start anything nor close the activity.
        MainActivity activity = start();
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuAndDrawerOpenAboutRateFeedbackSettingsAndBackClosesTheDrawer() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.about_app);
        Dialog about = ShadowDialog.getLatestDialog();
        WebView page = find(about.getWindow().getDecorView(), WebView.class);
        assertEquals("https://portal.example/api/about.php", shadowOf(page).getLastLoadedUrl());

        // With activity checking on, Robolectric only starts intents that resolve. Registering a
        // browser for the Play Store web URL therefore proves the rate item falls back to that
        // URL. Checking is turned off again so later startActivity calls are not refused.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.jaldelio.zendatro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity).clickMenuItem(R.id.rate_update_app);
        assertEquals(web.getData(), nextStarted().getData());
        shadowOf(app()).checkActivities(false);

        NavigationView drawerMenu = activity.findViewById(R.id.nav_view);
        drawerMenu.getMenu().performIdentifierAction(R.id.send_feedback, 0);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        drawerMenu.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.developer_link).performClick();
        assertEquals(activity.getString(R.string.developer_link_url), nextStarted().getData().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation. 30 frames of 50 ms, 1.5 s in all, are then idled
        // and drawn so the closing animation started by back can finish before the drawer state is
        // read.
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        activity.onBackPressed();
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(screen);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // The first back press only closed the drawer. The second must finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedAndItsAnswersHandled() {
        MainActivity activity = start();
        // Setup has already asked for storage permission with request code 1, which the results
        // below reuse.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted.", ShadowToast.getTextOfLatestToast());

        // A denial without a rationale to show sends the user to this app's details page in system
        // settings.
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jaldelio.zendatro", settings.getData().toString());

        // Once a rationale should be shown, a denial opens a dialog instead. Its positive button
        // must issue a new request, detected as a different last-requested object than before the
        // click.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void resumeClearsTheNotifications() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 is posted after setup so the pause and resume cycle alone must
        // clear it.
        notifications.notify(7, new Notification());
        controller.pause().resume();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void ratePromptWaitsForItsThresholdsAndUpdatePromptForANewerStoreVersion() {
        // Marks the first launch as three days ago (3 × 86,400,000 ms) so the time condition is
        // already met and only the launch count holds the prompt back.
        app().getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit()
                .putLong("first_launch", System.currentTimeMillis() - 3 * 86400000L).commit();
        insert(post(101, "np", "Notice", "50", "2026-01-01"));
        // Starts one to three show no dialog. The fourth start must show the rate dialog.
        for (int launch = 1; launch <= 3; launch++) {
            start();
            assertNull(ShadowDialog.getLatestDialog());
        }
        start();
        assertEquals(app().getString(R.string.rta_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Setting a static store version of 2 makes an update prompt appear. The finally block
        // puts back -1 so this static value does not carry into other tests.
        UpdateDialog.setStoreVersionCode(2);
        try {
            start();
            assertEquals(app().getString(R.string.update_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            UpdateDialog.setStoreVersionCode(-1);
        }
    }

    @Test
    public void nepaliLocaleShowsTheNepaliColumns() {
        // With the locale preference set to "ne", the tiles, the drawer and the notice titles must
        // read the Nepali columns. The date text also differs from the English form.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("locale", "ne").commit();
        insert(item(1, "सूचना", "Notices", 1, 0, "category"), post(10, "पहिलो", "First", "50", "2026-03-01"));
        MainActivity activity = start();
        assertEquals("सूचना", text(activity.findViewById(R.id.dashboard_grid), 0, R.id.dashboard_icon_text));
        assertEquals("सूचना", text(activity.findViewById(R.id.gridView_menu_items), 0, R.id.dashboard_icon_text));
        assertEquals("पहिलो  - np-2026-03-01", text(activity.findViewById(R.id.dashboard_top_news_list_view), 0, R.id.title));
    }
}
