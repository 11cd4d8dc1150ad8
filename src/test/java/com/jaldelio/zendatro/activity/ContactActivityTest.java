/*
 * Tests the contact screen against the portal server: its page content, field validation, sending,
 * and the offline case. Every test first inserts post 4 as the contact page and starts the
 * activity with that id. Validation is checked one field at a time; each form leaves exactly one
 * field bad, and only that field may carry an error. A valid form must reach the server, which
 * stores it as contactforms/1.txt, and the snackbar must report the outcome. A stopped server or
 * no network must leave the portal untouched.
 */
package com.jaldelio.zendatro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends AppTestBase {
    /**
     * The order matches fill's values and the indices of the expected errors.
     */
    private static final int[] FIELDS = {R.id.name, R.id.address, R.id.phone, R.id.email, R.id.message};

    private ContactActivity start() {
        // Its English content is the body the page shows.
        insert(post(4, "सम्पर्क", "Contact us", "0", "2026-01-01"));
        Intent intent = new Intent(app(), ContactActivity.class).putExtra("id", 4);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * values needs at least five entries; any beyond five are ignored.
     */
    private static void fill(ContactActivity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /**
     * Settles so the send and its snackbar have finished before assertions run.
     */
    private void submit(ContactActivity activity) {
        activity.findViewById(R.id.submit).performClick();
        settle();
    }

    private static String snackbar(ContactActivity activity) {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void showsTheContactPage() {
        ContactActivity activity = start();
        // handed over whole, not as a data: URL that the stylesheet's '#' would cut short
        assertTrue(shadowOf(activity.contentView).getLastLoadDataWithBaseURL().data.contains("#20486E}.container,img{max-width:100%}"
                + "table{padding:0;margin:0}iframe{max-width:100%!important;text-align:center;display:block}</style></head><body>"
                + "<div class='container'><p>Contact us</p></div>"));
    }

    @Test
    public void theFirstFieldThatFailsIsMarkedAndNothingIsSent() throws Exception {
        startPortal();
        ContactActivity activity = start();
        // Form i spoils field i: for example, form 1 empties the address, and form 3 gives an
        // email with no @.
        String[][] forms = {{"", "a", "1", "a@b.example", "m"}, {"n", "", "1", "a@b.example", "m"},
                {"n", "a", "", "a@b.example", "m"}, {"n", "a", "1", "not-an-email", "m"}, {"n", "a", "1", "a@b.example", ""}};
        int[] errors = {R.string.contact_name_err, R.string.contact_address_err, R.string.contact_phone_err,
                R.string.contact_email_err, R.string.contact_message_err};
        for (int i = 0; i < forms.length; i++) {
            fill(activity, forms[i]);
            submit(activity);
            for (int field = 0; field < FIELDS.length; field++) {
                CharSequence error = ((EditText) activity.findViewById(FIELDS[field])).getError();
                // Every other field must have no error at all.
                assertEquals(field == i ? activity.getString(errors[i]) : null, error == null ? null : error.toString());
            }
        }
        // None of the five failing forms reached the server.
        assertEquals("[]", portal.requests().toString());
    }

    @Test
    public void aValidFormIsSentAndItsAnswerShown() throws Exception {
        startPortal();
        ContactActivity activity = start();
        fill(activity, "Ram", "Ward 3", "555-0100", "ram@mail.example", "Street light is out");
        submit(activity);
        // The first form the server receives is stored as 1.txt.
        String kept = new String(Files.readAllBytes(new File(portalData, "contactforms/1.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals("name: Ram\naddress: Ward 3\nemail: ram@mail.example\nmessage: Street light is out\nphone: 555-0100\n", kept);
        assertEquals(activity.getString(R.string.contact_submit_success), snackbar(activity));
        // The snackbar's action leads back to MainActivity.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // With the server stopped, the same send fails and the error text replaces the success
        // text.
        portal.stop();
        submit(activity);
        assertEquals(activity.getString(R.string.contact_submit_error), snackbar(activity));
    }

    @Test
    public void withoutNetworkTheFormIsNotSent() throws Exception {
        startPortal();
        ContactActivity activity = start();
        // With no network, the connectivity check fails before any request is made.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        fill(activity, "Ram", "Ward 3", "555-0100", "ram@mail.example", "Street light is out");
        submit(activity);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", portal.requests().toString());
        // File.list returns null for a missing folder, so nothing was stored.
        assertNull(new File(portalData, "contactforms").list());
    }
}
