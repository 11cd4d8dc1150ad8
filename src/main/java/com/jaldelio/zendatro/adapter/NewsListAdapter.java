/*
 * Binds Post objects to rows of dashboard_news_listview_item. The title line gets the post's date
 * appended, and a separate date view also shows it. Views are reused through a holder in the tag.
 * Tapping a row starts PageActivity with the post's id and title, then applies a slide transition
 * on the hosting activity.
 */
package com.jaldelio.zendatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.activity.PageActivity;
import com.jaldelio.zendatro.model.Post;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	
	List<Post> items = null;
	LayoutInflater inflater;
	Context context;
 
	public NewsListAdapter(Context context, List<Post> items) {
		this.context = context;
		this.items = items;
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
	        // The inflater is fetched only when a new row must be inflated.
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.dashboard_news_listview_item, parent, false);
			NewsViewHolder newsViewHolder = new NewsViewHolder();
			newsViewHolder.dateView = (TextView) view.findViewById(R.id.date);
			newsViewHolder.titleView = (TextView) view.findViewById(R.id.title);
			view.setTag(newsViewHolder);
		}
		
		NewsViewHolder holder = (NewsViewHolder) view.getTag();
		
		String html = " <i> - " + items.get(position).getDate() + "</i>";
		// Concatenating the Spanned into a String keeps only its text, so the italics in the HTML
		// are dropped and the title reads as title, spaces, " - " and the date.
		holder.titleView.setText(items.get(position).getTitle() + "  " + Html.fromHtml(html));
		holder.dateView.setText(items.get(position).getDate());
		
		// The listener is replaced on each bind so it captures the position shown now.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PageActivity.class);
		        // NEW_TASK is required because the start goes through the application context;
		        // MULTIPLE_TASK is added alongside it.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra("id", items.get(position).getId());
				intent.putExtra("title", items.get(position).getTitle());
				context.getApplicationContext().startActivity(intent);					
				((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		return view;
	}
 
	/**
	 * Caches the row's title and date views.
	 */
	static class NewsViewHolder {
		public TextView titleView, dateView;
	}
	
}
