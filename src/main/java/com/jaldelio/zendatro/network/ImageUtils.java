package com.jaldelio.zendatro.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ImageUtils - Utility class for image loader
 */
public class ImageUtils {

    /**
     * Decode a file to image/bitmap
     * @param strFile String
     * @return Bitmap
     */
    public static Bitmap decodeFile(String strFile) {
        // Options are passed with every default, so the file is decoded at full size and never
        // scaled down.
        File f = new File(strFile);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Returns null if the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
    }

    /**
     * Save icon from bitmap file into the folder
     * @param finalBitmap Bitmap
     * @param id int
     * @return String
     */
    public static String saveIcon(Bitmap finalBitmap, int id) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/.zendatro");
        // The return value is ignored. If the folder cannot be made, the write below fails and is
        // quietly dropped.
        myDir.mkdirs();
        String fname = "icon-" + id +".png";
        File file = new File(myDir, fname);
        // Removes an earlier icon with the same id so the new one replaces it.
        if (file.exists()) {
            file.delete();
        }
        // Any failure here, including a null bitmap, is swallowed. The path below is returned even
        // when no file was written.
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
        // Always gives the expected path, for example "<root>/.zendatro/icon-7.png" when id is
        // 7.
        return root+"/.zendatro/"+fname;
    }

    /**
     * Download bitmap from a source url
     * @param url String
     * @return Bitmap
     */
    public static Bitmap downloadBitmap(String url) {
        // Stays null when the URL is malformed, the connection fails, or the stream is not an
        // image.
        Bitmap bitmap = null;

        URL aURL = null;
        try {
            aURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (aURL == null) {
            return bitmap;
        }
        try {
            // A blocking network read, so it must not run on the main thread.
            InputStream in = aURL.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
