/*
 * Base for the app's Robolectric tests. Each test gets a fresh temporary folder for portal data,
 * and AsyncTasks queue on a paused executor that only runs when settle() drains it. Teardown
 * undoes the static state a test leaves behind. Tests write JSON records with the portal* helpers,
 * then call startPortal() so PortalServer serves that folder. item, post and organization build
 * model rows that insert() puts straight into the app's database. settle() must follow any action
 * that starts a task before its results are checked.
 */
package com.jaldelio.zendatro;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.ListItem;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.model.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs AsyncTasks deterministically, and starts the portal stand-in on data that a test writes. */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds every submitted task until runAll, so background work happens only inside settle().
     */
    protected PausedExecutorService background = new PausedExecutorService();
    /**
     * Stays null unless the test calls startPortal, which is why teardown checks it before
     * stopping.
     */
    protected PortalServer portal;
    /**
     * Created under the TemporaryFolder rule, so records written by one test never reach another.
     */
    protected File portalData;

    @Before
    public void setUpTasks() throws IOException {
        // Must be in place before any activity starts its AsyncTask, hence @Before.
        ShadowPausedAsyncTask.overrideExecutor(background);
        portalData = folder.newFolder("portal");
    }

    @After
    public void tearDownTasks() throws ReflectiveOperationException, IOException {
        ShadowPausedAsyncTask.reset();
        // the support library's broadcast manager is a static of the sandbox: drop the test's receivers with it
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Drops any tasks the test queued but never settled.
        background.shutdownNow();
        if (portal != null) {
            portal.stop();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs background tasks and the main looper until both are quiet. */
    protected void settle() {
        // Each round idles the main looper first, because callbacks such as onPostExecute may
        // queue more tasks. Example: task A runs in round 1; round 2 delivers A's result, which
        // queues B, and runs B; round 3 runs nothing, so the loop ends.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on the refresh layout does: its listener's onRefresh. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Reads the private field by reflection, so a renamed field fails with
        // NoSuchFieldException. With no listener set, the value is null and the call throws
        // NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected void startPortal() throws IOException {
        // The port comes from the stub.proxy.port system property.
        portal = new PortalServer(portalData, Integer.getInteger("stub.proxy.port"));
    }

    /** Writes one portal record: a JSON object in folder/name.json. */
    protected void record(String folder, Object name, String json) throws IOException {
        // Example: record("items", 5, json) writes portalData/items/5.json. A folder such as
        // "gallery/31" nests, and name goes in through its toString.
        File file = new File(portalData, folder + "/" + name + ".json");
        // mkdirs creates every missing level. Its false result for an existing folder is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected void portalItem(int id, String titleEn, int parent, String type, String modified) throws IOException {
        // The Nepali title is "np " plus the English one. order equals the id, so items sort by
        // id, and show_on_dashboard is always 1.
        record("items", id, "{\"id\":" + id + ",\"title\":\"np " + titleEn + "\",\"title_en\":\"" + titleEn + "\",\"order\":" + id
                + ",\"show_on_dashboard\":1,\"parent\":" + parent + ",\"icon\":\"http://portal.example/icon.png\",\"type\":\"" + type
                + "\",\"post_modified\":\"" + modified + "\"}");
    }

    protected void portalPost(int id, String titleEn, String parent, String dateEn) throws IOException {
        // parent is a JSON string and may list several ids. date, date_en and post_modified all
        // take the same value, and both short contents are empty.
        record("posts", id, "{\"id\":" + id + ",\"title\":\"np " + titleEn + "\",\"title_en\":\"" + titleEn
                + "\",\"content\":\"<p>np</p>\",\"content_en\":\"<p>" + titleEn + " text</p>\",\"short_content\":\"\",\"short_content_en\":\"\""
                + ",\"date\":\"" + dateEn + "\",\"date_en\":\"" + dateEn + "\",\"post_modified\":\"" + dateEn + "\",\"parent\":\"" + parent
                + "\",\"order\":\"\"}");
    }

    protected void portalDirectory(int id, String titleEn, String modified) throws IOException {
        record("directory", id, "{\"id\":" + id + ",\"title\":\"np " + titleEn + "\",\"title_en\":\"" + titleEn
                + "\",\"modified_date\":\"" + modified + "\"}");
    }

    protected void portalOrganization(int id, int directory, String titleEn, String phoneEn, String addressEn, String modified) throws IOException {
        // term_id links the organization to directory id. fax is empty while fax_en is set.
        record("orgs", id, "{\"id\":" + id + ",\"term_id\":" + directory + ",\"title\":\"np " + titleEn + "\",\"title_en\":\"" + titleEn
                + "\",\"phone\":\"" + phoneEn + "\",\"phone_en\":\"" + phoneEn + "\",\"fax\":\"\",\"fax_en\":\"01-999\",\"latlng\":\"27.7,85.3\""
                + ",\"address\":\"np " + addressEn + "\",\"address_en\":\"" + addressEn + "\",\"services\":\"<b>np</b>\",\"services_en\":\"<b>Care</b>\""
                + ",\"post_modified\":\"" + modified + "\"}");
    }

    protected static ListItem item(int id, String title, String titleEn, int order, int parent, String type) {
        return new ListItem(null, title, titleEn, id, order, "/none/icon-" + id + ".png", parent, 1, type, "2026-01-01");
    }

    protected static String text(AdapterView<?> view, int position, int textId) {
        // Builds a fresh row with no recycled view. A textId that is not a TextView throws
        // ClassCastException.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(textId)).getText().toString();
    }

    protected static Post post(int id, String title, String titleEn, String parent, String dateEn) {
        // Each language's content wraps its own title, so assertions can tell which language a row
        // shows.
        return new Post(id, "np-" + dateEn, "<p>" + title + "</p>", title, titleEn, "<p>" + titleEn + "</p>", parent,
                dateEn, "2026-01-01", "", "", 0);
    }

    protected static Organization organization(int id, int directory, String titleEn, String phoneEn, String addressEn) {
        return new Organization(id, directory, "np " + titleEn, titleEn, "np " + phoneEn, phoneEn, "np fax", "01-999",
                "27.7,85.3", "np " + addressEn, addressEn, "<b>np</b>", "<b>Care</b>", "m1");
    }

    protected void insert(Object... rows) {
        DatabaseHelper db = new DatabaseHelper(app());
        for (Object row : rows) {
            // Any row that is not a ListItem, Category or Organization is cast to Post, so another
            // type throws ClassCastException.
            if (row instanceof ListItem) db.insertDashboardItem((ListItem) row);
            else if (row instanceof Category) db.insertDirectory((Category) row);
            else if (row instanceof Organization) db.insertOrganization((Organization) row);
            else db.insertPost((Post) row);
        }
        db.close();
    }
}
