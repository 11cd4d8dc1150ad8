/*
 * Fills a grid of Photo cells from photo_gallery_grid_item. Picasso loads each thumbnail URL into
 * a square image view, and the caption is chosen from the "locale" preference. Tapping a cell
 * opens PhotoViewActivity with an array of full-image URLs: the tapped photo first, then the
 * others in list order.
 */
package com.jaldelio.zendatro.adapter;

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
import com.jaldelio.zendatro.activity.PhotoViewActivity;
import com.jaldelio.zendatro.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class PhotoGridAdapter extends BaseAdapter {
	
	private final Context context;
	private List<Photo> items = null;
	LayoutInflater inflater;
	SharedPreferences prefs;
 
	public PhotoGridAdapter(Context context, List<Photo> items) {
		this.context = context;
		this.items = items;
		// The preference is read on every bind, so a changed locale shows when cells are next
		// drawn.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
 
	public int getCount() {
		return items.size();
	}
 
	public Object getItem(int position) {
		return items.get(position);
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.photo_gallery_grid_item, parent, false);
			PhotoViewHolder photoViewHolder = new PhotoViewHolder();
			photoViewHolder.titleView = (TextView) view.findViewById(R.id.albumTitle);
			photoViewHolder.imageView = (SquaredImageView) view.findViewById(R.id.imageView);
			view.setTag(photoViewHolder);
		}
		
		PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
		String imageUrl = items.get(position).getThumbnailUrl();

		try{
			// If the "locale" value is "ne", the title is shown. Otherwise titleEn is shown,
			// falling back to title when titleEn is null or empty.
			if(prefs.contains("locale") && 
				prefs.getString("locale", "en").equals("ne")) {
 				holder.titleView.setText(items.get(position).getTitle());
			} else if(items.get(position).getTitleEn() == null || items.get(position).getTitleEn().equals("")) {
				holder.titleView.setText(items.get(position).getTitle());
			} else {
				holder.titleView.setText(items.get(position).getTitleEn());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The placeholder is shown while the image loads and the error drawable if loading fails.
		// fit scales the image to the view's bounds, and tagging by context groups these requests
		// under the hosting context.
		Picasso.with(context)
			.load(imageUrl)
			.placeholder(R.drawable.placeholder)
			.error(R.drawable.error)
			.fit()
			.tag(context)
			.into(holder.imageView);
			
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoViewActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					// The array is sized to the whole list. Slot 0 holds the tapped photo and the
					// rest are filled in list order, skipping ids equal to it: for ids [5,7,9],
					// tapping 7 gives [url7,url5,url9].
					String[] fullImgUrlArray = new String[items.size()];
					fullImgUrlArray[0] = items.get(position).getFullImgUrl();
					
					int count = 1;
					for(Photo photo: items) {
						if(photo.getId() != items.get(position).getId()) {
							fullImgUrlArray[count] = photo.getFullImgUrl();
							count++;
						}
					}
					intent.putExtra("fullImg", fullImgUrlArray);
				} catch (ArrayIndexOutOfBoundsException e) {
					// On an index error the extra is left off, and the activity is still started
					// below.
					e.printStackTrace();
				}
				context.startActivity(intent);
			}
		});
		
		return view;
	}
 
	/**
	 * Holds the caption and the square image view for one grid cell.
	 */
	static class PhotoViewHolder {
		public TextView titleView;
		public SquaredImageView imageView;
	}
	
}
