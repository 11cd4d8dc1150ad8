/*
 * Sets a ListView's layout height to the sum of its padding, each row's measured height and the
 * dividers between the rows, so the list is tall enough to show all rows at once.
 */
package com.jaldelio.zendatro.network;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListViewUtils, utility class for working with listview
 */
public class ListViewUtils {

    /**
     * Set ListView height based on the amount of items it has
     * @param listView ListView
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        // Starts from the vertical padding; each row's height is added to it.
        int height = listView.getPaddingTop() + listView.getPaddingBottom();

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);

            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
            }

            // A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural height.
            listItem.measure(0, 0);
            height += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers, and Math.max keeps an empty list from subtracting one. For
        // example, 3 rows of 50 with 10 padding and 2-pixel dividers give 10 + 150 + 4 = 164.
        params.height = height + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }
}
