/*
 * Shows the app's background images as a grid of four-column rows, with native ad rows at list
 * positions 2 and 5. The constructor finds the background drawables and reads the current
 * selection from Customization. Binding maps each grid position to a row of backgrounds and marks
 * the selected cell. A click hides the old marker, shows the new one and passes the cell's
 * "background-N" tag to MainActivity.instance.processClick. Ad rows show entries from
 * MainActivity.instance.nativeAds, or collapse to zero height when there is no ad for them.
 */
package com.lanveria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.Customization;
import com.lanveria.MainActivity;
import com.lanveria.R;
import com.lanveria.customComponents.AutoResizeTextView;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BackgroundsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final int NUM_OF_COLUMNS = 4;

    public static final String LOG_TAG = "BackgroundsAdapter";

    /**
     * Drawable ids of background_1_icon, background_2_icon and so on, in number order; index k
     * holds background k+1.
     */
    int[] bgRes;
    Context context;
    /**
     * Layout params of an ad row as first inflated, saved the first time a row is collapsed so a
     * later bind can restore its size.
     */
    ViewGroup.LayoutParams layoutParams;

    /**
     * Cell whose selection marker is showing, so the next click can hide it; it may hold a
     * recycled view.
     */
    public View clickedView;
    View.OnClickListener clickListener;
    /**
     * Zero-based index into bgRes of the selected background; Customization.selectedBackground is
     * one-based.
     */
    public int selectedItem;

    public static final int VIEW_TYPE_ITEMS = 1;
    public static final int VIEW_TYPE_NATIVE_AD = 2;

    public BackgroundsAdapter(Context context) {
        this.context = context;
        fillBgRes(context);
        Customization cust = Customization.getInstance(context);
        selectedItem = cust.selectedBackground-1;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBgClick(v);
            } };
    }

    private void doBgClick(View v) {
        // The old marker is hidden before the new cell is recorded, so at most one marker shows
        // among the cells this adapter has touched.
        if(clickedView!=null) {
            if(clickedView.findViewById(R.id.selection_image)!=null)
                clickedView.findViewById(R.id.selection_image).setVisibility(View.INVISIBLE);
        }
        clickedView = v;
        clickedView.findViewById(R.id.selection_image).setVisibility(View.VISIBLE);
        MainActivity.instance.processClick((String) v.getTag());

        // The selection is read back after processClick, so rows bound later mark whatever value
        // the click left in Customization.
        Customization cust = Customization.getInstance(context);
        selectedItem = cust.selectedBackground-1;
    }

    @Override
    public int getItemViewType(int position) {
            if(position == 2 || position == 5)
            return VIEW_TYPE_NATIVE_AD;
        return VIEW_TYPE_ITEMS;
    }

    /**
     * Turns a list position into a row of backgrounds by skipping the ad rows before it. For
     * example, position 4 has one ad row (2) before it and becomes row 3, while position 6 becomes
     * row 4.
     */
    private int getRealPosition(int position) {
        int realPos = position;
        if(position >= 2)
            realPos--;
        if(position >= 5)
            realPos--;
        return realPos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_NATIVE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_ads, parent, false);
            holder = new ViewHolderNativeAd(v);
        } else {
           // All four cells share one listener; the tag set at bind time tells them apart.
           View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_menu_row, parent, false);
            v.findViewById(R.id.item_1).setOnClickListener(clickListener);
            v.findViewById(R.id.item_2).setOnClickListener(clickListener);
            v.findViewById(R.id.item_3).setOnClickListener(clickListener);
            v.findViewById(R.id.item_4).setOnClickListener(clickListener);
            holder = new ViewHolderItemsRow(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if(holder instanceof ViewHolderItemsRow) {
            ViewHolderItemsRow rowHolder = (ViewHolderItemsRow)holder;
            // One-based number of the first background in this row; position 4 gives row 3, so
            // 3*4+1 = 13, and the row shows backgrounds 13 to 16.
            int positionTag = getRealPosition(position)*NUM_OF_COLUMNS + 1;
            for(int i = 0; i < NUM_OF_COLUMNS; i++) {

                rowHolder.bgItem[i].setTag("background-"+positionTag);
                rowHolder.bgIcon[i].setImageResource(bgRes[positionTag - 1]);
                // Rebinding a row that holds the selection also moves clickedView to that cell, so
                // the marker it shows can be hidden on the next click.
                if(positionTag-1 == selectedItem) {
                    rowHolder.selectionImage[i].setVisibility(View.VISIBLE);
                    clickedView = rowHolder.bgItem[i];
                } else
                    rowHolder.selectionImage[i].setVisibility(View.INVISIBLE);


                positionTag++;
            }
        } else {
            ViewHolderNativeAd nativeAdHolder = (ViewHolderNativeAd) holder;

            // Position 2 takes the first ad and position 5 takes the second; if only one ad is
            // loaded, position 5 gets none and is collapsed.
            if(MainActivity.instance.nativeAds != null && MainActivity.instance.nativeAds.size() > 0) {

                CMSAd nativeAd = null;
                if(position == 2)
                    nativeAd = MainActivity.instance.nativeAds.get(0);
                else
                if(position == 5 && MainActivity.instance.nativeAds.size() > 1)
                    nativeAd = MainActivity.instance.nativeAds.get(1);

                if (nativeAd != null) {
                    try {
                        // A failed image load is logged and the row still gets its title and
                        // button text.
                        ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), nativeAdHolder.iconI);
                    } catch (Exception ex) {
                        Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slike!");
                    }

                    nativeAdHolder.adTitle.setText(nativeAd.getName());
                    nativeAdHolder.buttonAd.setText(nativeAd.getCallToAction());

                    // interakcija sa nativni oglasom
                    nativeAd.registerViewForInteraction(MainActivity.instance, nativeAdHolder.nativeAdView);

                    // A rebound row may still hold the view of its last ad.
                    nativeAdHolder.mustIncludeViewContainer.removeAllViews();
                    View mustView = nativeAd.mustIncludeView(MainActivity.instance);
                    if (mustView != null)
                        nativeAdHolder.mustIncludeViewContainer.addView(mustView);

                    // A row hidden at an earlier bind gets back the inflated size, kept from the first hide.
                    if (layoutParams != null)
                        nativeAdHolder.nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(layoutParams));
                    nativeAdHolder.nativeAdView.setVisibility(View.VISIBLE);

                } else {
                    // Only the first collapse saves the params, so later collapses cannot
                    // overwrite them with the zero-height params set below.
                    if (layoutParams == null)
                        layoutParams = nativeAdHolder.nativeAdView.getLayoutParams();
                    nativeAdHolder.nativeAdView.setVisibility(View.GONE);
                    // GONE alone is not relied on here: the row is also given zero height.
                    nativeAdHolder.nativeAdView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }
            } else {
                if (layoutParams == null)
                    layoutParams = nativeAdHolder.nativeAdView.getLayoutParams();
                nativeAdHolder.nativeAdView.setVisibility(View.GONE);
                nativeAdHolder.nativeAdView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

            }
        }
    }

    @Override
    public int getItemCount() {
        // rows of backgrounds plus the native ad rows among them: position 2 follows two rows of
        // backgrounds and position 5 follows four
        int rows = bgRes.length/NUM_OF_COLUMNS;
        // Partial rows are not counted, so backgrounds after the last full row of four are not
        // listed. For example, 16 backgrounds give 4 rows plus 2 ads, 6 items; 9 give 2 rows plus
        // 1 ad, 3 items.
        return rows + Math.min(2, rows/2);
    }

    /**
     * Probes names upward from background_1_icon until getIdentifier returns 0, then stores the
     * ids of every name before the first gap. For example, if icons 1 to 9 exist, the loop stops
     * at i = 10 and bgRes gets 9 entries.
     */
    private void fillBgRes(Context context) {
        int i=0;
        int res;
        do {
            i++;
            res = context.getResources().getIdentifier("background_"+i+"_icon", "drawable", context.getPackageName());
        } while(res>0);

        if(i!=0) i--;
        bgRes = new int[i];
        for(int j=0; j<i; j++)
            bgRes[j] = context.getResources().getIdentifier("background_"+(j+1)+"_icon", "drawable", context.getPackageName());
    }

    /**
     * Holds the frame, icon and marker of each of the four cells, which are looked up by the fixed
     * ids item_1 to item_4; NUM_OF_COLUMNS has to stay 4 to match them.
     */
    public static class ViewHolderItemsRow extends RecyclerView.ViewHolder {
        public FrameLayout[] bgItem = new FrameLayout[NUM_OF_COLUMNS];
        public ImageView[] bgIcon = new ImageView[NUM_OF_COLUMNS];
        public ImageView[] selectionImage = new ImageView[NUM_OF_COLUMNS];

        public ViewHolderItemsRow(View v) {
            super(v);
            bgItem[0] = (FrameLayout)v.findViewById(R.id.item_1);
            bgIcon[0] = (ImageView)v.findViewById(R.id.item_1).findViewById(R.id.bg_icon);
            selectionImage[0] = (ImageView)v.findViewById(R.id.item_1).findViewById(R.id.selection_image);

            bgItem[1] = (FrameLayout)v.findViewById(R.id.item_2);
            bgIcon[1] = (ImageView)v.findViewById(R.id.item_2).findViewById(R.id.bg_icon);
            selectionImage[1] = (ImageView)v.findViewById(R.id.item_2).findViewById(R.id.selection_image);

            bgItem[2] = (FrameLayout)v.findViewById(R.id.item_3);
            bgIcon[2] = (ImageView)v.findViewById(R.id.item_3).findViewById(R.id.bg_icon);
            selectionImage[2] = (ImageView)v.findViewById(R.id.item_3).findViewById(R.id.selection_image);

            bgItem[3] = (FrameLayout)v.findViewById(R.id.item_4);
            bgIcon[3] = (ImageView)v.findViewById(R.id.item_4).findViewById(R.id.bg_icon);
            selectionImage[3] = (ImageView)v.findViewById(R.id.item_4).findViewById(R.id.selection_image);

        }
    }

    /**
     * Keeps the views of one ad row; nativeAdView is the whole row, which is the view collapsed or
     * shown.
     */
    public static class ViewHolderNativeAd extends RecyclerView.ViewHolder {
        public View nativeAdView;
        public ImageView iconI;
        public AutoResizeTextView adTitle;
        public AutoResizeTextView buttonAd;
        public RelativeLayout mustIncludeViewContainer;

        public ViewHolderNativeAd(View v) {
            super(v);
            nativeAdView = v;
            iconI = (ImageView)v.findViewById(R.id.nativeAdI);
            adTitle = (AutoResizeTextView)v.findViewById(R.id.nativeTitleT);
            buttonAd = (AutoResizeTextView)v.findViewById(R.id.nativeGetT);
            mustIncludeViewContainer = (RelativeLayout)v.findViewById(R.id.mustIncludeViewContainer1R);
        }
    }
}
