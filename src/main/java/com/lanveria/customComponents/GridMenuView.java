/*
 * Builds a submenu as a single RecyclerView filling the view. "background" in any letter case
 * gives the vertical list of background rows; any other type gives the colour grid.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanveria.R;
import com.lanveria.adapters.BackgroundsAdapter;
import com.lanveria.adapters.ColorsAdapter;

/**
 * A submenu of pictures: the backgrounds (rows of four, with ad rows) or the text colours (a grid).
 */
public class GridMenuView extends MenuView {

    public GridMenuView(Context context) {
        super(context);
    }

    public void populateMenu(Context context, String menuType) {
        RecyclerView recyclerView = new RecyclerView(context);
        // This id lets callers find the scrolling view the same way in every menu.
        recyclerView.setId(R.id.menu_container);

        if ("background".equalsIgnoreCase(menuType)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new BackgroundsAdapter(context));
        } else {
            // The colour grid uses the same number of columns as a background row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, BackgroundsAdapter.NUM_OF_COLUMNS));
            recyclerView.setAdapter(new ColorsAdapter(context));
        }

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
