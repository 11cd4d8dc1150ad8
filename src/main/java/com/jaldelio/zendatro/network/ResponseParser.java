/*
 * Fetches JSON text over HTTP and turns it into lists of model objects. fetchBody blocks on a
 * synchronous request and returns an empty string on failure. Each parse method takes such a body
 * and returns an empty list when it is empty; otherwise it reads one named array from the
 * top-level object and builds one model per element. A JSONException, such as one from a missing
 * key or a wrong type, stops parsing and leaves the list holding only the elements built before
 * it. parseListItems also downloads and saves each item's icon, so it does network and file work
 * for every item.
 */
package com.jaldelio.zendatro.network;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;

import com.jaldelio.zendatro.model.Album;
import com.jaldelio.zendatro.model.Category;
import com.jaldelio.zendatro.model.ListItem;
import com.jaldelio.zendatro.model.Organization;
import com.jaldelio.zendatro.model.Photo;
import com.jaldelio.zendatro.model.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse values from JSON string
 */
public class ResponseParser {

    /**
     * Fetch json body from a source url
     * @param strUrl String
     * @return String
     */
    public String fetchBody(String strUrl) {
        // executeForString runs the request on the calling thread and waits for the response or an
        // error.
        ANResponse<String> response = AndroidNetworking.get(strUrl).setPriority(Priority.HIGH).build().executeForString();
        if (response.isSuccess()) {
            return response.getResult();
        }
        // Any unsuccessful response yields an empty string, which every parse method below treats
        // as having no data.
        return "";
    }

    /**
     * Parsing List Items
     * @param jsonBody String
     * @return List[ListItem]
     */
    public List<ListItem> parseListItems(String jsonBody) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        // jsonBody must not be null, because equals would throw; an empty body skips parsing and
        // returns the empty list.
        if (!jsonBody.equals("")) {
            try {
                JSONObject obj = new JSONObject(jsonBody);
                JSONArray posts = obj.getJSONArray("items");

                // Each element must carry every key read below, because getInt and getString throw
                // on a missing key.
                for (int i=0; i<posts.length(); i++) {
                    JSONObject item = posts.getJSONObject(i);

                    // getInt accepts a number or a numeric string such as "7"; any other value
                    // throws and ends the loop.
                    int id = item.getInt("id");
                    String title = item.getString("title");
                    String titleEn = item.getString("title_en");
                    int order = item.getInt("order");
                    int showOnDashboard = item.getInt("show_on_dashboard");
                    int parent = item.getInt("parent");
                    String photoUrl = item.getString("icon");
                    String type = item.getString("type");

                    // The icon is downloaded and written to storage before the item is built.
                    // saveIcon returns a path under the .zendatro folder, for example ending in
                    // icon-12.png for id 12, even when the download gave a null bitmap.
                    Bitmap photo = ImageUtils.downloadBitmap(photoUrl);
                    String iconPath = ImageUtils.saveIcon(photo, id);

                    // This key is read after the icon has been saved, so if it is missing, parsing
                    // ends only after that item's file was written.
                    String modified = item.getString("post_modified");

                    ListItem fItem = new ListItem(photo, title, titleEn, id, order, iconPath, parent, showOnDashboard, type, modified);
                    listItems.add(fItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listItems;
    }

    /**
     * Parsing Posts
     * @param jsonBody String
     * @return List[Post]
     */
    public List<Post> parsePosts(String jsonBody) {
        List<Post> postList = new ArrayList<Post>();
        if (!jsonBody.equals("")) {
            try {
                JSONObject obj = new JSONObject(jsonBody);
                JSONArray posts = obj.getJSONArray("posts");
                for (int i=0; i<posts.length(); i++) {
                    JSONObject post = posts.getJSONObject(i);

                    int id = post.getInt("id");
                    String title = post.getString("title");
                    String titleEn = post.getString("title_en");
                    String content = post.getString("content");
                    String contentEn = post.getString("content_en");
                    String shortContent = post.getString("short_content");
                    String shortContentEn = post.getString("short_content_en");
                    String date = post.getString("date");
                    String dateEn = post.getString("date_en");
                    String modified = post.getString("post_modified");
                    String parent = post.getString("parent");

                    // order is read as a string and converted by hand, so false, null, empty or
                    // non-numeric values all fall back to 0; for example "3" gives 3 and "false"
                    // gives 0.
                    String orderTemp = post.getString("order");
                    int order = 0;
                    if (!orderTemp.equals("false") && !TextUtils.isEmpty(orderTemp) && !orderTemp.equals("null")) {
                        // A value that is not a number counts as none.
                        try {
                            order = Integer.parseInt(orderTemp);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    Post fPost = new Post(id, date, content, title, titleEn, contentEn, parent, dateEn, modified, shortContent, shortContentEn, order);
                    postList.add(fPost);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return postList;
    }

    /**
     * Parsing Organizations
     * @param jsonBody String
     * @return List[Organization]
     */
    public List<Organization> parseOrganizations(String jsonBody) {
        List<Organization> orgList = new ArrayList<Organization>();
        if (!jsonBody.equals("")) {
            try {
                JSONObject obj = new JSONObject(jsonBody);
                // extra is never read from the JSON, so every parsed organization has a null
                // extra.
                JSONArray organizations = obj.getJSONArray("orgs");

                for (int i=0; i<organizations.length(); i++) {
                    JSONObject organization = organizations.getJSONObject(i);

                    int id = organization.getInt("id");
                    int termId = organization.getInt("term_id");
                    String title = organization.getString("title");
                    String titleEn = organization.getString("title_en");
                    String phone = organization.getString("phone");
                    String phoneEn = organization.getString("phone_en");
                    String fax = organization.getString("fax");
                    String faxEn = organization.getString("fax_en");
                    String latlng = organization.getString("latlng");
                    String address = organization.getString("address");
                    String addressEn = organization.getString("address_en");
                    String services = organization.getString("services");
                    String servicesEn = organization.getString("services_en");
                    String modified = organization.getString("post_modified");

                    Organization org = new Organization(
                            id, termId, title, titleEn, phone, phoneEn, fax, faxEn,
                            latlng, address, addressEn, services, servicesEn, modified);

                    orgList.add(org);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orgList;
    }

    /**
     * Parsing Categories
     * @param jsonBody String
     * @return List[Category]
     */
    public List<Category> parseCategories(String jsonBody) {
        List<Category> catList = new ArrayList<Category>();
        if (!jsonBody.equals("")) {
            try {
                JSONObject obj = new JSONObject(jsonBody);
                // Categories take their date from modified_date, while posts, list items and
                // organizations use post_modified.
                JSONArray categories = obj.getJSONArray("directorycat");

                for (int i=0; i<categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);

                    int id = category.getInt("id");
                    String title = category.getString("title");
                    String titleEn = category.getString("title_en");
                    String modifiedDate = category.getString("modified_date");

                    Category cat = new Category(id, title, titleEn, modifiedDate);
                    catList.add(cat);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return catList;
    }

    /**
     * Parsing Albums
     * @param jsonBody String
     * @return List[Album]
     */
    public List<Album> parseAlbums(String jsonBody) {
        List<Album> albums = new ArrayList<Album>();
        if (!jsonBody.equals("")) {
            try {
                JSONObject obj = new JSONObject(jsonBody);
                JSONArray albumList = obj.getJSONArray("albumlist");
                for (int i=0; i<albumList.length(); i++) {
                    JSONObject album = albumList.getJSONObject(i);

                    int id = album.getInt("id");
                    int count = album.getInt("count");
                    String title = album.getString("title");
                    String titleEn = album.getString("title_en");
                    String description = album.getString("description");
                    String img = album.getString("img");

                    // The English title is passed last, after the description and the image
                    // string, unlike the order in which the fields are read.
                    Album fAlbum = new Album(id, count, title, description, img, titleEn);
                    albums.add(fAlbum);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return albums;
    }

    /**
     * Parsing Photos
     * @param jsonBody String
     * @return List[Photo]
     */
    public List<Photo> parsePhotos(String jsonBody) {
        List<Photo> photos = new ArrayList<Photo>();
        if (!jsonBody.equals("")) {
            try {
                JSONObject obj = new JSONObject(jsonBody);
                JSONArray photoList = obj.getJSONArray("photos");
                for (int i=0; i<photoList.length(); i++) {
                    JSONObject photo = photoList.getJSONObject(i);

                    int id = photo.getInt("id");
                    String title = photo.getString("title");
                    String titleEn = photo.getString("title_en");
                    String description = photo.getString("description");
                    // The image URLs are stored as text; nothing is downloaded here, unlike list
                    // item icons.
                    String thumbnailUrl = photo.getString("thumbnail_url");
                    String fullImgUrl = photo.getString("full_img_url");

                    // Photo takes titleEn last, after both URLs, matching its constructor's
                    // parameter order rather than the read order above.
                    Photo fPhoto = new Photo(id, title, description, thumbnailUrl, fullImgUrl, titleEn);
                    photos.add(fPhoto);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return photos;
    }
}
