/*
 * Keeps a local SQLite cache of dashboard items, posts, directory categories and organizations,
 * and maps rows to and from the model objects. Each row keeps the remote identifier in item_id
 * (post_id for posts) beside its own autoincrement id. It stores a modified_date from the source
 * and a local insertion date. Insert and update methods open the writable database and close it
 * again through closeReadableDatabase. Query methods pick, per row, between each column and its
 * _en twin by reading the shared "locale" preference. Existence checks, id lists and
 * getModifiedDate let a caller choose between insertDashboardItem and updateDashboardItem and
 * their table-specific counterparts.
 */
package com.jaldelio.zendatro.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.ListItem;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One helper instance owns the database file and the default preferences it reads for locale;
 * every public method opens the database through the inherited getters rather than holding a
 * connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates all four
     * tables, so every cached row is discarded.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "zendatro.db";


    // dashboard_item table name
    private static final String DASHBOARD_ITEM = "dashboard_item";
    /**
     * item_id is shared by dashboard_item, directory and organization; lookups, updates and
     * existence checks match on it, never on the local id primary key.
     */
    private static final String COLUMN_CONTENT_ID = "item_id";
    private static final String COLUMN_CONTENT_TITLE = "title";
    private static final String COLUMN_CONTENT_TITLE_EN = "title_en";
    private static final String COLUMN_DATE_TODAY = "date";
    private static final String COLUMN_DATE_MODIFIED = "modified_date";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_PARENT = "parent";
    private static final String COLUMN_ITEM_ORDER = "item_order";
    private static final String COLUMN_PAGE_TYPE = "page_type";
    private static final String COLUMN_SHOW_ON_DASHBOARD = "show_on_dashboard";

    // post table name
    private static final String POST = "post";
    /**
     * Posts are keyed by post_id instead of item_id, so updatePost, postExists and getPost all
     * match on this column.
     */
    private static final String COLUMN_POST_ID = "post_id";
    private static final String COLUMN_POST_CONTENT = "post_content";
    private static final String COLUMN_POST_CONTENT_EN = "post_content_en";
    private static final String COLUMN_SHORT_CONTENT = "short_content";
    private static final String COLUMN_SHORT_CONTENT_EN = "short_content_en";
    private static final String COLUMN_PUBLISHED_DATE_NP = "published_date_np";
    private static final String COLUMN_PUBLISHED_DATE_EN = "published_date_en";

    // directory table name
    private static final String DIRECTORY = "directory";

    // organization table name
    private static final String ORGANIZATION = "organization";
    /**
     * Each organization field has an unsuffixed column and an _en twin; the read methods pick one
     * of each pair according to the locale preference.
     */
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_PHONE_EN = "phone_en";
    private static final String COLUMN_FAX = "fax";
    private static final String COLUMN_FAX_EN = "fax_en";
    private static final String COLUMN_LATLNG = "latlng";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_ADDRESS_EN = "address_en";
    private static final String COLUMN_SERVICES_NP = "services";
    private static final String COLUMN_SERVICES_EN = "services_en";

    /**
     * Read on every row of every localized query, so a change to the "locale" value takes effect
     * on the next query without recreating the helper.
     */
    SharedPreferences preferences;

    /**
     * The database file is not opened here; SQLiteOpenHelper opens or creates it lazily on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order matters: readers use positional indexes, so item_id is 1, title 2, title_en
        // 3 and icon 4. Reordering these columns would silently shift the values those readers
        // return.
        String DASHBOARD_ITEM_CREATE = "CREATE TABLE IF NOT EXISTS "
                + DASHBOARD_ITEM
                + " ( id INTEGER PRIMARY KEY, item_id INTEGER , title TEXT, title_en TEXT, icon TEXT, item_order INTEGER, parent INTEGER, "
                + "page_type TEXT, show_on_dashboard INTEGER, modified_date DATETIME, date DATETIME )";

        // parent is TEXT here, unlike the INTEGER parent of the other tables, because a post can
        // list several parents as a comma-separated string that getPostsByParent matches with
        // LIKE.
        String CONTENT_CREATE = "CREATE TABLE IF NOT EXISTS "
                + POST
                + " ( id INTEGER PRIMARY KEY, post_id INTEGER , title TEXT, title_en TEXT, post_content TEXT, post_content_en TEXT, "
                + "short_content TEXT, short_content_en TEXT, parent TEXT,"
                + " published_date_np TEXT, item_order INTEGER, published_date_en TEXT, date DATETIME, modified_date DATETIME )";


        // Only item_id and the two titles are read back; getAllDirectories and getDirectoryIds
        // rely on item_id at index 1 and title, title_en at 2 and 3.
        String DIRECTORY_CREATE = "CREATE TABLE IF NOT EXISTS "
                + DIRECTORY + " ( id INTEGER PRIMARY KEY, item_id INTEGER , title TEXT, title_en TEXT , modified_date DATETIME , date DATETIME )";

        // parent holds the directory's item_id, which getOrganization joins on to fetch the
        // category title.
        String ORGANIZATION_CREATE = "CREATE TABLE IF NOT EXISTS "
                + ORGANIZATION + " ( id INTEGER PRIMARY KEY, item_id INTEGER , title TEXT, title_en TEXT, parent INTEGER, "
                + "phone TEXT, phone_en TEXT, fax TEXT, fax_en TEXT, latlng TEXT, address TEXT, address_en TEXT, "
                + "services TEXT, services_en TEXT, modified_date DATETIME , date DATETIME )";

        // IF NOT EXISTS lets onUpgrade reuse this method after its drops, and keeps a repeated
        // call from failing on tables that already exist.
        db.execSQL(DASHBOARD_ITEM_CREATE);
        db.execSQL(CONTENT_CREATE);
        db.execSQL(DIRECTORY_CREATE);
        db.execSQL(ORGANIZATION_CREATE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + DASHBOARD_ITEM);
        // Together with the dashboard_item drop above, all four tables are removed before onCreate
        // runs, so an upgrade keeps no data and the cache must be refilled from its source.
        db.execSQL("DROP TABLE IF EXISTS " + POST);
        db.execSQL("DROP TABLE IF EXISTS " + DIRECTORY);
        db.execSQL("DROP TABLE IF EXISTS " + ORGANIZATION);

        // Create tables again
        onCreate(db);
    }

    /**
     * Produces the local insertion timestamp stored in the date column, for example four-digit
     * year, month, day, then a 24-hour time to the second, in the device's default time zone; a
     * new formatter per call avoids sharing SimpleDateFormat across threads.
     */
    private String currentDateTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Stores a new row and returns its row id, or -1 when SQLite's insert fails. item_id has no
     * unique constraint, so inserting an id twice keeps two rows; dashboardItemExists can report
     * an id beforehand.
     */
    public long insertDashboardItem(ListItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_ID, item.getId());
        values.put(COLUMN_CONTENT_TITLE, item.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, item.getTitleEn());
        values.put(COLUMN_ICON, item.getIconPath());
        values.put(COLUMN_ITEM_ORDER, item.getOrder());
        values.put(COLUMN_PARENT, item.getParent());
        // date is written only on insert; updateDashboardItem leaves it untouched, so it keeps the
        // time the row first entered the cache.
        values.put(COLUMN_DATE_TODAY, currentDateTime());
        values.put(COLUMN_DATE_MODIFIED, item.getModified());
        values.put(COLUMN_PAGE_TYPE, item.getType());
        values.put(COLUMN_SHOW_ON_DASHBOARD, item.getShowOnDashboard());
        long id = db.insert(DASHBOARD_ITEM, null, values);
        // Closes the database just opened for writing; the next call to any method reopens it
        // through the helper.
        closeReadableDatabase();
        return id;
    }

    /**
     * Same pattern as insertDashboardItem but keyed by post_id; parent is stored as the post's
     * string, which may name several parents.
     */
    public long insertPost(Post content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_POST_ID, content.getId());
        values.put(COLUMN_CONTENT_TITLE, content.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, content.getTitleEn());
        values.put(COLUMN_PARENT, content.getParent());
        // Local insertion time, kept unchanged by updatePost.
        values.put(COLUMN_DATE_TODAY, currentDateTime());
        values.put(COLUMN_DATE_MODIFIED, content.getModified());
        values.put(COLUMN_PUBLISHED_DATE_NP, content.getDate());
        values.put(COLUMN_PUBLISHED_DATE_EN, content.getDateEn());
        values.put(COLUMN_POST_CONTENT, content.getContent());
        values.put(COLUMN_POST_CONTENT_EN, content.getContentEn());
        values.put(COLUMN_SHORT_CONTENT, content.getShortContent());
        values.put(COLUMN_SHORT_CONTENT_EN, content.getShortContentEn());
        values.put(COLUMN_ITEM_ORDER, content.getOrder());
        long id = db.insert(POST, null, values);
        closeReadableDatabase();
        return id;
    }

    /**
     * Directory rows carry only id, titles and dates; nothing else about a category is cached.
     */
    public long insertDirectory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_ID, category.getId());
        values.put(COLUMN_CONTENT_TITLE, category.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, category.getTitleEn());
        values.put(COLUMN_DATE_MODIFIED, category.getModifiedDate());
        values.put(COLUMN_DATE_TODAY, currentDateTime());
        long id = db.insert(DIRECTORY, null, values);
        closeReadableDatabase();
        return id;
    }

    /**
     * Returns the new row id or -1 on failure; like the other inserts it does not check for an
     * existing item_id.
     */
    public long insertOrganization(Organization organization) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_ID, organization.getId());
        values.put(COLUMN_CONTENT_TITLE, organization.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, organization.getTitleEn());
        // The term id becomes parent, the column that getOrganizationsByParent filters on and
        // getOrganization joins to directory.item_id.
        values.put(COLUMN_PARENT, organization.getTermId());
        values.put(COLUMN_PHONE, organization.getPhone());
        values.put(COLUMN_PHONE_EN, organization.getPhoneEn());
        values.put(COLUMN_FAX, organization.getFax());
        values.put(COLUMN_FAX_EN, organization.getFaxEn());
        values.put(COLUMN_LATLNG, organization.getLatLng());
        values.put(COLUMN_ADDRESS, organization.getAddress());
        values.put(COLUMN_ADDRESS_EN, organization.getAddressEn());
        values.put(COLUMN_SERVICES_NP, organization.getServices());
        values.put(COLUMN_SERVICES_EN, organization.getServicesEn());
        values.put(COLUMN_DATE_TODAY, currentDateTime());
        values.put(COLUMN_DATE_MODIFIED, organization.getModified());
        long id = db.insert(ORGANIZATION, null, values);
        closeReadableDatabase();
        return id;
    }

    /**
     * Returns the stored modified_date for the row whose columnName equals id, or "" when no row
     * or more than one row matches, so a caller comparing it with a fresh value sees a mismatch in
     * both cases. The cursor is closed in finally even if the query throws.
     */
    public String getModifiedDate(int id, String tableName, String columnName) {
        String modified_date = "";
        Cursor cursor = null;
        try {
            // Table and column names are concatenated into the SQL and must be real names from
            // this schema; only the id is bound as a parameter.
            String query = "SELECT " + COLUMN_DATE_MODIFIED + " FROM " + tableName + " WHERE " + columnName + " = ?";
            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(id)});
            // Exactly one match is required: with two rows for the same id, for example after a
            // duplicate insert, the method returns "" instead of picking one.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                modified_date = cursor.getString(cursor.getColumnIndex(COLUMN_DATE_MODIFIED));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return modified_date;
    }

    /**
     * Builds the children of one dashboard item in item_order, setting only id, title and decoded
     * icon. The title always comes from the unsuffixed title column, whatever the locale.
     */
    public List<ListItem> getDashboardItemsByParent(int parentID) {
        List<ListItem> dashboardItems = new ArrayList<>();
        // parent 0 selects the top level, the same convention the other top-level queries use.
        String query = "SELECT * from " + DASHBOARD_ITEM + " WHERE " + COLUMN_PARENT + " = " + parentID + " ORDER BY " + COLUMN_ITEM_ORDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ListItem item = new ListItem();
                // Index 1 is item_id by the CREATE TABLE order; the value is parsed from its
                // string form, so a null item_id would make parseInt throw.
                item.setId(Integer.parseInt(cursor.getString(1)));
                item.setTitle(cursor.getString(2));
                // Index 4 is the icon column; the stored path is handed to ImageUtils.decodeFile
                // for each row.
                item.setIcon(ImageUtils.decodeFile(cursor.getString(4)));
                dashboardItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dashboardItems;
    }

    /**
     * Returns one page of organizations under a directory, ordered by item_id ascending so
     * successive offsets do not overlap; for example limit 20 with offset 40 gives rows 41 to 60.
     */
    public List<Organization> getOrganizationsByParent(int parentID, int limit, int offset) {
        List<Organization> organizations = new ArrayList<>();
        // limit and offset are appended as integers; a zero limit yields an empty list.
        String query = "SELECT * from " + ORGANIZATION + " WHERE " + COLUMN_PARENT + " = " + parentID + " ORDER BY " + COLUMN_CONTENT_ID +
                " ASC LIMIT " + limit + " OFFSET " + offset;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Organization item = new Organization();
                item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ID)));
                // The unsuffixed columns are used only when the preference exists and equals "ne";
                // a missing preference or any other value falls to the _en branch.
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    item.setTitleEn(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    item.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
                    item.setPhoneEn(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    item.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX)));
                    item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
                    item.setServices(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICES_NP)));
                } else {
                    // In this branch title gets the _en value and titleEn gets the unsuffixed one,
                    // so getTitle always returns the title for the active locale.
                    item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    item.setTitleEn(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    item.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    item.setPhoneEn(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    item.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX_EN)));
                    item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS_EN)));
                    item.setServices(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICES_EN)));
                }
                // latlng has no locale twin and is copied the same way in both branches.
                item.setLatLng(cursor.getString(cursor.getColumnIndex(COLUMN_LATLNG)));
                organizations.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return organizations;
    }

    /**
     * Returns the children of every dashboard item whose page_type equals type, not the matching
     * items themselves, ordered by item_order across all those parents.
     */
    public List<ListItem> getDashboardItemsByPageType(String type) {
        List<ListItem> dashboardItems = new ArrayList<>();
        // The subquery yields the item_ids of matching items; rows whose parent is in that set are
        // selected. The type value is bound as a parameter.
        String query = "SELECT * from " + DASHBOARD_ITEM + " WHERE " + COLUMN_PARENT + " IN (SELECT " +
                COLUMN_CONTENT_ID + " FROM " + DASHBOARD_ITEM + " WHERE " + COLUMN_PAGE_TYPE + "=?) ORDER BY " + COLUMN_ITEM_ORDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{type});
        if (cursor.moveToFirst()) {
            do {
                ListItem item = new ListItem();
                // Positional reads again: 1 is item_id, 2 title, 3 title_en and 4 icon.
                item.setId(Integer.parseInt(cursor.getString(1)));
                String title;
                // Picks title for the "ne" locale and title_en otherwise, with no fallback when
                // the chosen column is empty.
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    title = cursor.getString(2);
                } else {
                    title = cursor.getString(3);
                }
                item.setTitle(title);
                item.setIcon(ImageUtils.decodeFile(cursor.getString(4)));
                dashboardItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dashboardItems;
    }

    /**
     * Returns one page of organizations whose title, title_en, address or address_en contains
     * query. For example query "bank" becomes the pattern "%bank%", bound four times. A % or _
     * typed in query acts as a LIKE wildcard.
     */
    public List<Organization> searchOrganizations(String query, int limit, int offset) {
        List<Organization> organizations = new ArrayList<>();
        // An empty query gives "%%", which matches every non-null value, so the search then
        // returns all organizations with a non-null searched field.
        String pattern = "%" + query + "%";
        // SQLite's LIKE ignores ASCII case by default, so "Bank" and "bank" match the same rows.
        String select_query = "SELECT * from " + ORGANIZATION + " WHERE " + COLUMN_CONTENT_TITLE + " LIKE ? OR " +
                COLUMN_CONTENT_TITLE_EN + " LIKE ? OR " + COLUMN_ADDRESS + " LIKE ? OR " +
                COLUMN_ADDRESS_EN + " LIKE ? LIMIT " + limit + " OFFSET " + offset;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(select_query, new String[]{pattern, pattern, pattern, pattern});
        if (cursor.moveToFirst()) {
            do {
                Organization item = new Organization();
                item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ID)));
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    item.setTitleEn(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    item.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
                    item.setPhoneEn(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    item.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX)));
                    item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
                    item.setServices(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICES_NP)));
                } else {
                    item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    item.setTitleEn(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    item.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    item.setPhoneEn(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    item.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX_EN)));
                    item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS_EN)));
                    item.setServices(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICES_EN)));
                }
                item.setLatLng(cursor.getString(cursor.getColumnIndex(COLUMN_LATLNG)));
                organizations.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return organizations;
    }

    /**
     * Closes the helper's database object if it is open; the other methods open it again on
     * demand. Each insert, update and delete method in this class calls it last.
     */
    public void closeReadableDatabase() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The isOpen check skips a second close when the database was already closed.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /*Delete all rows from a table*/
    public void deleteAllRows(String tableName) {
        // Removes every row but keeps the table; tableName is concatenated and must be one of this
        // schema's table names.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " +tableName);
        closeReadableDatabase();
    }

    /*Delete specific rows from table*/
    public void deleteRowsWhere(String tableName, String whereColumnName, int rowID) {
        // Deletes rows whose whereColumnName equals rowID, for example deleteRowsWhere("post",
        // "post_id", 5) removes every copy of post 5, duplicates included.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + tableName + " WHERE " + whereColumnName + " = " + rowID);
        closeReadableDatabase();
    }

    /**
     * Rewrites every mapped column of the rows whose item_id equals the item's id and returns how
     * many rows changed; 0 means no such row, so the item still has to be inserted.
     */
    public int updateDashboardItem(ListItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_TITLE, item.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, item.getTitleEn());
        values.put(COLUMN_ICON, item.getIconPath());
        values.put(COLUMN_ITEM_ORDER, item.getOrder());
        values.put(COLUMN_PARENT, item.getParent());
        values.put(COLUMN_DATE_MODIFIED, item.getModified());
        values.put(COLUMN_PAGE_TYPE, item.getType());
        values.put(COLUMN_SHOW_ON_DASHBOARD, item.getShowOnDashboard());

        // updating row
        int r = db.update(DASHBOARD_ITEM, values, COLUMN_CONTENT_ID + " = ?", new String[]{String.valueOf(item.getId())});
        closeReadableDatabase();
        return r;
    }

    /**
     * Updates the titles and modified_date of rows with the category's item_id; returns the number
     * of rows changed, 0 when the id is absent.
     */
    public int updateDirectory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_TITLE, category.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, category.getTitleEn());
        values.put(COLUMN_DATE_MODIFIED, category.getModifiedDate());

        // updating row
        int r = db.update(DIRECTORY, values, COLUMN_CONTENT_ID + " = ?", new String[]{String.valueOf(category.getId())});
        closeReadableDatabase();
        return r;
    }

    /**
     * Overwrites all organization fields except date for rows with the organization's item_id and
     * returns the count of rows changed.
     */
    public int updateOrganization(Organization organization) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_TITLE, organization.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, organization.getTitleEn());
        values.put(COLUMN_PARENT, organization.getTermId());
        values.put(COLUMN_PHONE, organization.getPhone());
        values.put(COLUMN_PHONE_EN, organization.getPhoneEn());
        values.put(COLUMN_FAX, organization.getFax());
        values.put(COLUMN_FAX_EN, organization.getFaxEn());
        values.put(COLUMN_LATLNG, organization.getLatLng());
        values.put(COLUMN_ADDRESS, organization.getAddress());
        values.put(COLUMN_ADDRESS_EN, organization.getAddressEn());
        values.put(COLUMN_SERVICES_NP, organization.getServices());
        values.put(COLUMN_SERVICES_EN, organization.getServicesEn());
        values.put(COLUMN_DATE_MODIFIED, organization.getModified());

        // updating row
        int r = db.update(ORGANIZATION, values, COLUMN_CONTENT_ID + " = ?", new String[]{String.valueOf(organization.getId())});
        closeReadableDatabase();
        return r;
    }

    /**
     * Matches on post_id, not item_id; item_order and parent are rewritten too, so a changed
     * parent list changes what getPostsByParent returns.
     */
    public int updatePost(Post post) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_TITLE, post.getTitle());
        values.put(COLUMN_CONTENT_TITLE_EN, post.getTitleEn());
        values.put(COLUMN_PARENT, post.getParent());
        values.put(COLUMN_ITEM_ORDER, post.getOrder());
        values.put(COLUMN_DATE_MODIFIED, post.getModified());
        values.put(COLUMN_PUBLISHED_DATE_NP, post.getDate());
        values.put(COLUMN_PUBLISHED_DATE_EN, post.getDateEn());
        values.put(COLUMN_POST_CONTENT, post.getContent());
        values.put(COLUMN_POST_CONTENT_EN, post.getContentEn());
        values.put(COLUMN_SHORT_CONTENT, post.getShortContent());
        values.put(COLUMN_SHORT_CONTENT_EN, post.getShortContentEn());

        // updating row
        int r = db.update(POST, values, COLUMN_POST_ID + " = ?", new String[]{String.valueOf(post.getId())});
        closeReadableDatabase();
        return r;
    }

    /**
     * Returns the page_type of the dashboard item whose item_id is postID, defaulting to "single".
     */
    public String getPageType(int postID) {
        String type= "single";
        String query = "SELECT " + COLUMN_PAGE_TYPE + " from " + DASHBOARD_ITEM + " WHERE " + COLUMN_CONTENT_ID + " = " + postID;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // The default also stands when the id matches no row or more than one row.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            type = cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_TYPE));
        }
        cursor.close();
        return type;
    }


    /**
     * Like getRootDashboardItems but keeps only rows with show_on_dashboard = 1, and also returns
     * each item's page_type.
     */
    public List<ListItem> getTopLevelDashboardItems() {
        List<ListItem> contents = new ArrayList<>();

        // show_on_dashboard is compared with 1, so any other stored value, including null, hides
        // the item.
        String query = "SELECT * from " + DASHBOARD_ITEM + " WHERE " + COLUMN_PARENT + " = 0"
                + " AND " + COLUMN_SHOW_ON_DASHBOARD + "=1 ORDER BY " + COLUMN_ITEM_ORDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ListItem item = new ListItem();
                item.setId(Integer.parseInt(cursor.getString(1)));
                String title;
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    title = cursor.getString(2);
                } else {
                    title = cursor.getString(3);
                }
                item.setTitle(title);
                item.setType(cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_TYPE)));
                item.setIcon(ImageUtils.decodeFile(cursor.getString(4)));
                contents.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contents;
    }

    /**
     * Returns one page of posts that list parentID among their comma-separated parents, ordered by
     * item_order (null counted as 0) and then by published_date_en, newest string first.
     */
    public List<Post> getPostsByParent(int parentID, int limit, int offset) {
        List<Post> posts = new ArrayList<>();
        // Four cases are matched: parentID first ("12,%"), last after a comma and space ("%, 12"),
        // in the middle ("%, 12,%"), or alone (= 12). For parent "3, 12, 7" and parentID 12 the
        // middle pattern matches; parentID 1 does not match "12, 5" because the character after 1
        // is 2, not a comma. GROUP BY post_id keeps one row per post_id.
        String query = "SELECT * from " + POST + " WHERE " + COLUMN_PARENT + " LIKE '" + parentID + ",%' OR "
                + COLUMN_PARENT + " LIKE '%, " + parentID + "' OR " + COLUMN_PARENT + " LIKE '%, " + parentID + ",%' OR " + COLUMN_PARENT + " = " + parentID
                + " GROUP BY " + COLUMN_POST_ID + " ORDER BY coalesce(" + COLUMN_ITEM_ORDER + ",0), " + COLUMN_PUBLISHED_DATE_EN + " DESC"
                + " LIMIT " + limit + " OFFSET " + offset;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Post item = new Post();
                // parent is copied as the raw stored string, not split into ids.
                item.setParent(cursor.getString(cursor.getColumnIndex(COLUMN_PARENT)));
                item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_POST_ID)));
                String date_column;
                // The date column is chosen with the text columns so title, content, short content
                // and date all come from the same locale.
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    date_column = COLUMN_PUBLISHED_DATE_NP;
                    item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    item.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_POST_CONTENT)));
                    item.setShortContent(cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_CONTENT)));
                } else {
                    date_column = COLUMN_PUBLISHED_DATE_EN;
                    item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    item.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_POST_CONTENT_EN)));
                    item.setShortContent(cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_CONTENT_EN)));
                }
                item.setDate(cursor.getString(cursor.getColumnIndex(date_column)));
                posts.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return posts;
    }

    /**
     * Returns only the item_ids of top-level items, each wrapped in an otherwise empty ListItem,
     * in item_order; show_on_dashboard is not checked.
     */
    public List<ListItem> getTopLevelDashboardItemIds() {
        List<ListItem> ids = new ArrayList<>();
        String query = "SELECT item_id from " + DASHBOARD_ITEM + " WHERE " + COLUMN_PARENT + " = 0 ORDER BY " + COLUMN_ITEM_ORDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ListItem item = new ListItem();
                item.setId(Integer.parseInt(cursor.getString(0)));
                ids.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Counts rows with the given post_id; count starts at -1 so an empty cursor also yields false.
     */
    public boolean postExists(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + POST + " WHERE "+COLUMN_POST_ID+" = ?", new String[]{String.valueOf(id)});
            // -1 stays when moveToFirst fails, and -1 > 0 is false, so the method reports absence
            // rather than throwing.
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every top-level dashboard item (parent 0) whether shown or hidden, with its
     * show_on_dashboard flag so a caller can tell them apart.
     */
    public List<ListItem> getRootDashboardItems() {
        List<ListItem> dashboardItems = new ArrayList<>();
        String query = "SELECT * from " + DASHBOARD_ITEM + " WHERE " + COLUMN_PARENT + " = 0" + " ORDER BY " + COLUMN_ITEM_ORDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ListItem item = new ListItem();
                item.setId(Integer.parseInt(cursor.getString(1)));
                String title;
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    title = cursor.getString(2);
                } else {
                    title = cursor.getString(3);
                }
                item.setTitle(title);
                // Reads the flag by name, unlike the positional title and icon reads around it.
                item.setShowOnDashboard(cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_ON_DASHBOARD)));
                item.setIcon(ImageUtils.decodeFile(cursor.getString(4)));
                dashboardItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dashboardItems;
    }

    /**
     * Same counting pattern as postExists, matching dashboard_item.item_id.
     */
    public boolean dashboardItemExists(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + DASHBOARD_ITEM + " WHERE "+COLUMN_CONTENT_ID+" = ?", new String[]{String.valueOf(id)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every cached category with its id and locale title; there is no ORDER BY, so rows
     * come in the order SQLite returns them.
     */
    public List<Category> getAllDirectories() {
        List<Category> categories = new ArrayList<>();
        String query = "SELECT * from " + DIRECTORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                // Index 1 is item_id; indexes 2 and 3 below are title and title_en by the
                // directory CREATE TABLE order.
                category.setId(Integer.parseInt(cursor.getString(1)));
                String name;
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    name = cursor.getString(2);
                } else {
                    name = cursor.getString(3);
                }
                category.setTitle(name);
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    /**
     * Same counting pattern as postExists, matching directory.item_id.
     */
    public boolean directoryExists(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + DIRECTORY + " WHERE "+COLUMN_CONTENT_ID+" = ?", new String[]{String.valueOf(id)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns each directory item_id wrapped in an otherwise empty Category.
     */
    public List<Category> getDirectoryIds() {
        List<Category> ids = new ArrayList<>();
        String query = "SELECT " + COLUMN_CONTENT_ID + " from " + DIRECTORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(Integer.parseInt(cursor.getString(0)));
                ids.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Same counting pattern as postExists, matching organization.item_id.
     */
    public boolean organizationExists(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + ORGANIZATION + " WHERE "+COLUMN_CONTENT_ID+" = ?", new String[]{String.valueOf(id)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one post by post_id with the title, content and date of the active locale. It expects
     * a row to exist: moveToFirst's result is not checked before the column reads.
     */
    public Post getPost(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+POST+" WHERE "+COLUMN_POST_ID+" = ?", new String[] {String.valueOf(id)});
        // rawQuery returns a cursor object even when no row matches, so this guard does not cover
        // the no-row case.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        String content, date, title;
        StringBuilder tags = new StringBuilder();
        if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
            content = cursor.getString(cursor.getColumnIndex(COLUMN_POST_CONTENT));
            date = cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISHED_DATE_NP));
            title = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE));
        }
        else{
            content = cursor.getString(cursor.getColumnIndex(COLUMN_POST_CONTENT_EN));
            date = cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISHED_DATE_EN));
            title = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN));

            // Only the _en branch falls back: each empty _en value is replaced by its unsuffixed
            // column. The "ne" branch returns unsuffixed values as they are, even if empty.
            if (TextUtils.isEmpty(content)) {
                content = cursor.getString(cursor.getColumnIndex(COLUMN_POST_CONTENT));
            }
            if (TextUtils.isEmpty(title)) {
                title = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE));
            }
            if (TextUtils.isEmpty(date)) {
                date = cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISHED_DATE_NP));
            }
        }
        // Only id, date, content, title and the raw parent string reach the Post; short content is
        // not read here.
        Post post = new Post(cursor.getInt(cursor.getColumnIndex(COLUMN_POST_ID)),
                date, content, title, cursor.getString(cursor.getColumnIndex(COLUMN_PARENT)));

        cursor.close();
        return post;
    }

    /**
     * Returns each organization item_id in ascending order, wrapped in an otherwise empty
     * Organization.
     */
    public List<Organization> getOrganizationIds() {
        List<Organization> ids = new ArrayList<>();
        String query = "SELECT " + COLUMN_CONTENT_ID + " from " + ORGANIZATION + " ORDER BY " + COLUMN_CONTENT_ID + " ASC ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Organization organization = new Organization();
                organization.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ID)));
                ids.add(organization);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Loads one organization together with its directory title; returns an Organization with
     * default values when nothing matches.
     */
    public Organization getOrganization(int id) {
        // The inner join drops an organization whose parent has no directory row, so such an
        // organization also yields the default object. The directory titles are aliased category
        // and category_en so that org.* keeps the only title, title_en and item_id columns, and
        // getColumnIndex finds the organization's own values.
        String query = "SELECT dir."+COLUMN_CONTENT_TITLE_EN+" as category_en, dir."+COLUMN_CONTENT_TITLE+" as category, org.* from " +
                ORGANIZATION + " org INNER JOIN "+DIRECTORY+" dir ON org."+COLUMN_PARENT+" = dir."+COLUMN_CONTENT_ID+
                " WHERE org." + COLUMN_CONTENT_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Organization organization = new Organization();
        // If several rows share the item_id, each loop pass overwrites the same object, so the
        // last row wins.
        if (cursor.moveToFirst()) {
            do {
                organization.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ID)));
                if (preferences.contains("locale") && preferences.getString("locale", "en").equals("ne")) {
                    organization.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    organization.setTitleEn(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    // extra carries the directory title for the active locale.
                    organization.setExtra(cursor.getString(cursor.getColumnIndex("category")));
                    organization.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
                    organization.setPhoneEn(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    organization.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX)));
                    organization.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
                    organization.setServices(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICES_NP)));
                } else {
                    organization.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE_EN)));
                    organization.setTitleEn(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TITLE)));
                    organization.setExtra(cursor.getString(cursor.getColumnIndex("category_en")));
                    organization.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    organization.setPhoneEn(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_EN)));
                    organization.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX_EN)));
                    organization.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS_EN)));
                    organization.setServices(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICES_EN)));
                }
                organization.setLatLng(cursor.getString(cursor.getColumnIndex(COLUMN_LATLNG)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return organization;
    }

    /**
     * Returns every post_id in descending order, each wrapped in an otherwise empty Post;
     * duplicate rows of one post_id appear more than once.
     */
    public List<Post> getPostIds() {
        List<Post> ids = new ArrayList<>();
        String query = "SELECT " + COLUMN_POST_ID + " from " + POST +" ORDER BY "+ COLUMN_POST_ID+" DESC ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post();
                post.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_POST_ID)));
                ids.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }
}
