/*
 * Shows each ListItem as an icon tile: its title goes in dashboard_icon_text and its bitmap in
 * dashboard_icon_img, using the layout id passed to the constructor. Rows are recycled through a
 * holder kept in the view's tag.
 */
package com.jaldelio.zendatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class DashboardIconAdapter extends ArrayAdapter<ListItem> {
	
	List<ListItem> items = new ArrayList<ListItem>();
	DatabaseHelper loader;
 
	int layoutId;
	Context context;
 
	public DashboardIconAdapter(Context context, int resource, List<ListItem> items) {
		super(context, resource, items);
		this.layoutId = resource;
		this.context = context;
		// The same list is handed to ArrayAdapter, so getCount and getView read the same data.
		this.items = items;
		loader = new DatabaseHelper(context);
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		IconViewHolder holder = null;
 
		if (row == null) {
			// The context must be an Activity, because its layout inflater is obtained by a cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);
 
			holder = new IconViewHolder();
			holder.textView = (TextView) row.findViewById(R.id.dashboard_icon_text);
			holder.imageView = (ImageView) row.findViewById(R.id.dashboard_icon_img);

			row.setTag(holder);
		} else {
			holder = (IconViewHolder) row.getTag();
		}
		
		ListItem item = items.get(position);
		holder.textView.setText(item.getTitle());
		// The title and bitmap are set on every bind, so a recycled tile never keeps a previous
		// item's icon.
		holder.imageView.setImageBitmap(item.getIcon());
 
		return row;
	}
 
	/**
	 * Holds the tile's text and image views and is stored as the row's tag.
	 */
	static class IconViewHolder {
		TextView textView;
		ImageView imageView;
	}
}
