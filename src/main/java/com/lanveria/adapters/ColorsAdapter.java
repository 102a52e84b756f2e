/*
 * Shows one swatch per colour from Customization.getTextColors in a RecyclerView and marks the one
 * that equals the current text colour. A single click listener is shared by all items. It reads
 * the position from the view's tag, moves the mark by refreshing the old and new items, and
 * reports the pick to MainActivity as a string.
 */
package com.lanveria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.Customization;
import com.lanveria.MainActivity;
import com.lanveria.R;

/**
 * One swatch per text colour, the current one marked. A tap hands "textColor-" and the colour int
 * on to MainActivity.
 */
public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ViewHolderColor> {

    int[] colors;
    /**
     * Stays 0 when no colour equals the saved one.
     */
    public int selectedItem;
    View.OnClickListener clickListener;

    public ColorsAdapter(Context context) {
        colors = Customization.getTextColors(context);
        int selectedColor = Customization.getInstance(context).selectedTextColor;
        // If the same colour appears more than once, the last match is marked.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor)
                selectedItem = i;
        }

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previousItem = selectedItem;
                // The tag is the adapter position set in onBindViewHolder.
                selectedItem = (int) v.getTag();
                // Both positions are rebound, so the old mark is hidden and the new one shown.
                notifyItemChanged(previousItem);
                notifyItemChanged(selectedItem);
                // The colour int goes into the string. White, whose int is -1, gives
                // "textColor--1".
                MainActivity.instance.processClick("textColor-" + colors[selectedItem]);
            }
        };
    }

    @Override
    public ViewHolderColor onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_item, parent, false);
        v.setOnClickListener(clickListener);
        return new ViewHolderColor(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderColor holder, int position) {
        // The tag is refreshed on every bind, so a recycled view reports its current position.
        holder.itemView.setTag(position);
        holder.swatch.setBackgroundColor(colors[position]);
        holder.selectionImage.setVisibility(position == selectedItem ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ViewHolderColor extends RecyclerView.ViewHolder {
        public View swatch;
        public View selectionImage;

        public ViewHolderColor(View v) {
            super(v);
            swatch = v.findViewById(R.id.bg_icon);
            selectionImage = v.findViewById(R.id.selection_image);
        }
    }
}
