/*
 * Runs as a plain Java program: main hands the single test to JUnit and exits 0 on success or 1 on
 * failure. The test serves the data under stubs/portal/data and builds MainActivity through setup.
 * It then runs the services the activity started, triggers a dashboard refresh, and lets every
 * looper idle. Afterwards it prints the toolbar title and the texts of four lists. It draws the
 * decor view into a bitmap with native graphics and writes it to target/screenshot.png. AsyncTasks
 * are not paused here, so waiting is done with timed idle rounds.
 */
package com.jaldelio.zendatro;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldelio.zendatro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as this host runs it: the portal stand-in on the sample data, MainActivity, the
 * services it starts, then a reload of the dashboard; prints the screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.aClass(StartApp.class));
        // JUnitCore.run reports nothing itself, so each failure's trace is printed here.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Falls back to port 18089 when the property is unset.
        PortalServer portal = new PortalServer(new File("stubs/portal/data"), Integer.getInteger("stub.proxy.port", 18089));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Robolectric only records the services the activity starts; this creates and runs
            // them.
            runStartedServices();
            AppTestBase.pullToRefresh(activity.findViewById(R.id.swipe_to_refresh));
            idleAll();

            System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            System.out.println("Tiles: " + texts(activity.findViewById(R.id.dashboard_grid)));
            System.out.println("Drawer items: " + texts(activity.findViewById(R.id.gridView_menu_items)));
            System.out.println("Notices: " + texts(activity.findViewById(R.id.dashboard_top_news_list_view))
                    + " " + texts(activity.findViewById(R.id.dashboard_bottom_news_list_view)));

            View decor = activity.getWindow().getDecorView();
            // The size comes from the window laid out by setup(). A zero width or height would
            // make createBitmap throw IllegalArgumentException.
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            // Stops the server even when an assertion fails, freeing the port.
            portal.stop();
        }
    }

    /** Runs each service the app started, as Android would: onCreate, onStartCommand, its worker. */
    static void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent it returns, so services started while a
        // service runs are picked up by later rounds.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Flags 0 and start id 1, as for a first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            idleAll();
        }
    }

    /** Lets every looper, the main one and the services' workers, and the AsyncTasks run to idle. */
    static void idleAll() throws Exception {
        // 20 rounds of 100 ms give worker threads about two seconds to post their results. Work
        // that takes longer is not waited for.
        for (int round = 0; round < 20; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            Thread.sleep(100);
        }
    }

    static String texts(AdapterView<?> view) {
        StringBuilder out = new StringBuilder("[");
        Adapter adapter = view.getAdapter();
        // A missing adapter yields "[]".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, view);
            // A row is either a TextView itself or holds dashboard_icon_text or title. If it holds
            // neither, text is null and getText throws NullPointerException.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.dashboard_icon_text);
            text = text != null ? text : row.findViewById(R.id.title);
            out.append(i == 0 ? "" : ", ").append(text.getText());
        }
        return out.append("]").toString();
    }
}
