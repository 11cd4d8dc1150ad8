/*
 * Tests the gallery screens against portal data: the tabbed screen for a gallery item, photo and
 * video album grids, the photo viewer, the video player, and their offline state. galleryData
 * inserts gallery item 3 with children 31 (Photos) and 32 (Videos). It writes one album under each
 * child, three photos for album 301 and one video for album 302, then starts the server. Each
 * screen is started from an intent with the needed extras and settled. Taps are checked through
 * the next started intent. The network is switched off and back on through Robolectric's
 * ConnectivityManager shadow.
 */
package com.jaldelio.zendatro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.fragment.PhotoTabFragment;
import com.jaldelio.zendatro.fragment.VideoTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTestBase {

    private void galleryData() throws Exception {
        insert(item(3, "ग्यालरी", "Gallery", 3, 0, "gallery"), item(31, "फोटो", "Photos", 1, 3, "gallery"),
                item(32, "भिडियो", "Videos", 2, 3, "gallery"));
        // Served as the album list of child item 31. count is 2 although album 301 has three
        // photos, so the label shows the stored count.
        record("gallery/31", 1, "{\"id\":301,\"count\":2,\"title\":\"उत्सव\",\"title_en\":\"Festival\",\"description\":\"\",\"img\":\"http://portal.example/a.png\"}");
        // The empty English title makes the grid fall back to the title field.
        record("gallery/32", 1, "{\"id\":302,\"count\":1,\"title\":\"भिडियो\",\"title_en\":\"\",\"description\":\"\",\"img\":\"http://portal.example/b.png\"}");
        for (int id = 1; id <= 3; id++) {
            record("photos/301", id, "{\"id\":" + id + ",\"title\":\"np\",\"title_en\":\"Photo " + id + "\",\"description\":\"\","
                    + "\"thumbnail_url\":\"http://portal.example/t" + id + ".png\",\"full_img_url\":\"http://portal.example/f" + id + ".png\"}");
        }
        // full_img_url holds the video id that is later passed as youtubeVideoId.
        record("videos/302", 1, "{\"id\":1,\"title\":\"np\",\"title_en\":\"Town video\",\"description\":\"\","
                + "\"thumbnail_url\":\"http://portal.example/v.png\",\"full_img_url\":\"abc123\"}");
        startPortal();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setClass changes the given intent itself, so an intent taken from nextStarted can be
        // started as is.
        T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
        settle();
        return activity;
    }

    private static View cell(AdapterView<?> grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String title(AdapterView<?> grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.albumTitle)).getText().toString();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void reconnect() {
        // Adds a connected mobile network so the screens' connectivity checks pass again.
        shadowOf(connectivity()).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void tabsHoldThePhotoAndVideoAlbumsOfTheGallerysChildren() throws Exception {
        galleryData();
        GalleryTabbedActivity activity = start(GalleryTabbedActivity.class, new Intent().putExtra("id", 3));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // One tab for each child item of gallery 3.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof PhotoTabFragment);
        assertTrue(pages.get(1) instanceof VideoTabFragment);
        // The video tab gets child id 32 as its argument.
        assertEquals(32, pages.get(1).getArguments().getInt("id"));

        AdapterView<?> photoAlbums = pages.get(0).getView().findViewById(R.id.photoGridView);
        // The label is the title followed by the count in parentheses.
        assertEquals("Festival (2)", title(photoAlbums, 0));
        AdapterView<?> videoAlbums = pages.get(1).getView().findViewById(R.id.photoGridView);
        assertEquals("भिडियो (1)", title(videoAlbums, 0));

        // Images load on threads that settle() does not drive, so this polls for up to five
        // seconds until the first album's cover is requested.
        long until = System.currentTimeMillis() + 5000;
        while (!portal.requests().contains("/a.png") && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(portal.requests().contains("/a.png"));
        cell(photoAlbums, 0).performClick();
        Intent album = nextStarted();
        assertEquals(GalleryAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album id 301 is passed, not the child item's id.
        assertEquals(301, album.getIntExtra("id", 0));
        assertEquals("Festival", album.getStringExtra("title"));
        cell(videoAlbums, 0).performClick();
        Intent videoAlbum = nextStarted();
        assertEquals(GalleryVideoAlbumActivity.class.getName(), videoAlbum.getComponent().getClassName());
        assertEquals(302, videoAlbum.getIntExtra("id", 0));
    }

    @Test
    public void albumPhotosOpenTheViewerWithTheTappedPhotoFirst() throws Exception {
        galleryData();
        GalleryAlbumActivity album = start(GalleryAlbumActivity.class, new Intent().putExtra("id", 301).putExtra("title", "Festival"));
        AdapterView<?> grid = album.findViewById(R.id.photoGridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Photo 2", title(grid, 1));

        cell(grid, 1).performClick();
        Intent viewer = nextStarted();
        String[] images = viewer.getStringArrayExtra("fullImg");
        // The tapped photo comes first and the rest follow in their original order: 2, 1, 3.
        assertArrayEquals(new String[]{"http://portal.example/f2.png", "http://portal.example/f1.png", "http://portal.example/f3.png"}, images);

        PhotoViewActivity photos = start(PhotoViewActivity.class, viewer);
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // The adapter fills the pager with PhotoView pages.
        assertTrue(pager.getChildAt(0) instanceof uk.co.senab.photoview.PhotoView);
    }

    @Test
    public void videosOfAnAlbumOpenTheirVideo() throws Exception {
        galleryData();
        GalleryVideoAlbumActivity album = start(GalleryVideoAlbumActivity.class, new Intent().putExtra("id", 302).putExtra("title", "Town"));
        AdapterView<?> grid = album.findViewById(R.id.photoGridView);
        assertEquals("Town video", title(grid, 0));

        cell(grid, 0).performClick();
        Intent video = nextStarted();
        assertEquals("abc123", video.getStringExtra("youtubeVideoId"));
        VideoViewActivity player = start(VideoViewActivity.class, video);
        WebView page = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The player loads the embed page for that id.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void offlineScreensShowNoInternetAndTryAgainLoadsOnceConnected() throws Exception {
        galleryData();
        // Networks are cleared before any screen starts, so no screen can load.
        shadowOf(connectivity()).clearAllNetworks();
        GalleryTabbedActivity tabs = start(GalleryTabbedActivity.class, new Intent().putExtra("id", 3));
        GalleryAlbumActivity photos = start(GalleryAlbumActivity.class, new Intent().putExtra("id", 301));
        GalleryVideoAlbumActivity videos = start(GalleryVideoAlbumActivity.class, new Intent().putExtra("id", 302));
        // The two tab fragments and the two album activities, all checked the same way.
        View[] screens = {tabs.getSupportFragmentManager().getFragments().get(0).getView(),
                tabs.getSupportFragmentManager().getFragments().get(1).getView(), photos.getWindow().getDecorView(),
                videos.getWindow().getDecorView()};
        for (View screen : screens) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.noInternet).getVisibility());
        }
        // No screen sent a request while offline.
        assertEquals("[]", portal.requests().toString());

        reconnect();
        for (View screen : screens) {
            // Try again reloads each screen once it is online; the notice must hide and the grid
            // must fill.
            screen.findViewById(R.id.tryAgainBtn).performClick();
            settle();
            assertEquals(View.GONE, screen.findViewById(R.id.noInternet).getVisibility());
            assertTrue(((AdapterView<?>) screen.findViewById(R.id.photoGridView)).getAdapter().getCount() > 0);
        }
    }
}
