/*
 * Shows one organization read from the local database. onCreate binds the text views and starts
 * LoadOrganizationTask, which looks up the record by the intent's "id" extra in the background. On
 * the UI thread the task copies the record's fields into the views and the action bar title.
 * Tapping the phone dials a number, or offers a picker when several comma-separated numbers are
 * stored. Tapping the address opens a map search for the stored location, and a failed lookup
 * shows an error toast instead.
 */
package com.jaldelio.zendatro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Organization;

public class OrganizationActivity extends AppCompatActivity {

    /**
     * Written by the background task and later read by the click listeners. AsyncTask runs
     * onPostExecute after doInBackground, so it is set before the listeners are attached.
     */
    Organization organization;
    private String name;
    private String category;
    private String phone;
    private String fax;
    private String address;
    private String services;
    private String mapLocation;
    private String nameEn;
    private TextView nameView;
    private TextView categoryView;
    private TextView phoneView;
    private TextView faxView;
    private TextView addressView;
    private TextView servicesView;
    private TextView servicesLabelView;
    private TextView nameEnView;
    /**
     * Keeps the numbers from the last split so the dialog's item listener can index into it by
     * position.
     */
    String[] phoneNumbers;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameView = (TextView) findViewById(R.id.organizationName);
        nameEnView = (TextView) findViewById(R.id.organizationNameEn);
        categoryView = (TextView) findViewById(R.id.organizationCategory);
        phoneView = (TextView) findViewById(R.id.phone);
        faxView = (TextView) findViewById(R.id.fax);
        addressView = (TextView) findViewById(R.id.address);
        servicesLabelView = (TextView) findViewById(R.id.servicesLabel);
        servicesView = (TextView) findViewById(R.id.services);

        new LoadOrganizationTask().execute();
    }

    private class LoadOrganizationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return fetchOrganization(arg0);
        }

        /**
         * The result is true whenever the lookup returns without throwing. A missing "id" extra
         * falls back to 0 and still yields true, whatever getOrganization returns for that id.
         */
        protected Boolean fetchOrganization(Void... arg0) {
            Boolean result = false;
            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                organization = db.getOrganization(getIntent().getIntExtra("id", 0));
                db.closeReadableDatabase();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        protected void showOrganization(Boolean result) {
            if (result) {
                // Any exception while filling the views is printed and stops the rest of the
                // setup. Views not yet reached keep their layout defaults.
                try {

                    name = organization.getTitle();
                    category = organization.getExtra();
                    phone = organization.getPhone();
                    fax = organization.getFax();
                    address = organization.getAddress();
                    services = organization.getServices();
                    mapLocation = organization.getLatLng();
                    nameEn=organization.getTitleEn();

                    getSupportActionBar().setTitle(name);
                    nameView.setText(name);
                    nameEnView.setText(nameEn);
                    categoryView.setText(category);
                    phoneView.setText(phone);
                    phoneView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialing uses the English phone field, not the displayed phone text.
                            // A value without a comma goes straight to the dialer.
                            if(!organization.getPhoneEn().contains(",")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + organization.getPhoneEn()));
                                // NEW_TASK is needed because the intent is started from the
                                // application context, not from the activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }else{
                                // several numbers: let the user pick one to dial
                                AlertDialog.Builder builder = new AlertDialog.Builder(OrganizationActivity.this);
                                // For example, "111,222" gives two dialog items, and picking the
                                // second dials tel:222. split does not trim, so "111, 222" would
                                // dial " 222".
                                phoneNumbers = organization.getPhoneEn().split(",");
                                builder.setTitle(getResources().getString(R.string.dial_a_number)).setItems(phoneNumbers, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + phoneNumbers[which]));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    faxView.setText(fax);
                    addressView.setText(address);
                    addressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap does nothing when no location is stored. Otherwise the
                            // location string is appended to a map query URL and opened with
                            // ACTION_VIEW.
                            if(mapLocation!=null && !mapLocation.equals("")) {
                                Intent googleMap = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + mapLocation));
                                googleMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(googleMap);
                            }
                        }
                    });
                    // The services text is rendered as HTML markup rather than shown as plain
                    // text.
                    servicesView.setText(Html.fromHtml(services));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error Occured!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showOrganization(result);
        }

    }
}
