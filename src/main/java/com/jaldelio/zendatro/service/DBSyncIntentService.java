/*
 * Mirrors four server lists into the local database: dashboard items, posts, directory categories
 * and organizations, in that order. Each request runs on the IntentService worker thread, and only
 * if the network checker allows syncing. Each section downloads a body and skips itself entirely
 * when the body is empty. It inserts unknown ids, updates known ids whose stored modified string
 * differs, and then deletes local rows whose id is absent from the server list. One DatabaseHelper
 * is shared by all four sections and closed at the end.
 */
package com.jaldelio.zendatro.service;

import android.app.IntentService;
import android.content.Intent;

import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.ListItem;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.NetworkChecker;
import com.jaldelio.zendatro.network.ResponseParser;

import java.util.List;

public class DBSyncIntentService extends IntentService {
    private NetworkChecker networkChecker;

    public DBSyncIntentService() {
        super("DBSyncIntentService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it already exists when onHandleIntent runs on the worker thread.
        networkChecker = new NetworkChecker(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // When syncing is not allowed, no request is made and the database is not touched.
            if(networkChecker.canSync()){
                ResponseParser responseParser = new ResponseParser();
                DatabaseHelper database = new DatabaseHelper(getApplicationContext());

                // Sync dashboard
                String dashboardBody = responseParser.fetchBody("https://portal.example/api/sync/dashboarditems.php");
                // An empty body skips both the upsert and the deletion pass, so a failed fetch
                // never removes local rows.
                if(!dashboardBody.equals("")){
                    List<ListItem> dashboardItems = responseParser.parseListItems(dashboardBody);
                    for(ListItem item: dashboardItems){
                        int itemId = item.getId();
                        if(!database.dashboardItemExists(itemId)){
                            database.insertDashboardItem(item);
                        } else{
                            // The stored modified value is compared as an exact string, so any
                            // difference in format triggers an update.
                            String modifiedDate = database.getModifiedDate(itemId, "dashboard_item", "item_id");
                            if(!modifiedDate.equals(item.getModified())){
                                database.updateDashboardItem(item);
                            }
                        }
                    }
                    // Delete items that are present in the db but not in the server response
                    List<ListItem> localIds = database.getTopLevelDashboardItemIds();
                    // Only top-level dashboard ids are checked for removal.
                    for (ListItem item: localIds){
                        int dbItemId = item.getId();
                        boolean deleteItem = false;
                        for (ListItem newItem: dashboardItems){
                            // For example, with local id 9 and server ids [3, 7], the flag ends
                            // true and row 9 is deleted. For local id 7, the flag is true after id
                            // 3, false at id 7, and the loop breaks, so the row is kept. With an
                            // empty server list the loop never runs and the flag stays false.
                            deleteItem = !(newItem.getId() == dbItemId);
                            if(!deleteItem) break;
                        }
                        if(deleteItem){
                            database.deleteRowsWhere("dashboard_item", "item_id", dbItemId);
                        }
                    }
                }

                // Sync posts
                String pageBody = responseParser.fetchBody("https://portal.example/api/sync/posts.php");
                // Same pattern for posts, keyed by post_id in the post table.
                if(!pageBody.equals("")){
                    List<Post> posts = responseParser.parsePosts(pageBody);
                    for(Post post : posts){
                        int postId = post.getId();
                        if(!database.postExists(postId)){
                            database.insertPost(post);
                        } else{
                            String modifiedDate = database.getModifiedDate(postId, "post", "post_id");
                            if(!modifiedDate.equals(post.getModified())){
                                database.updatePost(post);
                            }
                        }
                    }
                    // Post rows missing from the server response are removed with the same linear
                    // scan.
                    List<Post> localIds = database.getPostIds();
                    for (Post post: localIds){
                        int dbPostId = post.getId();
                        boolean deletePost = false;
                        for (Post newPost: posts){
                            deletePost = !(newPost.getId() == dbPostId);
                            if(!deletePost) break;
                        }
                        if(deletePost){
                            database.deleteRowsWhere("post", "post_id", dbPostId);
                        }
                    }
                }


                // Sync directory
                String directoryBody = responseParser.fetchBody("https://portal.example/api/sync/directory.php");
                // Directory categories are compared using getModifiedDate rather than getModified.
                if(!directoryBody.equals("")){
                    List<Category> categories = responseParser.parseCategories(directoryBody);
                    for(Category category: categories){
                        int itemId = category.getId();
                        if(!database.directoryExists(itemId)){
                            database.insertDirectory(category);
                        } else{
                            String modifiedDate = database.getModifiedDate(itemId, "directory", "item_id");
                            if(!modifiedDate.equals(category.getModifiedDate())){
                                database.updateDirectory(category);
                            }
                        }
                    }
                    // Each local directory id is scanned against the server list, so the cost
                    // grows with local count times server count.
                    List<Category> localIds = database.getDirectoryIds();
                    for (Category item: localIds){
                        int dbItemId = item.getId();
                        boolean deleteItem = false;
                        for (Category newItem: categories){
                            deleteItem = !(newItem.getId() == dbItemId);
                            if(!deleteItem) break;
                        }
                        if(deleteItem){
                            database.deleteRowsWhere("directory", "item_id", dbItemId);
                        }
                    }
                }

                // Sync organizations
                String organizationBody = responseParser.fetchBody("https://portal.example/api/sync/organizations.php");
                // Organizations follow the same insert, update and delete rules, keyed by item_id.
                if(!organizationBody.equals("")){
                    List<Organization> organizations = responseParser.parseOrganizations(organizationBody);
                    for(Organization org: organizations){
                        int itemId = org.getId();
                        if(!database.organizationExists(itemId)){
                            database.insertOrganization(org);
                        } else{
                            String modifiedDate = database.getModifiedDate(itemId, "organization", "item_id");
                            if(!modifiedDate.equals(org.getModified())){
                                database.updateOrganization(org);
                            }
                        }
                    }
                    List<Organization> localIds = database.getOrganizationIds();
                    for (Organization item: localIds){
                        int dbItemId = item.getId();
                        boolean deleteItem = false;
                        for (Organization newItem: organizations){
                            deleteItem = !(newItem.getId() == dbItemId);
                            if(!deleteItem) break;
                        }
                        if(deleteItem){
                            database.deleteRowsWhere("organization", "item_id", dbItemId);
                        }
                    }
                }

                // Closed only after all four sections have used the shared helper.
                database.closeReadableDatabase();
            }
        }
    }

}
