/*
 * Shows a stored page above a contact form and posts the form's fields to a remote endpoint.
 * onCreate wires the views, then starts PageLoadTask, which reads a post from the local database
 * by the id in the launching intent and renders its HTML in the web view. Pressing submit checks
 * the fields in order. Only when all of them pass does it hand a ContactForm to ContactSubmitTask,
 * which shows a blocking progress dialog, posts the fields off the main thread and reports the
 * outcome with a snackbar or a toast. The page, the progress dialog and the coordinator layout are
 * activity fields shared between the tasks' background and main-thread steps.
 */
package com.jaldelio.zendatro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.customview.ScrollWebView;
import com.jaldelio.zendatro.model.ContactForm;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.EmailValidator;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ContactActivity extends AppCompatActivity {
    /**
     * Created in ContactSubmitTask.onPreExecute and dismissed in showResult; each submit replaces
     * it with a new dialog.
     */
    ProgressDialog progressDialog;

    private EditText nameField, phoneField, emailField, messageField, addressField;
    private Button submitButton;
    private ScrollView scrollView;
    ScrollWebView contentView;
    NetworkChecker networkChecker;
    /**
     * Written by PageLoadTask on its background thread and read by showPage on the main thread; it
     * stays null when the lookup finds nothing or throws.
     */
    Post page;
    PageLoadTask pageLoadTask;
    /**
     * Anchor view for the result snackbars built in showResult.
     */
    CoordinatorLayout coordinatorLayout;

    /**
     * A new task is created for each submit because an AsyncTask instance can run only once;
     * calling execute again on the same instance throws.
     */
    private void submitContactForm(ContactForm form) {
        ContactSubmitTask submit = new ContactSubmitTask();
        submit.execute(form);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_contact_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        contentView = (ScrollWebView) findViewById(R.id.page_content);
        // JavaScript is enabled so that scripts inside the stored page content can run in the web
        // view.
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentView.getSettings().setLoadsImagesAutomatically(true);


        nameField = (EditText) findViewById(R.id.name);
        phoneField = (EditText) findViewById(R.id.phone);
        addressField = (EditText) findViewById(R.id.address);
        emailField = (EditText) findViewById(R.id.email);
        messageField = (EditText) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.submit);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Checked by ContactSubmitTask before it opens any connection.
        networkChecker = new NetworkChecker(getApplicationContext());

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // getCurrentFocus returns null when no view has focus, which makes this line
                    // throw; the catch lets validation still run.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(ContactActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset errors.
                nameField.setError(null);
                // Every error is cleared first, so only the field that fails on this press shows a
                // message.
                phoneField.setError(null);
                addressField.setError(null);
                emailField.setError(null);
                messageField.setError(null);

                //Get Form Values
                String name = nameField.getText().toString();
                String address = addressField.getText().toString();
                String phone = phoneField.getText().toString();
                String email = emailField.getText().toString();
                String message = messageField.getText().toString();
                // The checks below form one else-if chain, so only the first failing field is
                // focused and marked, in the order name, address, phone, email, message.
                EmailValidator validator = new EmailValidator();
                if (TextUtils.isEmpty(name)) {
                    nameField.requestFocus();
                    nameField.setError(getResources().getString(R.string.contact_name_err));
                    // Posting queues the scroll on the view's message queue so it runs after this
                    // click handler returns; scrolling to zero brings the upper fields into view.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                } else if (TextUtils.isEmpty(address)) {
                    addressField.requestFocus();
                    addressField.setError(getResources().getString(R.string.contact_address_err));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                } else if (TextUtils.isEmpty(phone) && !validator.isValidEmail(phone)) {
                    phoneField.requestFocus();
                    phoneField.setError(getResources().getString(R.string.contact_phone_err));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                } else if (!validator.isValidEmail(email)) {
                    emailField.requestFocus();
                    emailField.setError(getResources().getString(R.string.contact_email_err));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                } else if (TextUtils.isEmpty(message)) {
                    messageField.requestFocus();
                    messageField.setError(getResources().getString(R.string.contact_message_err));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message field sits lower in the form, so this scrolls to its top
                            // offset inside the scroll view instead of to zero.
                            scrollView.scrollTo(0, messageField.getTop());
                        }
                    });
                } else {
                    // Reached only when every check above passed; the values are used as typed,
                    // without trimming, so a name made only of spaces passes the empty check.
                    ContactForm form = new ContactForm(name, address, phone, email, message);
                    submitContactForm(form);
                }
            }
        });

        pageLoadTask = new PageLoadTask();
        // The id extra defaults to 0 when the launching intent carries none, and that 0 is then
        // passed to the database lookup.
        pageLoadTask.execute(getIntent().getIntExtra("id", 0));
    }

    /**
     * Loads the page on a background thread and renders it on the main thread; the result is true
     * only when the lookup returned a non-null post.
     */
    private class PageLoadTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showPage(result);
        }

        protected Boolean loadPage(Integer... params) {
            boolean success = false;
            // Any exception from opening or querying the database leaves success false, so
            // showPage renders nothing.
            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                page = db.getPost(params[0]);
                db.closeReadableDatabase();
                if (page != null) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        protected void showPage(Boolean success) {

            // On failure the web view is left empty and no message is shown.
            if (success) {
                try {
                    // The stored content is wrapped in a minimal HTML document whose style caps
                    // images, iframes and the container at full width, so wide content fits the
                    // screen.
                    String style = "<!DOCTYPE html><html><head><style>body{font-size:16px;font-weight:400;margin:0 auto;line-height:24px;padding:0}a{color:#20486E}.container,img{max-width:100%}table{padding:0;margin:0}iframe{max-width:100%!important;text-align:center;display:block}</style></head><body><div class='container'>";
                    String endStyle = "</div></body></html>";
                    String content = page.getContent().trim();
                    String finalText = style + content + endStyle;
                    // With a null base URL the WebView loads the string under about:blank, so the
                    // content is shown as given.
                    contentView.loadDataWithBaseURL(null, finalText, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Result array: index 0 is true when no request was attempted (null form or canSync false),
     * and index 1 is true when the server replied exactly yes. onPreExecute and showResult run on
     * the main thread, while sendForm runs in the background.
     */
    private class ContactSubmitTask extends AsyncTask<ContactForm, Void, Boolean[]> {
        @Override
        protected Boolean[] doInBackground(ContactForm... params) {
            return sendForm(params);
        }

        @Override
        protected void onPostExecute(Boolean[] result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until showResult dismisses it
            // after sendForm returns, which can take up to the connect and read timeouts.
            progressDialog = new ProgressDialog(ContactActivity.this, R.style.CustomProgressDialogTheme);
            progressDialog.setMessage("Loading..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected void showResult(Boolean[] bools) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Snackbar s;

            // Worked cases: {false, true} means sent and accepted; {true, false} means not
            // attempted and leads to the toast; {false, false} covers a refused reply or any
            // caught exception and leads to the error snackbar.
            if (!bools[0] && bools[1]) {
                // LENGTH_INDEFINITE keeps the success message up until it is dismissed or until
                // Close starts MainActivity.
                s = Snackbar.make(coordinatorLayout, getResources().getString(R.string.contact_submit_success), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Close", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainActivity);
                            }
                        });

            } else if(bools[0]){
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                // Returning here skips s.show(), since no snackbar was built on this path.
                return;

            } else {
                s = Snackbar.make(coordinatorLayout, getResources().getString(R.string.contact_submit_error), Snackbar.LENGTH_LONG);
            }
            s.show();

        }

        protected Boolean[] sendForm(ContactForm... params) {
            boolean networkIssue = false;
            boolean submitSuccess = false;

            final ContactForm form = params[0];
            // A null form or a failed canSync skips the request entirely and sets networkIssue
            // instead.
            if (form != null && networkChecker.canSync()) {
                try {
                    URL url = new URL("https://portal.example/municipality/api/sync/contactform.php");
                    HttpURLConnection conn;
                    conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 15000 ms, so a connect or read that stalls ends after 15
                    // seconds with an IOException, which lands in the catch below.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // Uri.Builder percent-encodes each value, and getEncodedQuery joins them as
                    // name=…&address=…&email=…&message=…&phone=…; for example a message "a b&c" is
                    // sent as a%20b%26c. This string becomes the POST body.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("name", form.getName())
                            .appendQueryParameter("address", form.getAddress())
                            .appendQueryParameter("email", form.getEmail())
                            .appendQueryParameter("message", form.getMessage())
                            .appendQueryParameter("phone", form.getPhone());
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // The body has to be fully written and its stream closed before
                    // getInputStream, which sends the request and waits for the response.
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    // Get server response
                    InputStream is = conn.getInputStream();
                    String line = "";
                    if (is != null) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();

                        // Lines are joined without separators, so a reply of yes followed by a
                        // newline still reads as yes.
                        while ((line = reader.readLine()) != null)
                            sb.append(line);
                        line = sb.toString();
                        reader.close();
                    }
                    conn.connect();
                    conn.disconnect();

                    // Any other body, including an empty one, leaves submitSuccess false.
                    if (!TextUtils.isEmpty(line) && line.equals("yes")) {
                        submitSuccess = true;
                    }
                    // Only the else branch below sets networkIssue to true. Every exception caught
                    // here leaves it false, so the user sees the error snackbar rather than the
                    // no-connection toast.
                    networkIssue = false;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                networkIssue = true;
            }

            return new Boolean[]{networkIssue, submitSuccess};
        }
    }
}
