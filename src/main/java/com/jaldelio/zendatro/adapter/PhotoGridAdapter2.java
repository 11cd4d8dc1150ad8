/*
 * Shows each Album in a grid cell as a cover image loaded by Picasso and a title followed by the
 * album's count in parentheses. Tapping a cell opens GalleryAlbumActivity with the album's id and
 * title. The default shared preference "locale" sets the language: "ne" picks the Nepali title,
 * and any other value picks the English title unless that is null or empty. Cells are recycled,
 * and each cell's child views are cached in a ViewHolder kept as the view's tag. The context must
 * be an Activity, because a tap casts it to one for the transition.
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
import com.jaldelio.zendatro.activity.GalleryAlbumActivity;
import com.jaldelio.zendatro.model.Album;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class PhotoGridAdapter2 extends BaseAdapter {

    /**
     * Fetched only when a new cell has to be inflated, so it stays null until the first getView
     * call that gets no recycled view.
     */
    LayoutInflater inflater;

    private List<Album> albums = null;
    private final Context context;
    /**
     * Read on every bind and every tap, so a changed locale shows up the next time a cell is drawn
     * or clicked.
     */
    SharedPreferences prefs;

    public PhotoGridAdapter2(Context context, List<Album> albums) {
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
        // The position doubles as the id, so ids follow list order rather than album identity.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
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
            // Example: with locale "ne" and a count of 12 the cell reads "<Nepali title> (12)".
            // With no locale stored and an empty English title it falls back to that same text.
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

        // fit() scales the image to the cell's measured size. Tagging by context groups all these
        // requests so they can be paused or cancelled together.
        Picasso.with(context).load(url).placeholder(R.drawable.placeholder).error(R.drawable.error).fit().tag(context).into(holder.image);

        // A fresh listener is set on each bind, so a recycled cell opens the album at its current
        // position, not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryAlbumActivity.class);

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
                intent.putExtra("id", albums.get(position).getId());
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
