/*
 * Robolectric tests of the settings screen. Each test starts MainActivity, lets the main looper
 * run for a while, and dismisses the first tutorial dialog. It then opens a submenu by clicking a
 * main-menu row by its tag and picks an option. Each test checks the stored choice, the shared
 * Customization, and the keyboard preview. Helpers reach menu rows through the menu_container
 * view, which is either a RecyclerView or a ScrollView around the row list. Other tests cover the
 * loading screen, the tutorial dialogs, back and done navigation, rows of ads, and editing
 * shortcuts with the preview keys.
 */
package com.lanveria;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.lanveria.adapters.BackgroundsAdapter;
import com.lanveria.customComponents.MenuRow;
import com.lanveria.customComponents.MenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that Customization reads, so values written here are seen after
     * fillCustomization.
     */
    SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    Customization customization = Customization.getInstance(app);

    @Before
    public void freshSettings() {
        // The singleton outlives each test, so it is refilled from this test's preferences.
        customization.fillCustomization(app);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static void idle() {
        // Runs two seconds of posted work on the main thread, such as delayed posts and menu
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A tutorial dialog is shown on start and would otherwise cover the menu.
        ShadowDialog.getLatestDialog().dismiss();
        return activity;
    }

    static ViewGroup items(MenuView menu) {
        View container = menu.findViewById(R.id.menu_container);
        // Grid menus put their rows directly in a RecyclerView. List menus put them in the
        // ScrollView's only child.
        return container instanceof RecyclerView ? (ViewGroup) container : (ViewGroup) ((ViewGroup) container).getChildAt(0);
    }

    static View row(MenuView menu, String tag) {
        return items(menu).findViewWithTag(tag);
    }

    static String label(View row) {
        return ((TextView) row.findViewById(R.id.one_row_left_text)).getText().toString();
    }

    static MenuView open(MainActivity activity, String tag) {
        row(activity.mainMenu, tag).performClick();
        idle();
        return activity.currentSubmenu;
    }

    static TextView previewKey(MainActivity activity, String label) {
        return CustomIMETest.key(activity.keyboardPreviewContainer, label);
    }

    @Test
    public void settingsScreenShowsLoadingThenTheMainMenuAndPreview() {
        // After create alone, the loading screen is visible. It is hidden once the activity has
        // started and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        View loading = controller.get().findViewById(R.id.loadingContainerR);
        assertEquals(View.VISIBLE, loading.getVisibility());

        MainActivity activity = controller.start().resume().visible().get();
        assertEquals(View.GONE, loading.getVisibility());
        // The banner stays hidden when no ads are loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.bannerR).getVisibility());

        // The main menu has seven rows in this order, each with an image on the right.
        String[] tags = {"language", "shortcuts", "background", "buttonStyle", "textColor", "font", "keySound"};
        ViewGroup rows = items(activity.mainMenu);
        assertEquals(7, rows.getChildCount());
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], rows.getChildAt(i).getTag());
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.one_row_right_image)).getDrawable());
        }
        assertEquals("Language", label(rows.getChildAt(0)));
        assertEquals("Text color", label(rows.getChildAt(4)));
        assertNotNull(previewKey(activity, "q"));

        // recreated from a submenu with saved state, as after a rotation or a process restore
        open(activity, "keySound");
        // Recreating the activity from a submenu must still give a full main menu and a preview. A
        // single back press then finishes the activity.
        activity = controller.recreate().get();
        idle();
        assertEquals(7, items(activity.mainMenu).getChildCount());
        assertNotNull(previewKey(activity, "q"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialDialogsFollowTheKeyboardsState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first dialog asks the user to enable the keyboard. Its button opens the system's
        // input method settings.
        Dialog enable = ShadowDialog.getLatestDialog();
        String enableText = ((TextView) enable.findViewById(R.id.tutorial_text)).getText().toString();
        assertTrue(enableText.startsWith(app.getString(R.string.tutorial_text_a_1_of_2)));
        enable.findViewById(R.id.tutorial_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());

        // Our keyboard is enabled while another one is the default. The broadcast makes the
        // activity swap to the dialog that asks the user to select it.
        InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), CustomIME.class.getName(), "ours", null);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(ours));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other.keyboard/.Ime");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        idle();
        Dialog select = ShadowDialog.getLatestDialog();
        assertFalse(enable.isShowing());
        String selectText = ((TextView) select.findViewById(R.id.tutorial_text)).getText().toString();
        assertTrue(selectText.startsWith(app.getString(R.string.tutorial_text_b_1_of_2)));
        // The select dialog's button is clicked first, then its close button, which hides the
        // dialog.
        select.findViewById(R.id.tutorial_button).performClick();
        select.findViewById(R.id.tutorial_close_btn).performClick();
        assertFalse(select.isShowing());

        // Returning from settings with our keyboard as the default opens no further dialog, so the
        // latest dialog is still the select one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(select, ShadowDialog.getLatestDialog());
    }

    @Test
    public void doneAndBackReturnToTheRebuiltMainMenuThenBackLeaves() {
        MainActivity activity = start();
        MenuView oldMainMenu = activity.mainMenu;
        open(activity, "keySound");
        // While a submenu is open the title row is in place. After done, it sits one row height
        // above, out of view.
        assertEquals(0f, activity.menuTitleRowView.getTranslationY(), 0);

        activity.menuTitleRowView.performClick();
        idle();
        assertTrue(MainActivity.isMainMenuActive);
        // Going back to the main menu builds a new main menu view.
        assertTrue(activity.mainMenu != oldMainMenu);
        assertEquals(0f, activity.mainMenu.getTranslationX(), 0);
        assertEquals(-MenuRow.menuRowHeight, activity.menuTitleRowView.getTranslationY(), 0);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static boolean isMarked(View row) {
        // A row is marked when its background bitmap is the shared pressed-row bitmap.
        return ((BitmapDrawable) row.getBackground()).getBitmap() == MenuRow.menuPressedRowBitmap;
    }

    @Test
    public void languagePickChangesTheWordsAndThePreviewLetters() {
        MainActivity activity = start();
        MenuView menu = open(activity, "language");
        // Two languages, English marked as the default.
        assertEquals(2, items(menu).getChildCount());
        assertEquals("Deutsch", label(row(menu, "language-de")));
        assertTrue(isMarked(row(menu, "language-en")));

        row(menu, "language-de").performClick();
        assertEquals("de", prefs.getString(app.getString(R.string._key_SelectedLanguageCode_), null));
        // The title and the preview switch to German words and letters at once.
        assertEquals("Sprache", activity.titleTv.getText().toString());
        assertNotNull(previewKey(activity, "\u00fc"));
        View preview = activity.keyboardPreviewContainer.getChildAt(0);

        // Picking the language that is already selected leaves the preview view in place.
        row(menu, "language-de").performClick();
        assertSame(preview, activity.keyboardPreviewContainer.getChildAt(0));

        activity.menuTitleRowView.performClick();
        idle();
        // The rebuilt main menu uses the new language's words.
        assertEquals("Tastenton", label(row(activity.mainMenu, "keySound")));
    }

    @Test
    public void shortcutTypedWithThePreviewKeyboardIsKept() {
        MainActivity activity = start();
        MenuView menu = open(activity, "shortcuts");
        // Ten shortcut rows, one per digit, 0 included.
        assertEquals(10, items(menu).getChildCount());
        assertNotNull(row(menu, "shortcuts-0"));

        EditText first = (EditText) row(menu, "shortcuts-1").findViewById(R.id.one_row_left_text);
        // Once the field has focus, the preview keys type into it and the system keyboard stays
        // hidden.
        first.requestFocus();
        previewKey(activity, "h").performClick();
        previewKey(activity, "i").performClick();
        assertEquals("hi", first.getText().toString());
        assertFalse(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        activity.menuTitleRowView.performClick();
        idle();
        // After the submenu closes, preview keys no longer reach the field.
        previewKey(activity, "x").performClick();
        assertEquals("hi", first.getText().toString());

        // After a refill from the preferences and a fresh start, the stored shortcut is shown
        // again.
        customization.fillCustomization(app);
        MainActivity restarted = start();
        EditText again = (EditText) row(open(restarted, "shortcuts"), "shortcuts-1").findViewById(R.id.one_row_left_text);
        assertEquals("hi", again.getText().toString());
    }

    @Test
    public void backgroundPickBringsItsOwnButtonStyleAndTextColor() {
        // An explicit key template is stored first, so the later check shows that picking a
        // background replaces it with the background's own.
        prefs.edit().putInt(app.getString(R.string._key_SelectedKeyTemplateNumber_), 3).commit();
        customization.fillCustomization(app);
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) open(activity, "background").findViewById(R.id.menu_container);
        // Six rows in the background list. The first row marks background 1.
        assertEquals(6, grid.getAdapter().getItemCount());
        View firstRow = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.item_1).findViewById(R.id.selection_image).getVisibility());
        View adRow = grid.findViewHolderForAdapterPosition(2).itemView;
        // Without ads, an ad row is hidden and takes no height.
        assertEquals(View.GONE, adRow.getVisibility());
        assertEquals(0, adRow.getLayoutParams().height);

        // a row hidden at 5, where one ad is not enough, shows the ad at full size when bound at 2,
        // however often
        View mustView = new View(app);
        // A single ad whose view the adapter must include.
        activity.nativeAds = new ArrayList<>(Collections.singletonList(new CMSAd() {
            @Override
            public View mustIncludeView(Activity host) {
                return mustView;
            }
        }));
        BackgroundsAdapter adapter = (BackgroundsAdapter) grid.getAdapter();
        int adRowHeight = adapter.createViewHolder(grid, adapter.getItemViewType(2)).itemView.getLayoutParams().height;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(5));
        // One holder is bound twice at 5 and then twice at 2. At 2 it must show at full ad-row
        // height with exactly one view in its ad container.
        for (int position : new int[]{5, 5, 2, 2})
            adapter.bindViewHolder(holder, position);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        assertEquals(adRowHeight, holder.itemView.getLayoutParams().height);
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.mustIncludeViewContainer1R)).getChildCount());

        firstRow.findViewById(R.id.item_2).performClick();
        assertEquals(2, customization.selectedBackground);
        assertEquals(2, customization.selectedKeyTemplate);
        // Background 2 comes with template 2 and opaque black text. The mark moves from item 1 to
        // item 2, and the preview gets background_2.
        assertEquals(0xFF000000, customization.selectedTextColor);
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.item_2).findViewById(R.id.selection_image).getVisibility());
        assertEquals(View.INVISIBLE, firstRow.findViewById(R.id.item_1).findViewById(R.id.selection_image).getVisibility());
        View preview = activity.keyboardPreviewContainer.getChildAt(0);
        assertEquals(R.drawable.background_2, shadowOf(preview.getBackground()).getCreatedFromResId());
    }

    @Test
    public void buttonStylePickStylesThePreviewKeys() {
        MainActivity activity = start();
        MenuView menu = open(activity, "buttonStyle");
        // Three button styles, the first marked.
        assertEquals(3, items(menu).getChildCount());
        assertTrue(isMarked(row(menu, "buttonStyle-1")));

        row(menu, "buttonStyle-3").performClick();
        assertEquals(3, customization.selectedKeyTemplate);
        // The preview keys are redrawn with the picked key drawable.
        assertEquals(R.drawable.key_3, shadowOf(previewKey(activity, "q").getBackground()).getCreatedFromResId());
    }

    @Test
    public void textColorPickColorsThePreviewAndTheMainMenuIcons() {
        // background 2 comes with black text; white, the colour int -1, must still be taken
        prefs.edit().putInt(app.getString(R.string._key_SelectedBackgroundNumber_), 2).commit();
        customization.fillCustomization(app);
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) open(activity, "textColor").findViewById(R.id.menu_container);
        int[] colors = Customization.getTextColors(app);
        assertEquals(colors.length, grid.getAdapter().getItemCount());
        // Background 2's black is at position 1, so that swatch is marked.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selection_image).getVisibility());

        // The swatch at position 0 is white. The pick must be stored and shown on the preview
        // keys.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.WHITE, customization.selectedTextColor);
        assertEquals(Color.WHITE, previewKey(activity, "q").getCurrentTextColor());

        activity.menuTitleRowView.performClick();
        idle();
        ImageView colorIcon = (ImageView) row(activity.mainMenu, "textColor").findViewById(R.id.one_row_right_image);
        // The main menu's colour icon is tinted with the new colour through SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), colorIcon.getColorFilter());
    }

    @Test
    public void fontPickWritesThePreviewKeysInThatTypeface() {
        MainActivity activity = start();
        MenuView menu = open(activity, "font");
        // One row per font from getAllFonts, the first marked by default.
        assertEquals(customization.allFontsInfo.length, items(menu).getChildCount());
        assertTrue(isMarked(row(menu, "font-0")));

        row(menu, "font-2").performClick();
        assertEquals(2, customization.selectedTypefaceIndex);
        Typeface rowTypeface = ((TextView) row(menu, "font-2").findViewById(R.id.one_row_left_text)).getTypeface();
        // The preview keys use the same typeface the font row shows for its own name.
        assertEquals(rowTypeface, previewKey(activity, "q").getTypeface());
    }

    @Test
    public void keySoundPickStoresItAndPlaysItsClip() {
        MainActivity activity = start();
        MenuView menu = open(activity, "keySound");
        // Three sounds, sound1 marked by default. Picking sound2 stores it and plays it through
        // the activity's player.
        assertEquals(3, items(menu).getChildCount());
        assertTrue(isMarked(row(menu, "keySound-sound1")));

        row(menu, "keySound-sound2").performClick();
        assertEquals("sound2", customization.selectedSoundName);
        assertTrue(activity.mediaPlayer.isPlaying());
    }
}
