/*
 * Robolectric test that opens PageActivity for a stored post and reads its toolbar title and the
 * HTML it loads into its web view. It shows that the locale preference picks the Nepali or English
 * columns and that a post with empty English fields falls back to Nepali content and to a title
 * passed in the intent. html() returns the data of the last loadDataWithBaseURL call on the
 * activity's content view.
 */
package com.jaldelio.zendatro.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest extends AppTestBase {

    private PageActivity start(Intent intent) {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String html(PageActivity activity) {
        return shadowOf(activity.contentView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsThePostsTitleAndContentByLocaleWithTheEnglishFallingBackToNepali() {
        // Post 2 has Nepali title and content but empty English ones, so the English locale must
        // fall back.
        insert(post(1, "नेपाली शीर्षक", "English title", "0", "2026-01-01"),
                new Post(2, "d", "<p>केवल नेपाली</p>", "नेपाली मात्र", "", "", "0", "", "m", "", "", 0));
        PageActivity english = start(new Intent(app(), PageActivity.class).putExtra("id", 1));
        assertEquals("English title", english.getSupportActionBar().getTitle());
        assertTrue(html(english).contains("<p>English title</p>"));

        // With no English title the "title" extra is used for the toolbar.
        PageActivity fallback = start(new Intent(app(), PageActivity.class).putExtra("id", 2).putExtra("title", "From the list"));
        assertEquals("From the list", fallback.getSupportActionBar().getTitle());
        assertTrue(html(fallback).contains("<p>केवल नेपाली</p>"));

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("locale", "ne").commit();
        // After switching the locale to "ne", post 1 shows its Nepali title and content. The
        // "from" extra of "notification" must not change that.
        PageActivity nepali = start(new Intent(app(), PageActivity.class).putExtra("id", 1).putExtra("from", "notification"));
        assertEquals("नेपाली शीर्षक", nepali.getSupportActionBar().getTitle());
        assertTrue(html(nepali).contains("<p>नेपाली शीर्षक</p>"));
    }
}
