package com.jaldelio.zendatro.activity;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTilesAndNoticesFromTheDatabase() {
        insert(item(1, "सूचना", "Notices", 1, 0, "category"), item(2, "सम्पर्क", "Contact", 2, 0, "contact"),
                post(10, "क", "First", "50", "2026-03-01"), post(11, "ख", "Second", "3, 50", "2026-02-01"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        GridView tiles = activity.findViewById(R.id.dashboard_grid);
        assertEquals(2, tiles.getAdapter().getCount());
        ListView top = activity.findViewById(R.id.dashboard_top_news_list_view);
        assertEquals(2, top.getAdapter().getCount());
        TextView first = top.getAdapter().getView(0, null, top).findViewById(R.id.title);
        assertEquals("First  - 2026-03-01", first.getText().toString());
    }
}
