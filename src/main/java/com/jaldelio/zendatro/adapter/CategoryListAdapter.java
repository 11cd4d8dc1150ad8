/*
 * Binds a list of Post objects to rows inflated from category_listview_item, keeping each row's
 * TextViews in a view holder stored as the row's tag. Each row shows the post title. The body
 * comes from the short content with images removed and colour spans rewritten as font tags. When
 * the short content is empty or "false", the full content and date are shown only if mode is 50;
 * otherwise both views are hidden. Tapping a row opens PageActivity with the post's id and title.
 */
package com.jaldelio.zendatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.activity.PageActivity;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.HtmlUtils;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	
	List<Post> items = null;
	LayoutInflater inflater;
	Context context;
	/**
	 * Chooses how posts without short content are shown; getView only compares it with 50.
	 */
	int mode;
 
	public CategoryListAdapter(Context context, List<Post> items, int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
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
	        // The inflater and holder are only created for a fresh row; recycled rows already
	        // carry their holder in the tag.
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.category_listview_item, parent, false);
			CategoryViewHolder categoryViewHolder = new CategoryViewHolder();
			categoryViewHolder.dateView = (TextView) view.findViewById(R.id.date);
			categoryViewHolder.titleView = (TextView) view.findViewById(R.id.title);
			categoryViewHolder.contentView = (TextView) view.findViewById(R.id.content);
			view.setTag(categoryViewHolder);
		}
		
		CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
		holder.titleView.setText(items.get(position).getTitle());
		String content = items.get(position).getShortContent();
		// Both views are reset to visible first, because a recycled row may have been hidden by
		// the GONE branch for an earlier post.
		holder.contentView.setVisibility(View.VISIBLE);
		holder.dateView.setVisibility(View.VISIBLE);
		
		// Short content that is the literal text "false" is treated the same as empty content.
		if(content.equals("false") || TextUtils.isEmpty(content)) {
			if(mode == 50) {
				// The non-greedy pattern removes each img tag separately, and toString keeps only
				// the plain text of the rendered HTML.
				holder.contentView.setText(HtmlUtils.fromHtml(items.get(position).getContent().replaceAll("<img.+?>", "")).toString());
				holder.dateView.setText(items.get(position).getDate());
			} else {
				holder.contentView.setVisibility(View.GONE);
				holder.dateView.setVisibility(View.GONE);
			}
		} else {
			// Drop the images and turn span tags with a color style into font tags.
			
			try{
				String shortContent = items.get(position).getShortContent().replaceAll("<img.+?>", "");
				// Worked example: <span style="color: red;">x</span> becomes <font "color:
				// red;">x</font>, then <font color="red;">x</font>, then <font
				// color="red">x</font>. These replacements apply to the whole text, so any "span"
				// or ";" in the body is changed too.
				shortContent = shortContent.replace("span", "font")
											.replace("style=","")
											.replace("\"color: ", "color=\"")
											.replace(";", "");
				// The SPANNABLE buffer type keeps the colour spans produced from the font tags.
				holder.contentView.setText(HtmlUtils.fromHtml(shortContent), TextView.BufferType.SPANNABLE);
				holder.dateView.setVisibility(View.GONE);
			} catch (Exception e) {
				// On failure the content view keeps whatever text the recycled row showed before.
				e.printStackTrace();
			}
		}
		
		// A new listener is set on every bind, so the captured position always matches the post
		// now shown in the row.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PageActivity.class);
		        // NEW_TASK is needed because the activity is started from the application context
		        // rather than from an activity.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", items.get(position).getId());
				intent.putExtra("title", items.get(position).getTitle());
				context.getApplicationContext().startActivity(intent);					
				((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		return view;
	}
 
	/**
	 * Caches the row's three TextViews so findViewById runs only once per inflated row.
	 */
	static class CategoryViewHolder {
		public TextView titleView, dateView, contentView;
	}
	
}
