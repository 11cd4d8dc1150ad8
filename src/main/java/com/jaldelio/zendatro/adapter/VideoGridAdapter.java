/*
 * Shows video entries, stored as Photo objects, in the same grid cell layout as the photo grid.
 * Picasso loads each thumbnail, and the caption follows the "locale" preference. Tapping a cell
 * opens VideoViewActivity with the entry's full-image URL value passed as the "youtubeVideoId"
 * extra.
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
import com.jaldelio.zendatro.activity.VideoViewActivity;
import com.jaldelio.zendatro.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class VideoGridAdapter extends BaseAdapter {
	
	private final Context context;
	private List<Photo> items = null;
	LayoutInflater inflater;
	SharedPreferences prefs;
 
	public VideoGridAdapter(Context context, List<Photo> items) {
		this.context = context;
		this.items = items;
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
			VideoViewHolder videoViewHolder = new VideoViewHolder();
			videoViewHolder.titleView = (TextView) view.findViewById(R.id.albumTitle);
			videoViewHolder.imageView = (SquaredImageView) view.findViewById(R.id.imageView);
			view.setTag(videoViewHolder);
		}
		
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		String imageUrl = items.get(position).getThumbnailUrl();
		// The title is set before the try, so the cell still has a caption if the choice below
		// throws.
		holder.titleView.setText(items.get(position).getTitle());
		try{
			// If "locale" is "ne", the title is shown; otherwise titleEn is shown unless it is
			// null or empty, in which case the title is used.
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
		// Same loading as the photo grid, but with a video placeholder shown while the thumbnail
		// loads.
		Picasso.with(context)
			.load(imageUrl)
			.placeholder(R.drawable.video_placeholder)
			.error(R.drawable.error)
			.fit()
			.tag(context)
			.into(holder.imageView);
			
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoViewActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// The video id is carried in the Photo's full-image URL field.
				intent.putExtra("youtubeVideoId", items.get(position).getFullImgUrl());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
 
	/**
	 * Holds the caption and square thumbnail view for one cell.
	 */
	static class VideoViewHolder {
		public TextView titleView;
		public SquaredImageView imageView;
	}
	
}
