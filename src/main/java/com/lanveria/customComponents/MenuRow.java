/*
 * Describes one menu row as plain fields and inflates its view only when getOneMenuRow is called.
 * The static init method works out the row size, paddings and text sizes from GfxUtils screen
 * dimensions and builds the shared row backgrounds. It has to run before any getOneMenuRow call,
 * since that method reads those static bitmaps and sizes. The row's flags pick its background, and
 * its tag decides how the left text and right icon are set up.
 */
package com.lanveria.customComponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.GfxUtils;
import com.lanveria.R;

import java.lang.reflect.Method;

/**
 * This class is an all-in-one object that represents one menu row, either main, title, normal,
 * selected menu row. Its bitmap, icons and text are stored in here so that the views are created only
 * when necessary, i.e. when return value of {@link #getOneMenuRow(LayoutInflater, Resources) getOneMenuRow()} method is used.
 *
 * All the settings necessary to render the menu row text and right icon are done here, using public
 * fields.
 *
 */
public class MenuRow {
    public static final String LOG_TAG = "MenuRow";

    /**
     * The screen height is split into this many rows to get the row height.
     */
    public static final int MENU_ROWS_PER_SCREEN = 11;
    public static int menuRowWidth;
    public static int menuRowHeight;
    public static int leftPadding;
    public static int rightPaddingSmaller;
    public static int rightPaddingLarger;
    public static int leftTextSize;
    public static int rightTextSize;

    /**
     * Becomes the inflated view's tag, and is matched below to choose how the right icon is drawn.
     */
    public String tag = "";

    public String leftText = "";
    public String rightText = "";
    public int rightImageResId = 0;
    /**
     * Colour used to tint the textColor icon and to paint the font and shortcut glyphs.
     */
    public int rightImageColor = 0;
    public boolean isTitleRow = false;
    public boolean isMainMenu = false;
    public boolean isSelected = false;
    public Typeface typeface = null;

    /**
     * Shared by all rows, so each background is built once in init rather than once for each row.
     */
    public static Bitmap menuReleasedRowBitmap;
    public static Bitmap menuPressedRowBitmap;
    public static Bitmap mainMenuRowBitmap;
    public static Bitmap titleRowEmptyBitmap;

    @SuppressWarnings("SuspiciousNameCombination")
    public static void init(Resources res) {
        menuRowWidth = GfxUtils.screenWidth - 2 * res.getDimensionPixelSize(R.dimen.menu_horizontal_margin);
        // For example, with a 1920 px screen height the row is 174 px, leftPadding 29,
        // rightPaddingSmaller 43, rightPaddingLarger 87, leftTextSize 69 and rightTextSize 116.
        menuRowHeight = GfxUtils.screenHeight / MENU_ROWS_PER_SCREEN;
        leftPadding = menuRowHeight / 6;
        rightPaddingSmaller = menuRowHeight / 4;
        rightPaddingLarger = menuRowHeight / 2;
        leftTextSize = menuRowHeight * 2/5;
        rightTextSize = menuRowHeight * 2/3;

        mainMenuRowBitmap = GfxUtils.mergeRowBitmaps(res, menuRowWidth, menuRowHeight,
                R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_4);
        menuReleasedRowBitmap = GfxUtils.mergeRowBitmaps(res, menuRowWidth, menuRowHeight,
                R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3);
        menuPressedRowBitmap = GfxUtils.mergeRowBitmaps(res, menuRowWidth, menuRowHeight,
                R.drawable.tab_selected_1, R.drawable.tab_selected_2, R.drawable.tab_selected_3);
        // Title rows get a transparent bitmap of the normal row size, so they still take up a full
        // row.
        titleRowEmptyBitmap = Bitmap.createBitmap(menuRowWidth, menuRowHeight, Bitmap.Config.ARGB_8888);
        titleRowEmptyBitmap.eraseColor(Color.TRANSPARENT);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(Resources res, View v, Bitmap bitmap) {
        // setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            v.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
        else
            v.setBackground(new BitmapDrawable(res, bitmap));
    }


    public View getOneMenuRow(LayoutInflater inflater, Resources res) {
        View oneRow = inflater.inflate(R.layout.layout_one_menu_row, null, false);
        oneRow.setTag(tag);


        // preuzimanje bitmape
        Bitmap bitmap;
        // The flags are checked in this order, so a row that is both main and selected gets the
        // main background.
        if (isMainMenu)
            bitmap = mainMenuRowBitmap;
        else if (isSelected)
            bitmap = menuPressedRowBitmap;
        else if (isTitleRow)
            bitmap = titleRowEmptyBitmap;
        else
            bitmap = menuReleasedRowBitmap;

        // postavljenje velicine na prethodno izracunatu
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // Sizing the row from its bitmap keeps every row exactly menuRowWidth by menuRowHeight.
        oneRow.setLayoutParams(rowParams);

        // postavljenje bitmape za pozadinu
        setBackground(res, oneRow, bitmap);

        // left text field; editable only for shortcut rows
        EditText rowEt = (EditText) oneRow.findViewById(R.id.one_row_left_text);
        // Shortcut rows can be focused and edited, but the soft keyboard is kept from opening when
        // they get focus.
        if(tag.startsWith("shortcuts-")) {
            rowEt.setEnabled(true);
            rowEt.setClickable(true);
            rowEt.setLongClickable(true);

            // below API 21 the soft keyboard is suppressed through reflection
            if (Build.VERSION.SDK_INT >= 21) {
                rowEt.setShowSoftInputOnFocus(false);
            } else {
                try {
                    // If this call fails, the exception is swallowed and the keyboard behaviour is
                    // left as it was.
                    Method method = EditText.class.getMethod("setShowSoftInputOnFocus" , boolean.class);
                    method.setAccessible(true);
                    method.invoke(rowEt, false);
                } catch(Exception e) {
                }
            }
        } else
            rowEt.setEnabled(false);

        rowEt.setText(leftText);
        rowEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        rowEt.setTextColor(Color.WHITE);
        rowEt.setPadding(leftPadding, rowEt.getPaddingTop(), rowEt.getPaddingRight(), rowEt.getPaddingBottom());

        ImageView rowIv = (ImageView) oneRow.findViewById(R.id.one_row_right_image);
        // Tags are checked in order: exact names first, then prefixes, so "font" does not fall
        // into "font-" and "shortcuts-" rows are caught by the "shortcuts" check.
        if ("background".equalsIgnoreCase(tag)) {
            rowIv.setImageBitmap(GfxUtils.getMaskedBitmap(res, rightImageResId, R.drawable.icon_mask, PorterDuff.Mode.DST_IN));
        } else if ("buttonStyle".equalsIgnoreCase(tag)) {
            rowIv.setBackgroundResource(R.drawable.icon_empty);
            rowIv.setImageResource(rightImageResId);
        } else if ("textColor".equalsIgnoreCase(tag)) {
            rowIv.setImageResource(R.drawable.icon_mask);
            rowIv.setColorFilter(rightImageColor, PorterDuff.Mode.SRC_IN);
        } else if("font".equalsIgnoreCase(tag)) {
            rowIv.setBackgroundResource(R.drawable.icon_empty);
            // Draws a square glyph "A" in the row's typeface; with a 174 px row the text is 87 px,
            // centred at x 87 with its baseline at 116.
            Bitmap iconBitmap = Bitmap.createBitmap(menuRowHeight, menuRowHeight, Bitmap.Config.ARGB_8888);
            Paint iconPaint = new Paint();
            iconPaint.setTextAlign(Paint.Align.CENTER);
            iconPaint.setAntiAlias(true);
            iconPaint.setColor(rightImageColor);
            iconPaint.setTextSize(menuRowHeight/2);
            iconPaint.setTypeface(typeface);
            Canvas canvas = new Canvas(iconBitmap);
            canvas.drawText("A", menuRowHeight/2, menuRowHeight*2/3, iconPaint);
            rowIv.setImageBitmap(iconBitmap);
        } else if(tag.startsWith("shortcuts")) {
            // Same glyph drawing as for font, but with rightText in the default typeface.
            rowIv.setBackgroundResource(R.drawable.icon_empty);
            Bitmap iconBitmap = Bitmap.createBitmap(menuRowHeight, menuRowHeight, Bitmap.Config.ARGB_8888);
            Paint iconPaint = new Paint();
            iconPaint.setTextAlign(Paint.Align.CENTER);
            iconPaint.setAntiAlias(true);
            iconPaint.setColor(rightImageColor);
            iconPaint.setTextSize(menuRowHeight/2);
            Canvas canvas = new Canvas(iconBitmap);
            canvas.drawText(rightText, menuRowHeight/2, menuRowHeight*2/3, iconPaint);
            rowIv.setImageBitmap(iconBitmap);
        } else if(tag.startsWith("font-")) {
            // Rows for single fonts show their name in that font and hide the icon, which keeps
            // its space because it is INVISIBLE.
            rowEt.setTypeface(typeface);
            rowIv.setVisibility(View.INVISIBLE);
        } else
            rowIv.setImageResource(rightImageResId);


        // The cast needs the icon's parent in the row layout to be a RelativeLayout.
        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) rowIv.getLayoutParams();
        // The icon is a square of row height, and main menu rows get the larger right margin.
        ivParams.width = menuRowHeight;
        ivParams.height = menuRowHeight;
        int rightPadding = rightPaddingSmaller;
        if (isMainMenu)
            rightPadding = rightPaddingLarger;
        ivParams.setMargins(0, 0, rightPadding, 0);
        rowIv.setLayoutParams(ivParams);

        return oneRow;
    }


}
