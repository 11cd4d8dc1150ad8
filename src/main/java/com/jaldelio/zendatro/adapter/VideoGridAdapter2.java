/*
 * Fills grid cells with video albums. Each cell shows the album's cover through Picasso, with a
 * video placeholder while it loads, and a title with the item count in parentheses. Tapping opens
 * GalleryVideoAlbumActivity with the album's id and title as extras. It reuses the photo grid item
 * layout and keeps a per-cell ViewHolder in the view tag. The "locale" preference picks the Nepali
 * title when it equals "ne"; otherwise it picks the English title, falling back to Nepali when
 * English is null or empty.
 */
package com.jaldelio.zendatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.activity.GalleryVideoAlbumActivity;
import com.jaldelio.zendatro.model.Album;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class VideoGridAdapter2 extends BaseAdapter {

    /**
     * Assigned only when a cell is inflated for the first time.
     */
    LayoutInflater inflater;

    private List<Album> albums;
    private final Context context;
    /**
     * Consulted on each bind and tap, so the displayed language follows the current preference
     * without rebuilding the adapter.
     */
    SharedPreferences prefs;

    public VideoGridAdapter2(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled cell is available. Otherwise the cached holder saves
        // repeated findViewById lookups.
        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.photo_gallery_grid_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.albumTitle);
            holder.image = (SquaredImageView) view.findViewById(R.id.imageView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String url = albums.get(position).getImageUrl();

        try {
            // Example: locale "en", an English title present and a count of 5 give "<English
            // title> (5)". A missing "locale" key takes the same non-Nepali branch.
            if (prefs.contains("locale") && prefs.getString("locale", "en").equals("ne")) {
                holder.title.setText(albums.get(position).getNepaliTitle() + " (" + albums.get(position).getCount() + ")");
            } else {
                if (albums.get(position).getEnglishTitle() == null || albums.get(position).getEnglishTitle().equals("")) {
                    holder.title.setText(albums.get(position).getNepaliTitle() + " (" + albums.get(position).getCount() + ")");
                } else {
                    holder.title.setText(albums.get(position).getEnglishTitle() + " (" + albums.get(position).getCount() + ")");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Picasso.with(context).load(url).placeholder(R.drawable.video_placeholder).error(R.drawable.error).fit().tag(context).into(holder.image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryVideoAlbumActivity.class);
                // The id is added before the title lookup, so it is still sent if the title branch
                // throws and is caught.
                intent.putExtra("id", albums.get(position).getId());
                try {
                    if (prefs.contains("locale") && prefs.getString("locale", "en").equals("ne")) {
                        intent.putExtra("title", albums.get(position).getNepaliTitle());
                    } else {
                        if (albums.get(position).getEnglishTitle() == null || albums.get(position).getEnglishTitle().equals("")) {
                            intent.putExtra("title", albums.get(position).getNepaliTitle());
                        } else {
                            intent.putExtra("title", albums.get(position).getEnglishTitle());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Launches first and then casts the context to Activity to replace the default
                // animation with the slide transition, so the context must be an Activity.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        return view;
    }

    static class ViewHolder {
        public TextView title;
        public SquaredImageView image;
    }

}
