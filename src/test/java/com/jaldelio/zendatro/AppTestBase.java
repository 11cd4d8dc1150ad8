package com.jaldelio.zendatro;

import android.app.Application;
import android.os.Looper;

import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.ListItem;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs AsyncTasks deterministically, and starts the portal stand-in on data that a test writes. */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected PausedExecutorService background = new PausedExecutorService();
    protected PortalServer portal;
    protected File portalData;

    @Before
    public void setUpTasks() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(background);
        portalData = folder.newFolder("portal");
    }

    @After
    public void tearDownTasks() {
        ShadowPausedAsyncTask.reset();
        background.shutdownNow();
        if (portal != null) {
            portal.stop();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs background tasks and the main looper until both are quiet. */
    protected void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void startPortal() throws IOException {
        portal = new PortalServer(portalData, Integer.getInteger("stub.proxy.port"));
    }

    /** Writes one portal record: a JSON object in folder/name.json. */
    protected void record(String folder, Object name, String json) throws IOException {
        File file = new File(portalData, folder + "/" + name + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected static ListItem item(int id, String title, String titleEn, int order, int parent, String type) {
        return new ListItem(null, title, titleEn, id, order, "/none/icon-" + id + ".png", parent, 1, type, "2026-01-01");
    }

    protected static Post post(int id, String title, String titleEn, String parent, String dateEn) {
        return new Post(id, "np-" + dateEn, "<p>" + title + "</p>", title, titleEn, "<p>" + titleEn + "</p>", parent,
                dateEn, "2026-01-01", "", "", 0);
    }

    protected void insert(Object... rows) {
        DatabaseHelper db = new DatabaseHelper(app());
        for (Object row : rows) {
            if (row instanceof ListItem) db.insertDashboardItem((ListItem) row);
            else db.insertPost((Post) row);
        }
        db.close();
    }
}
