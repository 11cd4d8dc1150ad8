/*
 * Shows each Category's title in the dashboard_icon_text view of the given layout. Rows are
 * recycled through a holder kept in the view's tag, in the same pattern as the other dashboard
 * adapters.
 */
package com.jaldelio.zendatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.model.Category;

import java.util.ArrayList;
import java.util.List;

public class DashboardTextAdapter extends ArrayAdapter<Category> {
	
	List<Category> items = new ArrayList<Category>();
 
	int layoutId;
	Context context;
 
	public DashboardTextAdapter(Context context, int resource, List<Category> items) {
		super(context, resource, items);
		this.layoutId = resource;
		this.context = context;
		// The same list is passed to super, so the count ArrayAdapter reports matches the entries
		// getView reads.
		this.items = items;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		TextViewHolder holder = null;
 
		if (row == null) {
			// The context must be an Activity for this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);
 
			holder = new TextViewHolder();
			holder.textView = (TextView) row.findViewById(R.id.dashboard_icon_text);
			row.setTag(holder);
		} else {
			holder = (TextViewHolder) row.getTag();
		}
		
		Category item = items.get(position);
		// The title is set on every bind, which overwrites any text left in a recycled row.
		holder.textView.setText(item.getTitle());
		return row;
	}
 
	static class TextViewHolder {
		TextView textView;
	}
}
