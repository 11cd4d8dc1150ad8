/*
 * Lists Organization entries with title, English title, phone, fax and address, and narrows them
 * by a search text. A snapshot of all organizations is kept in allItems, and each filter call
 * clears and refills the caller's own list in place. Tapping the phone starts the dialer with the
 * English phone value, offering a choice when it holds comma-separated numbers. Tapping the
 * address opens a map query with the organization's coordinates, and tapping the row opens
 * OrganizationActivity with its id.
 */
package com.jaldelio.zendatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelio.zendatro.R;
import com.jaldelio.zendatro.activity.OrganizationActivity;
import com.jaldelio.zendatro.model.Organization;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrganizationListAdapter extends BaseAdapter {
	
	List<Organization> items = null;
	/**
	 * A copy taken at construction; filter always rebuilds from it, so entries added to the
	 * caller's list later vanish on the next filter.
	 */
	ArrayList<Organization> allItems;
	LayoutInflater inflater;
	Context context;
	String query;
	/**
	 * Holds the split numbers for the dialog now being shown; the dialog's click listener reads
	 * this field by index.
	 */
	String[] dialNumbers;
 
	public OrganizationListAdapter(Context context, List<Organization> items, String query) {
		this.context = context;
		this.items = items;
		this.allItems = new ArrayList<Organization>();
		this.allItems.addAll(items);
		this.query = query;
	}

	public void filter(String query) {
		// The query, titles and addresses are all lowercased with the default locale, which makes
		// the match case-insensitive.
		query = query.toLowerCase(Locale.getDefault());
		// This clears the list owned by the caller, because items is the same reference passed to
		// the constructor.
		items.clear();
		if (query.length() == 0) {
			// An empty query restores every organization in its original order.
			items.addAll(allItems);
		} else {
			for (Organization org : allItems) {
				// Keeps an organization if the query is a substring of its title or its address.
				// For example, "bank" keeps both "City Bank" and an office at "Bank Road".
				if ((query.length() != 0
						&& org.getTitle().toLowerCase(Locale.getDefault()).contains(query))
						|| (query.length() != 0
								&& org.getAddress().toLowerCase(
										Locale.getDefault()).contains(query))) {
					items.add(org);
				}
			}
		}
		// Tells the attached list to redraw from the refilled items.
		notifyDataSetChanged();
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
			view = inflater.inflate(R.layout.organization_listview_item, parent, false);
			OrganizationViewHolder organizationViewHolder = new OrganizationViewHolder();
			organizationViewHolder.titleView = (TextView) view.findViewById(R.id.title);
			organizationViewHolder.titleEnView = (TextView) view.findViewById(R.id.titleEn);
			organizationViewHolder.phoneView = (TextView) view.findViewById(R.id.phone);
			organizationViewHolder.faxView = (TextView) view.findViewById(R.id.fax);
			organizationViewHolder.addressView = (TextView) view.findViewById(R.id.address);
			view.setTag(organizationViewHolder);
		}
		
		OrganizationViewHolder holder = (OrganizationViewHolder) view.getTag();
		holder.titleView.setText(items.get(position).getTitle());
		holder.titleEnView.setText(items.get(position).getTitleEn());
		// If any setter here throws, the views after it keep the text from the row's previous use.
		try{
			holder.phoneView.setText(items.get(position).getPhone());
			holder.faxView.setText(items.get(position).getFax());
			holder.addressView.setText(items.get(position).getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.phoneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Dialling uses getPhoneEn, not the displayed phone; a value with no comma is
				// passed straight to ACTION_DIAL, which opens the dialer without placing the call.
				if(!items.get(position).getPhoneEn().contains(",")){
					Intent intent = new Intent(Intent.ACTION_DIAL);
				    intent.setData(Uri.parse("tel:" + items.get(position).getPhoneEn()));
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(intent);	
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					dialNumbers = new String[0];
					// For example, "111,222" gives two entries. They are used exactly as split, so
					// any space after a comma stays in the dialled URI.
					dialNumbers = items.get(position).getPhoneEn().split(",");
					builder.setTitle(context.getResources().getString(R.string.dial_a_number))
						   .setItems(dialNumbers, 
								new DialogInterface.OnClickListener() {
		               			public void onClick(DialogInterface dialog, int which) {
		               				Intent intent = new Intent(Intent.ACTION_DIAL);
		               			    // which is the index of the tapped dialog entry, so it selects
		               			    // the matching element of dialNumbers.
		               			    intent.setData(Uri.parse("tel:" + dialNumbers[which]));
		               			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		               			    context.startActivity(intent);	
		           			}
		    		});
					builder.create().show();
				}
				
			}
		});
		
		holder.addressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The value of getLatLng is appended unencoded as the map query.
				Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q="+items.get(position).getLatLng()));
				context.startActivity(navigationIntent);
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrganizationActivity.class);
		        // NEW_TASK is needed because the start goes through the application context.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra("id", items.get(position).getId());
				context.getApplicationContext().startActivity(intent);					
				((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		return view;
	}
 
	/**
	 * Caches the five text views so each is looked up once per inflated row.
	 */
	static class OrganizationViewHolder {
		public TextView titleView, titleEnView, phoneView, faxView, addressView;
	}
	
}
