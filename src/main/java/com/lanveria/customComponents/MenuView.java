package com.lanveria.customComponents;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A menu screen: the main menu or a submenu. Its scrolling view carries the id menu_container.
 */
public class MenuView extends FrameLayout {

    // the list's scroll offset, restored when the submenu opens again
    public int scrollPos = 0;

    public MenuView(Context context) {
        super(context);
    }
}
