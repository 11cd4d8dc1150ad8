/*
 * MainActivity is the home screen: a grid of dashboard tiles, a drawer grid of menu entries, two
 * notice lists, a search field and a bottom bar of contact shortcuts. Its content comes from a
 * local SQLite database through DatabaseHelper. LoadDashboardTask and LoadNoticesTask read that
 * database off the main thread and bind adapters in onPostExecute, while SyncTask pulls dashboard
 * items and posts from the server and reconciles them into the database. dashboardItems and
 * menuItems are replaced by the load task and read by position from the click handlers and
 * ItemClickTask, so tile and menu clicks only resolve after a load has finished. onCreate applies
 * the saved locale before inflating the layout, requests storage access and starts the first
 * loads; refreshData, triggered by swipe-to-refresh or a storage grant, runs the sync and both
 * loads again.
 */
package com.jaldelio.zendatro.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.adapter.DashboardIconAdapter;
import com.jaldelio.zendatro.adapter.DashboardListTextAdapter;
import com.jaldelio.zendatro.adapter.NewsListAdapter;
import com.jaldelio.zendatro.constants.ContactInfo;
import com.jaldelio.zendatro.customview.FixedHeightGridView;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.ListItem;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.ListViewUtils;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;
import com.jaldelio.zendatro.service.DBSyncIntentService;
import com.jaldelio.zendatro.notification.AppTracker;
import com.dialog.update.view.UpdateDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.updater.core.Setup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the drawer's listener so that taps in the NavigationView arrive at
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    Button viewAllNoticesButton;
    Button viewAllNoticesBottomButton;
    NetworkChecker networkHelper;
    NavigationView navigationView;
    FixedHeightGridView dashboardGrid;
    GridView menuGrid;
    ListView topNewsList;
    ListView bottomNewsList;
    NewsListAdapter topNewsAdapter;
    NewsListAdapter bottomNewsAdapter;
    DashboardIconAdapter dashboardAdapter;
    DashboardListTextAdapter menuAdapter;
    SharedPreferences preferences;
    /**
     * The task handles are kept so that refreshData can check whether the previous dashboard load
     * is still running before it starts another round.
     */
    LoadDashboardTask loadDashboardTask;
    SyncTask syncTask;
    LoadNoticesTask loadNoticesTask;
    TextView searchField;
    LinearLayout developerLink;
    SwipeRefreshLayout refreshLayout;
    private BroadcastReceiver pushReceiver;
    /**
     * Replaced as a whole by LoadDashboardTask.onPostExecute. Tile clicks index into it by grid
     * position, and the bottom bar's contact tab uses its last element.
     */
    List<ListItem> dashboardItems = new ArrayList<>();
    /**
     * Source list for the drawer grid; ItemClickTask switches to it when its second parameter is
     * 1.
     */
    List<ListItem> menuItems = new ArrayList<>();
    /**
     * Filled by ItemClickTask with the children of the clicked item's id.
     */
    List<ListItem> pageItems = new ArrayList<>();
    /**
     * Filled by LoadNoticesTask on the background thread and only handed to adapters in
     * onPostExecute.
     */
    List<Post> topNotices = new ArrayList<>();
    List<Post> bottomNotices = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Organization> organizations = new ArrayList<>();

    /**
     * Both permissions are requested together if either one is missing. Request code 1 is the
     * value onRequestPermissionsResult matches, and READ comes first in the array, so
     * grantResults[0] there refers to it.
     */
    public static void requestStoragePermissions(final Activity activity) {
        int storageWritePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageReadPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storageWritePermission != PackageManager.PERMISSION_GRANTED || storageReadPermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }

    }

    /**
     * Wraps the send intent in a chooser so the user picks the mail app; the recipients, subject
     * and a fixed body prefix travel as extras.
     */
    private void sendFeedbackEmail(String[] mailAddresses, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mailAddresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Feedback: ");

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the data; called on swipe refresh and after the storage permission is granted.
     */
    private void refreshData() {

        // A new round starts only if no dashboard load exists yet or the last one has finished, so
        // repeated swipes do not stack rounds. Only the dashboard task is checked, not the sync or
        // notice tasks. AsyncTask instances run once, which is why fresh ones are created each
        // time.
        if (loadDashboardTask == null || loadDashboardTask.getStatus() == AsyncTask.Status.FINISHED) {
            try {
                syncTask = new SyncTask();
                // Plain execute() runs tasks one after another on AsyncTask's serial executor, so
                // the sync finishes before the two loads read the database and they show the
                // synced rows.
                syncTask.execute();
                loadDashboardTask = new LoadDashboardTask();
                loadDashboardTask.execute();
                loadNoticesTask = new LoadNoticesTask();
                loadNoticesTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds an alert dialog whose body is a WebView showing the remote about page. Link taps
     * leave the dialog for an external app, and load errors replace the page with an offline
     * notice.
     */
    private void showAboutDialog() {
        // prepare the alert box
        AlertDialog.Builder alertBox = new AlertDialog.Builder(MainActivity.this);

        // set the title
        alertBox.setTitle(getResources().getString(R.string.app_name));

        WebView w = new WebView(MainActivity.this);
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This second call replaces the first mode, so a cached copy is used whenever one exists
        // and the network only otherwise.
        w.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        w.loadUrl("https://portal.example/api/about.php");

        // Open links from the webview in an external app
        w.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps the failed page for a small inline HTML message so the dialog never shows
                // the WebView's own error page.
                view.loadData("<h3 style='text-align:center;padding:10px;'>No Internet Connection</h3>", "text/html", null);
            }

            // The request-based callback used on newer API levels hands its error code,
            // description and URL to the older callback so both paths share one handler.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK
                // versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                view.loadData("<h3 style='text-align:center;padding:10px;'>No Internet Connection</h3>", "text/html", null);
            }

            // Returning true stops the WebView from navigating; the URL is handed to whatever app
            // handles ACTION_VIEW for it.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = Uri.parse(request.getUrl().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            // Same behaviour for the string-URL callback that older API levels call.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });

        alertBox.setView(w);

        alertBox.setNegativeButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // display box
        alertBox.show();
    }

    /**
     * First tries the market: scheme for this package. If anything throws, typically because no
     * store app handles that scheme, it shows a toast and opens the store's web page instead.
     */
    private void openRateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            // The flags open the store as its own document task without keeping it in history, so
            // leaving it returns straight to this app.
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            rateIntent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
            startActivity(rateIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Google Play not installed", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Picks the link format from the installed Facebook app's version code. At or above the fixed
     * threshold, it returns a facewebmodal link that wraps the web URL. Below it, it returns a
     * page link built from the page name. If the app is not installed, NameNotFoundException leads
     * to the plain web URL.
     */
    public String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;

            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + ContactInfo.facebookUrl;
            } else {
                return "fb://page/" + ContactInfo.pageName;

            }
        } catch (PackageManager.NameNotFoundException e) {
            return ContactInfo.facebookUrl; //normal web url
        }
    }

    /**
     * Check whether the database exist or not,
     * Database is needed to run the app.
     *
     * @return true or false
     */
    public boolean hasDatabase() {
        // Checks only that the database file exists in the app's database directory; both the
        // dashboard load and item clicks skip all queries when it is missing.
        File database = getApplication().getDatabasePath("zendatro.db");
        return database.exists();
    }

    /**
     * The two if-chains are independent, so each id matches at most one branch across them. The
     * drawer is closed whatever was tapped, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation item clicks
        int id = item.getItemId();

        if (id == R.id.about_app) {
            showAboutDialog();
        } else if (id == R.id.rate_update_app) {
            openRateApp();
        }

        if (id == R.id.send_feedback) {
            sendFeedbackEmail(new String[]{"feedback@mail.example", "support@mail.example"}, "Feedback of App");
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only with the drawer shut does it leave the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // ******* Start localization ********
        Configuration config;
        Locale myLocale;
        // Nepali is used only when the stored "locale" value is exactly "ne"; a missing key or any
        // other value falls back to English.
        if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
            myLocale = new Locale("ne");
            Locale.setDefault(myLocale);
            config = new Configuration();

        } else {
            myLocale = new Locale("en");
            Locale.setDefault(myLocale);
            config = new Configuration();
        }
        config.locale = myLocale;
        // The configuration has to be updated before setContentView, so that the inflated layout
        // and every later getString use the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // ******* End localization ********

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        menuGrid = (GridView) findViewById(R.id.gridView_menu_items);
        developerLink = (LinearLayout) findViewById(R.id.developer_link);
        developerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.developer_link_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        dashboardGrid = (FixedHeightGridView) findViewById(R.id.dashboard_grid);
        topNewsList = (ListView) findViewById(R.id.dashboard_top_news_list_view);
        bottomNewsList = (ListView) findViewById(R.id.dashboard_bottom_news_list_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        // The spinner started by the swipe is stopped in LoadDashboardTask.onPostExecute. If
        // refreshData skips because a load is still running, that running load stops it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewAllNoticesButton = (Button) findViewById(R.id.viewAllNoticesBtn);
        viewAllNoticesBottomButton = (Button) findViewById(R.id.viewAllNoticesBtmBtn);

        // Opens the category screen for parent id 50, the same parent LoadNoticesTask reads the
        // dashboard notices from, with the recent-notices title.
        viewAllNoticesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                intent.putExtra("id", 50);
                intent.putExtra("title", getResources().getString(R.string.recent_notices));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // Same target and extras as the top button, for the button under the second notice list.
        viewAllNoticesBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                intent.putExtra("id", 50);
                intent.putExtra("title", getResources().getString(R.string.recent_notices));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // Plays the click animation on the tapped tile and resolves the page type in the
        // background; the second parameter 0 selects dashboardItems as the source list.
        dashboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Animation animator = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dashboard_item_click);
                v.startAnimation(animator);
                try {
                    new ItemClickTask().execute(position, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Bottom Menu
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.bottom_menu_1, R.drawable.ic_phone, R.color.colorPrimaryDark);
        // Each tab has a string title, an icon and a colour; the order of addItem below fixes the
        // positions used in the switch.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.bottom_menu_2, R.drawable.ic_email, R.color.colorPrimaryDark);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.bottom_menu_3, R.drawable.ic_fb, R.color.colorPrimaryDark);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.bottom_menu_4, R.drawable.ic_contact, R.color.colorPrimaryDark);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Position 0 opens the dialer with the number filled in (ACTION_DIAL does not
                // place the call), 1 composes a mail with an empty subject, 2 opens the Facebook
                // link, and 3 opens the contact screen. Returning true lets the tab be selected.
                switch (position) {
                    case 0:
                        String number = ContactInfo.phoneNumber;
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                        startActivity(callIntent);
                        break;
                    case 1:
                        sendFeedbackEmail(new String[]{"feedback@mail.example", "support@mail.example"}, "");
                        break;
                    case 2:
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                        facebookIntent.setData(Uri.parse(getFacebookUrl(getApplicationContext())));
                        startActivity(facebookIntent);
                        break;
                    case 3:
                        // The contact tab uses the last dashboard item. Before the first load
                        // finishes, or when there is no database, the list is empty and the tap
                        // does nothing.
                        if (dashboardItems.isEmpty()) break;
                        Intent intent = new Intent(getApplicationContext(), ContactActivity.class); //directly open the contact content inside app
                        intent.putExtra("id", dashboardItems.get(dashboardItems.size() - 1).getId());
                        intent.putExtra("title", dashboardItems.get(dashboardItems.size() - 1).getTitle());
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        break;
                }

                return true;
            }
        });

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setCurrentItem(-1);

        // Same as the tile click, but parameter 1 makes ItemClickTask read menuItems.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Animation animator = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dashboard_item_click);
                v.startAnimation(animator);
                try {
                    new ItemClickTask().execute(position, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchField = (TextView) findViewById(R.id.searchOrganization);
        // Reacts only to the Enter key-down event; every other key returns false so the field
        // still handles typing.
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    //get the search term
                    String searchTerm = searchField.getText().toString();
                    Intent intent;

                    //check if searchTerm exist or not
                    if (!searchTerm.equals("")) {
                        intent = new Intent(getApplicationContext(), OrganizationList.class);
                        intent.putExtra("searchTerm", searchTerm);

                    } else {
                        intent = new Intent(getApplicationContext(), DirectoryActivity.class);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    return true;
                }
                return false;
            }
        });

        networkHelper = new NetworkChecker(getApplicationContext());
        // The updater library is initialised only when NetworkChecker allows syncing. Any
        // exception it throws is logged so that startup continues.
        if (networkHelper.canSync()) {
            try {
                Setup.init(MainActivity.this);

                new Setup.Options(2, 4); // create options

                Setup.start(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Initialize Push Notifications

        //Registering BroadcastReceiver
        try {
            // The receiver only gets the two actions it is registered for in onResume. On
            // "registrationComplete" it subscribes to the topic, and on "pushNotification" it
            // shows the "message" extra in a toast.
            pushReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("registrationComplete")) {
                        // registration done, subscribe to the topic
                        FirebaseMessaging.getInstance().subscribeToTopic("zendatro");
                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification, received
                        String message = intent.getStringExtra("message");
                        // show notification here
                        Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The topic subscription is also made directly here on every create, so it does not depend
        // on a registration broadcast arriving.
        FirebaseMessaging.getInstance().subscribeToTopic("zendatro");

        //ask storage request for marshmallow and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestStoragePermissions(this);

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        //store version code on first run
        if (!preferences.contains("versionCode")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstRun", false);
            editor.putInt("versionCode", Integer.parseInt(getResources().getString(R.string.versionCode)));
            editor.commit();
        }

        // The first loads read whatever the database already holds without running SyncTask;
        // DBSyncIntentService is started separately to sync in the background.
        try {
            loadDashboardTask = new LoadDashboardTask();
            loadDashboardTask.execute();
            loadNoticesTask = new LoadNoticesTask();
            loadNoticesTask.execute();
            startService(new Intent(this, DBSyncIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        //noinspection SimplifiableIfStatement
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            return true;
        }

        if (id == R.id.about_app) {
            showAboutDialog();
        } else if (id == R.id.rate_update_app) {
            openRateApp();
        }

        if (id == R.id.send_feedback) {
            sendFeedbackEmail(new String[]{"feedback@mail.example", "support@mail.example"}, "Feedback of App");
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with the two registrations in onResume, so push broadcasts reach this screen only
        // while it is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0], the read permission, decides the outcome. A grant reloads
        // everything through refreshData. A denial while a rationale may still be shown offers a
        // retry dialog. A denial after which the system will no longer ask sends the user to the
        // app's settings page.
        if (requestCode == 1) { // storage permission result

            //Check if the only required permission has been granted

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getApplicationContext(), "Permission Granted.", Toast.LENGTH_LONG).show();

                // permission granted, reload the data
                refreshData();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Cannot use the feature requested here.
                    Toast.makeText(getApplicationContext(), "Permission Denied, Please allow permission to make the app work fully.", Toast.LENGTH_LONG).show();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle("Allow Storage Permission");
                    alertDialog.setMessage("Without this permission the app is unable to read the files required for app. Retry now?");
                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestStoragePermissions(MainActivity.this);
                                }
                            });


                    alertDialog.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    alertDialog.show();

                } else {
                    // NEVER ASK AGAIN selected,
                    //Send user to Settings screen to enable permissions if not enabled
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getApplicationContext().getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(i);

                }

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
        // Opening the home screen clears every notification the app has posted.
        AppTracker.cancelAllNotifications(getApplicationContext());
    }

    /**
     * SyncTask syncs the local dashboard items and posts with the data on the server.
     */

    private class SyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {

            // Returns 0 without touching the database when syncing is not allowed; otherwise it
            // returns 1 after both sections, even if one of them received an empty body.
            if (networkHelper.canSync()) {
                ResponseParser parser = new ResponseParser();
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());

                // Dashboard items
                String resultDashboardItems = parser.fetchBody("https://portal.example/api/sync/dashboarditems.php");
                List<ListItem> serverDashboardItems;
                // An empty response skips the whole dashboard section, so a failed fetch neither
                // inserts nor deletes local rows.
                if (!resultDashboardItems.equals("")) {
                    //convert server response json to java listItem
                    serverDashboardItems = parser.parseListItems(resultDashboardItems);

                    //loop the dashboard items to check if they are already available
                    for (ListItem i : serverDashboardItems) {
                        int itemSid = i.getId();

                        //check if it exists the local db, insert new if it does not
                        if (!databaseHelper.dashboardItemExists(itemSid)) {
                            databaseHelper.insertDashboardItem(i);
                        } else {
                            //already exists, check if the modified date is different than in the server
                            String localModifiedDate = databaseHelper.getModifiedDate(itemSid, "dashboard_item", "item_id");
                            if (!localModifiedDate.equals(i.getModified())) {
                                databaseHelper.updateDashboardItem(i);
                            }
                        }
                    }

                    // Deletes local top-level items whose id is absent from the server list. For
                    // example, with server ids 3 and 7 and local ids 3 and 5, id 5 is removed. The
                    // flag becomes true only after comparing against at least one server item, so
                    // an empty server list deletes nothing.
                    List<ListItem> localDashboardItems = databaseHelper.getTopLevelDashboardItemIds();
                    for (ListItem localDashboardItem : localDashboardItems) {
                        int i = localDashboardItem.getId();
                        boolean deleteDashboardItemFlag = false;
                        for (ListItem serverDashboardItem : serverDashboardItems) {
                            if (serverDashboardItem.getId() == i) {
                                deleteDashboardItemFlag = false;
                                break;
                            } else {
                                deleteDashboardItemFlag = true;
                            }
                        }
                        if (deleteDashboardItemFlag) {
                            //Delete the Rows from the database whose parent not exist in server
                            databaseHelper.deleteRowsWhere("dashboard_item", "item_id", i);
                        }
                    }
                }
                // END Dashboard items

                // Posts
                List<Post> serverPosts;
                // Posts go through the same fetch, insert-or-update and delete cycle as the
                // dashboard items, keyed on post_id.
                String resultPosts = parser.fetchBody("https://portal.example/api/sync/posts.php");

                if (!resultPosts.equals("")) {
                    //convert server response json to java posts
                    serverPosts = parser.parsePosts(resultPosts);

                    //loop the posts to check if they are already available
                    for (Post i : serverPosts) {
                        int itemSid = i.getId();

                        //check if it exists the local db, insert new if it does not
                        if (!databaseHelper.postExists(itemSid)) {
                            databaseHelper.insertPost(i);
                        } else {
                            //already exists, check if the modified date is different than in the server
                            String localModifiedDate = databaseHelper.getModifiedDate(itemSid, "post", "post_id");
                            if (!localModifiedDate.equals(i.getModified())) {
                                databaseHelper.updatePost(i);
                            }
                        }
                    }

                    // loop through the local posts
                    List<Post> localPosts = databaseHelper.getPostIds();
                    for (Post localPost : localPosts) {
                        int i = localPost.getId();
                        boolean deleteLocalPostFlag = false;
                        for (Post serverPost : serverPosts) {
                            if (serverPost.getId() == i) {
                                deleteLocalPostFlag = false;
                                break;
                            } else {
                                deleteLocalPostFlag = true;
                            }
                        }
                        if (deleteLocalPostFlag) {
                            //Delete the Rows from the database whose parent not exist in server
                            databaseHelper.deleteRowsWhere("post", "post_id", i);
                        }
                    }
                }
                // END Posts

                databaseHelper.closeReadableDatabase();
                return 1;
            }

            return 0;
        }
    }

    /**
     * LoadNoticesTask loads the notices for notice board in the dashboard.
     */
    private class LoadNoticesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                // Both lists are read from posts under parent 50; the two calls differ only in
                // their numeric arguments, which DatabaseHelper interprets.
                topNotices = databaseHelper.getPostsByParent(50, 3, 0);
                bottomNotices = databaseHelper.getPostsByParent(50, 5, 3);
                databaseHelper.close();
                // Success depends only on the top list being non-null. Any exception is logged and
                // yields false, which leaves both lists unbound.
                if (topNotices != null) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                topNewsAdapter = new NewsListAdapter(MainActivity.this, topNotices);
                topNewsList.setAdapter(topNewsAdapter);
                // setListViewHeight sizes the list from its adapter, so it must come after
                // setAdapter for each list.
                ListViewUtils.setListViewHeight(topNewsList);

                bottomNewsAdapter = new NewsListAdapter(MainActivity.this, bottomNotices);
                bottomNewsList.setAdapter(bottomNewsAdapter);
                ListViewUtils.setListViewHeight(bottomNewsList);

                // create the update dialog
                UpdateDialog updateDialog = new UpdateDialog(getApplicationContext());
                updateDialog.setTitle(getResources().getString(R.string.update_available))
                        .setMessage(getResources().getString(R.string.update_available_desc))
                        .setPositiveText(getResources().getString(R.string.update_now))
                        .setNegativeText(getResources().getString(R.string.update_no));

                updateDialog.show();


            } //end if boolean results

        } //end load notices asyntask

    }

    /**
     * ItemClickTask opens the page for the clicked dashboard or drawer menu item.
     */
    private class ItemClickTask extends AsyncTask<Integer, Void, String> {
        /**
         * Saved on the background thread and read in onPostExecute to pick the item's id and
         * title.
         */
        int position;
        // this task's own source list, so that choosing the drawer's menuItems leaves the tiles' list as it is
        List<ListItem> dashboardItems = MainActivity.this.dashboardItems;

        @Override
        protected String doInBackground(Integer... params) {
            position = params[0];

            //////////   Choose the source of clicked item to either menuItems or dashboardItems (1 = Drawer, 0 = Dashboard)
            if (params[1] == 1) {
                // With source flag 1 this task's own reference is pointed at the drawer's list, so
                // the position indexes menuItems.
                dashboardItems = menuItems;
            }
            /////////////

            // Check what type of page to display, (sub-dashboard, single, category), etc),

            int parentId = dashboardItems.get(position).getId();


            // Stays empty when there is no database, so the task returns null and onPostExecute
            // shows the failure toast.
            String type = "";
            // check if tables exists, if it exists query from there else return null;
            if (hasDatabase()) {

                DatabaseHelper database = new DatabaseHelper(getApplicationContext());

                pageItems = database.getDashboardItemsByParent(parentId);
                type = database.getPageType(parentId);

                database.closeReadableDatabase();
            }

            // A null or empty page type is normalised to null, the single failure signal
            // onPostExecute checks.
            if (type != null && !type.equals("")) {
                return type;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String type) {
            if (type != null) {
                Intent intent;

                // Each known type maps to its own screen, with id and title as extras; the gallery
                // receives only the id. An unrecognised type returns without opening anything and
                // without the failure toast.
                if (type.equals("single")) {
                    intent = new Intent(getApplicationContext(), PageActivity.class);
                    intent.putExtra("id", dashboardItems.get(position).getId()); // item id
                    intent.putExtra("title", dashboardItems.get(position).getTitle());

                } else if (type.equals("category")) {
                    intent = new Intent(getApplicationContext(), CategoryActivity.class);
                    intent.putExtra("id", dashboardItems.get(position).getId()); // item id
                    intent.putExtra("title", dashboardItems.get(position).getTitle());

                } else if (type.equals("gallery")) {
                    intent = new Intent(getApplicationContext(), GalleryTabbedActivity.class);
                    intent.putExtra("id", dashboardItems.get(position).getId()); // item id

                } else if (type.equals("contact")) {
                    intent = new Intent(getApplicationContext(), ContactActivity.class);
                    intent.putExtra("id", dashboardItems.get(position).getId()); // item id
                    intent.putExtra("title", dashboardItems.get(position).getTitle());

                } else if (type.equals("directory")) {
                    intent = new Intent(getApplicationContext(), DirectoryActivity.class);
                    intent.putExtra("id", dashboardItems.get(position).getId()); // item id

                    intent.putExtra("title", dashboardItems.get(position).getTitle());

                } else {
                    return;
                }

                //start activity
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            } else {
                // Shown when the database is missing or the clicked item has no page type.
                Toast.makeText(getApplicationContext(), "Failed to load", Toast.LENGTH_SHORT).show();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * LoadDashboard task loads the dashboard icons and some sub menu in dashboard
     */
    private class LoadDashboardTask extends AsyncTask<Void, Void, Boolean> {
        // loaded off the main thread, shown (and clicked) on it
        List<ListItem> loadedDashboardItems, loadedMenuItems;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a database it returns false; the shared lists and adapters stay as they
            // were, but the refresh spinner is still stopped.
            if (hasDatabase()) {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                loadedDashboardItems = db.getTopLevelDashboardItems();
                loadedMenuItems = db.getRootDashboardItems();
                db.closeReadableDatabase();

                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The shared lists are swapped on the main thread together with new adapters, so
                // clicks always index the same lists the grids display.
                dashboardItems = loadedDashboardItems;
                menuItems = loadedMenuItems;
                dashboardAdapter = new DashboardIconAdapter(MainActivity.this, R.layout.row_grid, dashboardItems);
                dashboardGrid.setAdapter(dashboardAdapter);

                menuAdapter = new DashboardListTextAdapter(MainActivity.this, R.layout.nav_menu_row_grid, menuItems);
                menuGrid.setAdapter(menuAdapter);
            }
            // Runs on success and failure alike, so a swipe refresh never leaves the spinner
            // running once this load ends.
            refreshLayout.setRefreshing(false); // stop refresh progress
        }
    }
}
