/*
 * Builds the pages of a media pager from the "gallery" dashboard items, which are loaded once from
 * the database in the constructor. Position 0 becomes a PhotoTabFragment and position 1 a
 * VideoTabFragment, each given that item's id under "id". Tab titles come from the same items by
 * index.
 */
package com.jaldelio.zendatro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.fragment.PhotoTabFragment;
import com.jaldelio.zendatro.fragment.VideoTabFragment;
import com.jaldelio.zendatro.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
	
	List<ListItem> items = new ArrayList<ListItem>();
	
	Context context;
	
	public MediaPagerAdapter(Context context, FragmentManager fm){
		super(fm);
		this.context = context;
		// The items are read once, so later database changes need a new adapter.
		items = new DatabaseHelper(context).getDashboardItemsByPageType("gallery");
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			count = items.size();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Only positions 0 and 1 create a fragment; getItem returns null for any other position.
		switch (position) {
		case 0:
			fragment = new PhotoTabFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("id", items.get(position).getId());
			fragment.setArguments(bundle);
			break;
		case 1:
			fragment = new VideoTabFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("id", items.get(position).getId());
			fragment.setArguments(bundle2);
			break;
		}
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		// This uses the same index as getItem, so tab title i belongs to fragment i.
		return items.get(position).getTitle();
	}
	
}
