/*
 * Robolectric test that opens OrganizationActivity for one stored organization and checks the
 * fields it shows, what tapping the phone and address starts, and that back finishes it with
 * DirectoryActivity as its parent. Values not passed to organization(...), such as the fax,
 * services, English name and map coordinates, come from that inherited helper.
 */
package com.jaldelio.zendatro.activity;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrganizationActivityTest extends AppTestBase {

    @Test
    public void showsTheOrganizationHandlesItsTapsAndGoesBackToItsParent() {
        // Organization 11 is placed in category 1 so its category name, Health, can be shown.
        insert(new Category(1, "स्वास्थ्य", "Health", "m1"), organization(11, 1, "Hospital", "555", "Main Road"));
        Intent intent = new Intent(app(), OrganizationActivity.class).putExtra("id", 11);
        OrganizationActivity activity = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
        settle();

        // Parallel arrays: the view at index i must show the text at the same index.
        int[] views = {R.id.organizationName, R.id.organizationNameEn, R.id.organizationCategory, R.id.phone, R.id.fax,
                R.id.address, R.id.services};
        String[] shown = {"Hospital", "np Hospital", "Health", "555", "01-999", "Main Road", "Care"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], ((TextView) activity.findViewById(views[i])).getText().toString());
        }
        assertEquals("Hospital", activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.phone).performClick();
        assertEquals("tel:555", shadowOf(app()).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.address).performClick();
        assertEquals("http://maps.google.com/maps?q=27.7,85.3", shadowOf(app()).getNextStartedActivity().getData().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(DirectoryActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}
