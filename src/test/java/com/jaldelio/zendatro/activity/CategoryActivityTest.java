/*
 * Checks the post list of one category id. It covers which cached posts are listed by their parent
 * field, how rows show title, content and date, and what shows when nothing matches. A second test
 * adds a post on the portal, refreshes, and checks that the new post is listed first and opens
 * PageActivity with its id and title. Each start builds a new activity and settles its load before
 * the assertions.
 */
package com.jaldelio.zendatro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends AppTestBase {

    private CategoryActivity start(int id, String title) {
        Intent intent = new Intent(app(), CategoryActivity.class).putExtra("id", id).putExtra("title", title);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView view(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listsThePostsOfItsParentWithContentAndDateByMode() {
        // Parent "7, 50" lists this post under both ids. Its short content mixes text, an image
        // and a styled span.
        Post withShort = new Post(2, "d", "<p>c</p>", "np", "Short", "<p>c</p>", "7, 50", "2026-01-01", "m", "",
                "<p>Brief <img src='x.png'/><span style=\"color: red;\">red</span></p>", 0);
        insert(post(1, "np", "Full", "7, 50", "2026-02-01"), withShort, post(3, "np", "Other", "7", "2026-03-01"));

        CategoryActivity notices = start(50, "Recent notices");
        assertEquals("Recent notices", notices.getSupportActionBar().getTitle());
        ListView list = notices.findViewById(R.id.post_list_view);
        // Posts 1 and 2 name 50 among their parents; post 3 names only 7, so it is left out.
        assertEquals(2, list.getAdapter().getCount());
        View full = row(list, 0);
        assertEquals("Full", view(full, R.id.title).getText().toString());
        assertEquals("Full", view(full, R.id.content).getText().toString().trim());
        assertEquals("2026-02-01", view(full, R.id.date).getText().toString());
        View brief = row(list, 1);
        // The content is rendered from HTML. The image becomes the U+FFFC object character, which
        // is stripped, while the span keeps its text.
        assertEquals("Brief red", view(brief, R.id.content).getText().toString().replace("\uFFFC", "").trim());
        assertEquals(View.GONE, view(brief, R.id.date).getVisibility());
        // Rebinding the brief row's view to position 0 shows the date again, so the adapter must
        // set visibility both ways rather than only hide.
        assertEquals(View.VISIBLE, view(list.getAdapter().getView(0, brief, list), R.id.date).getVisibility());

        ListView other = start(7, "Other").findViewById(R.id.post_list_view);
        // Every post names 7 among its parents, so all three are listed.
        assertEquals(3, other.getAdapter().getCount());
        View hidden = row(other, 0);
        assertEquals(View.GONE, view(hidden, R.id.content).getVisibility());
        assertEquals(View.GONE, view(hidden, R.id.date).getVisibility());
        // Reusing the hidden row for position 2 must make content visible again.
        assertEquals(View.VISIBLE, view(other.getAdapter().getView(2, hidden, other), R.id.content).getVisibility());

        TextView empty = start(9, "Empty").findViewById(R.id.noContent);
        // No post names 9, so the empty text shows instead of rows.
        assertEquals("No content yet", empty.getText().toString());
    }

    @Test
    public void pullToRefreshSyncsThePostsAndTappingOneOpensItsPage() throws Exception {
        insert(post(1, "np", "Cached", "50", "2026-01-01"));
        portalPost(1, "Cached", "50", "2026-01-01");
        portalPost(2, "Added", "50", "2026-02-01");
        startPortal();
        CategoryActivity activity = start(50, "Recent notices");

        pullToRefresh(activity.findViewById(R.id.swipe_to_refresh));
        settle();
        ListView list = activity.findViewById(R.id.post_list_view);
        // The cached post plus the one only the portal had.
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the later-dated post that the refresh added, and tapping it opens its page.
        row(list, 0).performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("id", 0));
        assertEquals("Added", page.getStringExtra("title"));
    }
}
