/*
 * Settings screen for the custom keyboard. A main list of seven options slides aside to show one
 * submenu at a time. Each choice is saved to shared preferences, reloaded into the Customization
 * singleton and drawn at once in a live keyboard preview built from a CustomIME instance.
 * processClick is the hub: section tags such as "font" build the matching submenu lazily and
 * animate it in through goToSubmenu, while prefixed tags such as "font-2" store a choice, drop
 * menus whose rows depend on it and rebuild the preview. onBackPressed reverses that transition,
 * and on the main menu it passes exit handling to CMSMain, whose callbacks also place banners and
 * native ads and start the keyboard-state check behind the tutorial dialogs.
 */
package com.lanveria;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.adapters.BackgroundsAdapter;
import com.lanveria.adapters.ColorsAdapter;
import com.lanveria.customComponents.GridMenuView;
import com.lanveria.customComponents.ListMenuView;
import com.lanveria.customComponents.MenuRow;
import com.lanveria.customComponents.MenuView;
import com.lanveria.helpers.LoadingHelper;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity implements CMSMain.CMSMainInterface {

    public static final String LOG_TAG = "MainActivity";

    /**
     * Set to the activity in onCreate and never cleared here, so other code can reach the running
     * screen statically.
     */
    public static MainActivity instance;
    /**
     * True while the main list is the visible panel. processClick opens a submenu only when it is
     * true, and onBackPressed uses it to choose between closing a submenu and leaving the screen.
     * Being static, it keeps its value across instances of the activity.
     */
    public static boolean isMainMenuActive = false;

    public Handler handler;

    /**
     * A new receiver is made on each onStart and unregistered in onStop.
     */
    InputMethodChangeReceiver mReceiver;

    /**
     * Results of the last keyboard check: isEnabledKB is true when this package's input method is
     * enabled, and isDefaultKB when it is also the current default.
     */
    boolean isDefaultKB = false;
    boolean isEnabledKB = false;
    /**
     * The one tutorial dialog that may be on screen; each new check dismisses it before showing
     * another.
     */
    Dialog alertDialog;

    /**
     * Title row that slides down above each submenu; its tag "done" sends a click to
     * onBackPressed.
     */
    View menuTitleRowView;
    FrameLayout mainContainer;
    FrameLayout keyboardPreviewContainer;
    /**
     * Submenus are created lazily on first use and set to null when a preference change makes
     * their rows stale, so the next visit rebuilds them.
     */
    ListMenuView mainMenu, languageMenu, shortcutsMenu, buttonStyleMenu, fontMenu, keySoundMenu;
    GridMenuView backgroundMenu, textColorMenu;
    /**
     * Created directly in onCreate rather than by the system, with this activity as its context,
     * and used to build the preview view.
     */
    public CustomIME ime;
    TextView titleTv;
    /**
     * The submenu shown or animating in, or null once hideAllSubmenus has run.
     */
    MenuView currentSubmenu;
    MenuRow menuTitleRow;
    /**
     * Filled by prepareRowsForFontMenu and used there to build each row's typeface.
     */
    Fonts.FontInfo[] allFontsInfo;

    LoadingHelper mLoadingHelper;

    /**
     * Request code for the input method settings screen; onActivityResult rechecks the keyboard
     * only for this code.
     */
    private static final int ENABLE_KEYBOARD_REQUEST_CODE = 2000;
    /**
     * Dialog types, also stored as the tutorial button's tag so its click knows which action to
     * run.
     */
    private static final int DIALOG_ENABLE_KEYBOARD = 0;
    private static final int DIALOG_SELECT_KEYBOARD = 1;
    /**
     * Holds at most one player: playSound releases the previous one, and onDestroy releases the
     * last.
     */
    MediaPlayer mediaPlayer;

    boolean isProcessingClick;
    ImageLoader imageLoader;


    /**
     * The helpers are set up first. Building the main menu is also what looks up mainContainer, so
     * the title row can be added to that container afterwards. The preview, loading overlay, CMS
     * start and image loader follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;
        handler = new Handler();

        GfxUtils.init(this);
        MenuRow.init(getResources());

        isMainMenuActive = true;
        // Keeps the system soft keyboard hidden when this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Title row model: its right image is the done button, and its tag goes to processClick on
        // click.
        menuTitleRow = new MenuRow();
        menuTitleRow.isTitleRow = true;
        menuTitleRow.tag = "done";
        menuTitleRow.rightImageResId = R.drawable.done_btn;

        // Must run before the title row is added, because on the first call it is what assigns
        // mainContainer.
        recreateMainMenu();

        // recreateMainMenu() places the menu off-screen; show it by setting the view's X value
        mainMenu.setX(0);

        menuTitleRowView = menuTitleRow.getOneMenuRow(getLayoutInflater(), getResources());
        // Starts one row height above its place, out of view; goToSubmenu slides it down to 0 and
        // onBackPressed slides it back up.
        menuTitleRowView.setY(-MenuRow.menuRowHeight);

        menuTitleRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick((String) v.getTag());
            }
        });

        mainContainer.addView(menuTitleRowView);
        // Kept so each submenu can put its own title into the row.
        titleTv = (TextView) menuTitleRowView.findViewById(R.id.one_row_left_text);

        keyboardPreviewContainer = (FrameLayout) findViewById(R.id.keyboard_preview_container);

        //create CustomIME instance for the preview:
        ime = new CustomIME();
        // The preview instance needs a context before createInputView runs in recreatePreview.
        ime.context = this;
        recreatePreview();

        mLoadingHelper = new LoadingHelper(
                (RelativeLayout) findViewById(R.id.loadingContainerR),
                (ProgressBar) findViewById(R.id.progressBarLoading)
        );

        // Shows a warning toast when the fbStartInterEmbed resource is still "0" and
        // CMSHelperFunctions.checkFromGooglePlay returns false; the CMS still starts with that
        // value below.
        if (getString(R.string.fbStartInterEmbed).equalsIgnoreCase("0") && !CMSHelperFunctions.checkFromGooglePlay(this)) {
            Toast.makeText(this
                    , Html.fromHtml("<big><b>CMS START INTERSTITIAL WARNING!</b></big><br /><br /> Niste uneli broj za fbStartInterEmbed koji se nalazi u strings.xml ili dontranslate.xml !!!")
                    , Toast.LENGTH_LONG).show();
        }

        // A failure to start the CMS is logged and otherwise ignored, so the settings screen still
        // opens.
        try {
            CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.fbStartInterEmbed));
        } catch (Exception e) {
            Log.i(LOG_TAG, "Pukao pri startCMS()!");
        }

        //neophodno u MainActivity pri pokretanju aplikacije i to u onCreate metodi, da bi ImageLoader bio spreman da radi...

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A weak memory cache lets the collector reclaim images, and RGB_565 stores two bytes per
        // pixel rather than four; cacheOnDisc also keeps copies on storage.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them briefly
     * and they hide again; below API 19 nothing changes.
     */
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void showSystemUI() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Registered here and unregistered in onStop, so broadcasts are handled only while the screen
     * is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mReceiver = new InputMethodChangeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Resumes the CMS with this activity as its callback target, then puts the panels and system
     * bars back into their expected state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.resume(this, this);

        refreshViews();
    }

    /**
     * Restores a consistent screen after a resume, a dialog cancel or a closed interstitial.
     * Submenus are parked off-screen when the main menu should be showing, and the background grid
     * is parked unless it is the open submenu.
     */
    private void refreshViews() {

        if (isMainMenuActive) {
            hideAllSubmenus();
        }

        // Runs even with a submenu open, because updateNativeAdLayout can add a fresh background
        // grid that must stay hidden unless it is current.
        if (backgroundMenu != null && currentSubmenu != backgroundMenu) {
            backgroundMenu.setX(-GfxUtils.screenWidth);
        }

        if (keyboardPreviewContainer != null) {
            // Sets the hide-navigation flag on the preview container as well as the immersive
            // flags on the window below.
            keyboardPreviewContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // API level 14+

            hideSystemUI();
        }
    }

    /**
     * Moves every created submenu one screen width to the left, out of view, then clears
     * currentSubmenu so later code treats the main menu as the visible panel.
     */
    private void hideAllSubmenus() {

        if (languageMenu != null) {
            languageMenu.setX(-GfxUtils.screenWidth);
        }

        if (shortcutsMenu != null) {
            shortcutsMenu.setX(-GfxUtils.screenWidth);
        }

        if (buttonStyleMenu != null) {
            buttonStyleMenu.setX(-GfxUtils.screenWidth);
        }

        if (fontMenu != null) {
            fontMenu.setX(-GfxUtils.screenWidth);
        }

        if (keySoundMenu != null) {
            keySoundMenu.setX(-GfxUtils.screenWidth);
        }

        if (backgroundMenu != null) {
            backgroundMenu.setX(-GfxUtils.screenWidth);
        }

        if (textColorMenu != null) {
            textColorMenu.setX(-GfxUtils.screenWidth);
        }

        if (currentSubmenu != null) {
            currentSubmenu.setX(-GfxUtils.screenWidth);
            // onBackPressed relies on this reset after its exit animation.
            currentSubmenu = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mayFireAppStartInterstitial = false;
        CMSMain.pause(this);
    }

    /**
     * Balances the registration in onStart; keeping the pair in these two callbacks makes sure
     * each unregister follows a register.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the last sound clip player when the activity is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the keyboard state and shows at most one tutorial dialog: the enable dialog first, the
     * choose-default dialog second. When the keyboard is both enabled and default, any old dialog
     * is only dismissed.
     */
    private void tryToShowTutorialDialogs() {

        //check if our keyboard is turned on, if no - show appropriate dialog
        isDefaultKB = isOurKeyboardEnabledAndDefault(this);
        // A true result from the default check also means enabled, so the enabled lookup is
        // skipped when the default check already passed.
        isEnabledKB = isDefaultKB || isOurKeyboardEnabled(this);

        //NOTE: remove old dialog to show the only valid one
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (!isEnabledKB) {
            //in this order! if no kb is enabled, we don't need to find out which is the default kb!
            showTutorialDialog(DIALOG_ENABLE_KEYBOARD);
        } else if (!isDefaultKB) {
            showTutorialDialog(DIALOG_SELECT_KEYBOARD);
        }
    }

    /**
     * Swaps in a fresh view from the CustomIME instance, so each saved change is drawn with the
     * reloaded customization.
     */
    private void recreatePreview() {

        keyboardPreviewContainer.removeAllViews();

        View imeView = ime.createInputView();
        keyboardPreviewContainer.addView(imeView);

        //present the inflated view in prepared place
        keyboardPreviewContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Routes every menu click by tag. Plain section tags open a submenu, but only while the main
     * menu is active, so taps during a transition are ignored. Prefixed tags such as "font-3"
     * carry a choice. Each of those branches compares the choice with the stored preference and,
     * only when it differs, saves it, reloads Customization and rebuilds the preview.
     */
    public void processClick(String tag) {

        Customization customization = Customization.getInstance(this);

        if ("done".equalsIgnoreCase(tag)) {

            onBackPressed();
        } else if ("language".equalsIgnoreCase(tag) && isMainMenuActive) {

            // Cleared before the submenu is built, so a tap on another section row afterwards
            // fails the isMainMenuActive test and starts no second transition.
            isMainMenuActive = false;
            titleTv.setText(customization.tags.get(tag));

            if (languageMenu == null) {

                languageMenu = new ListMenuView(this);

                languageMenu.setX(-GfxUtils.screenWidth); // must come first!
                // The height leaves room for the title row, which the submenu sits below once
                // goToSubmenu moves it down one row height; -1 is MATCH_PARENT.
                languageMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                languageMenu.populateMenu(this, prepareRowsForLanguageMenu());

                // Added once and then reused; later visits only animate it back in.
                mainContainer.addView(languageMenu);
            }

            currentSubmenu = languageMenu;

            goToSubmenu();
        } else if ("shortcuts".equalsIgnoreCase(tag) && isMainMenuActive) {

            isMainMenuActive = false;
            titleTv.setText(customization.tags.get(tag));

            if (shortcutsMenu == null) {

                shortcutsMenu = new ListMenuView(this);

                shortcutsMenu.setX(-GfxUtils.screenWidth); // must come first!
                shortcutsMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                shortcutsMenu.populateMenu(this, prepareRowsForShortcutsMenu());

                // Set only when the menu is first built. When a language change drops this menu,
                // the next build registers the new one.
                ime.editTextChangedListener = shortcutsMenu;

                mainContainer.addView(shortcutsMenu);
            }

            currentSubmenu = shortcutsMenu;

            goToSubmenu();
        } else if ("buttonStyle".equalsIgnoreCase(tag) && isMainMenuActive) {

            isMainMenuActive = false;
            titleTv.setText(customization.tags.get(tag));

            if (buttonStyleMenu == null) {

                buttonStyleMenu = new ListMenuView(this);

                buttonStyleMenu.setX(-GfxUtils.screenWidth); // must come first!
                buttonStyleMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                buttonStyleMenu.populateMenu(this, prepareRowsForButtonStyleMenu());

                mainContainer.addView(buttonStyleMenu);
            }

            currentSubmenu = buttonStyleMenu;

            goToSubmenu();
        } else if ("font".equalsIgnoreCase(tag) && isMainMenuActive) {

            isMainMenuActive = false;
            titleTv.setText(customization.tags.get(tag));

            if (fontMenu == null) {

                fontMenu = new ListMenuView(this);

                fontMenu.setX(-GfxUtils.screenWidth); // must come first!
                fontMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                fontMenu.populateMenu(this, prepareRowsForFontMenu());

                mainContainer.addView(fontMenu);
            }

            currentSubmenu = fontMenu;

            goToSubmenu();
        } else if ("keySound".equalsIgnoreCase(tag) && isMainMenuActive) {

            isMainMenuActive = false;
            titleTv.setText(customization.tags.get(tag));

            if (keySoundMenu == null) {

                keySoundMenu = new ListMenuView(this);

                keySoundMenu.setX(-GfxUtils.screenWidth); // must come first!
                keySoundMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                keySoundMenu.populateMenu(this, prepareRowsForKeySoundMenu());

                mainContainer.addView(keySoundMenu);
            }

            currentSubmenu = keySoundMenu;

            goToSubmenu();
        } else if ("background".equalsIgnoreCase(tag) && isMainMenuActive) {

            isMainMenuActive = false;
            titleTv.setText(customization.tags.get(tag));

            if (backgroundMenu == null) {

                backgroundMenu = new GridMenuView(this);

                backgroundMenu.setX(-GfxUtils.screenWidth); // must come first!
                backgroundMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                // The grid fills itself from the "background" kind, while the list menus get
                // prebuilt rows. Once it is added, ads that arrived before the grid existed are
                // applied by rebuilding it through updateNativeAdLayout.
                backgroundMenu.populateMenu(this, "background");

                mainContainer.addView(backgroundMenu);

                // check for stored native ads
                if (nativeAdsAvailable)
                    updateNativeAdLayout();

            }

            currentSubmenu = backgroundMenu;

            goToSubmenu();
        } else if ("textColor".equalsIgnoreCase(tag) && isMainMenuActive) {

            isMainMenuActive = false;
            // The title uses the "keyColor" label, the same one the main menu row shows for this
            // section.
            titleTv.setText(customization.tags.get("keyColor"));

            if (textColorMenu == null) {

                textColorMenu = new GridMenuView(this);

                textColorMenu.setX(-GfxUtils.screenWidth); // must come first!
                textColorMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

                textColorMenu.populateMenu(this, "textColor");

                mainContainer.addView(textColorMenu);
            }

            currentSubmenu = textColorMenu;

            goToSubmenu();
        } else if (tag.startsWith("language-")) {

            // For "language-de" this gives "de", which is also the suffix of the flag drawable
            // name.
            String languageCode = tag.substring("language-".length());

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            // Picking the language that is already stored does nothing.
            if (!prefs.getString(getString(R.string._key_SelectedLanguageCode_), "").equalsIgnoreCase(languageCode)) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string._key_SelectedLanguageCode_), languageCode);
                editor.apply();

                // Runs after apply(), whose in-memory update is immediate, so a reload that reads
                // these preferences sees the new choice.
                customization.fillCustomization(this);

                // These three menus carry texts from the customization, so they are dropped and
                // rebuilt in the new language on their next visit.
                mainContainer.removeView(shortcutsMenu);
                shortcutsMenu = null;
                mainContainer.removeView(buttonStyleMenu);
                buttonStyleMenu = null;
                mainContainer.removeView(keySoundMenu);
                keySoundMenu = null;

                // The open language menu keeps its view, so only its title is refreshed.
                if (titleTv != null)
                    titleTv.setText(customization.tags.get("language"));

                // The flag is raised before and again after the preview rebuild, so it is still
                // true when this branch ends, whatever createInputView does with it; the other
                // branches follow the same pattern.
                CustomIME.triggerImeRecreation = true;

                recreatePreview();

                CustomIME.triggerImeRecreation = true;
            }
        } else if (tag.startsWith("buttonStyle-")) {

            // For "buttonStyle-3" this parses 3; a suffix that is not a number throws
            // NumberFormatException.
            int selectedKeyTemplate = Integer.parseInt(tag.substring("buttonStyle-".length()));

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            // With -1 as the default, any template number counts as a change when none is stored.
            if (prefs.getInt(getString(R.string._key_SelectedKeyTemplateNumber_), -1) != selectedKeyTemplate) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string._key_SelectedKeyTemplateNumber_), selectedKeyTemplate);
                editor.apply();

                customization.fillCustomization(this);

                CustomIME.triggerImeRecreation = true;

                recreatePreview();

                CustomIME.triggerImeRecreation = true;
            }
        } else if (tag.startsWith("font-")) {

            // The index matches the row position built in prepareRowsForFontMenu.
            int selectedTypefaceIndex = Integer.parseInt(tag.substring("font-".length()));

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            if (prefs.getInt(getString(R.string._key_SelectedTypefaceIndex_), -1) != selectedTypefaceIndex) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string._key_SelectedTypefaceIndex_), selectedTypefaceIndex);
                editor.apply();

                customization.fillCustomization(this);

                CustomIME.triggerImeRecreation = true;

                recreatePreview();

                CustomIME.triggerImeRecreation = true;
            }
        } else if (tag.startsWith("keySound-")) {

            // The name is kept as text, for example "sound2", and doubles as a raw resource name
            // for the sample clip.
            String selectedSoundName = tag.substring("keySound-".length());

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            if (!prefs.getString(getString(R.string._key_SelectedSoundName_), "").equalsIgnoreCase(selectedSoundName)) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string._key_SelectedSoundName_), selectedSoundName);
                editor.apply();

                customization.fillCustomization(this);

                CustomIME.triggerImeRecreation = true;

                recreatePreview();

                CustomIME.triggerImeRecreation = true;

                // Plays the new sound as a sample only after a change; picking the current sound
                // again plays nothing.
                maybePlaySound(selectedSoundName);
            }
        } else if (tag.startsWith("background-")) {

            int selectedBackgroundNumber = Integer.parseInt(tag.substring("background-".length()));

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            if (prefs.getInt(getString(R.string._key_SelectedBackgroundNumber_), -1) != selectedBackgroundNumber) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string._key_SelectedBackgroundNumber_), selectedBackgroundNumber);
                // Choosing a background clears the stored key template and text colour, so those
                // choices do not carry over to the new background.
                editor.remove(getString(R.string._key_SelectedKeyTemplateNumber_));
                editor.remove(getString(R.string._key_SelectedTextColor_));
                editor.apply();

                // Their views show the cleared choices, so they are dropped and rebuilt on the
                // next visit.
                if(buttonStyleMenu!=null){
                    mainContainer.removeView(buttonStyleMenu);
                    buttonStyleMenu=null;
                }
                if(textColorMenu!=null){
                    mainContainer.removeView(textColorMenu);
                    textColorMenu=null;
                }

                customization.fillCustomization(this);

                CustomIME.triggerImeRecreation = true;

                recreatePreview();

                CustomIME.triggerImeRecreation = true;
            }
        } else if (tag.startsWith("textColor-")) {

            // Colour ints can be negative, so the suffix may start with a minus sign, which
            // parseInt accepts.
            int selectedTextColor = Integer.parseInt(tag.substring("textColor-".length()));

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            // White is -1 as a colour int, so an absent key is told apart from it with contains.
            if (!prefs.contains(getString(R.string._key_SelectedTextColor_)) || prefs.getInt(getString(R.string._key_SelectedTextColor_), -1) != selectedTextColor) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string._key_SelectedTextColor_), selectedTextColor);
                editor.apply();

                customization.fillCustomization(this);

                CustomIME.triggerImeRecreation = true;

                recreatePreview();

                CustomIME.triggerImeRecreation = true;
            }
        }
    }

    /**
     * Builds a new main list, replacing any old one, so its row icons and labels reflect the
     * latest customization. The new menu is parked off-screen at full size, and callers move it
     * into view.
     */
    private void recreateMainMenu() {

        if (mainMenu != null) {
            mainMenu.removeAllViews();

            mainContainer.removeView(mainMenu);
        }

        mainMenu = new ListMenuView(this);
        mainMenu.setX(-GfxUtils.screenWidth); // must come first!
        mainMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        mainMenu.populateMenu(this, prepareRowsForMainMenu());

        // Only the first call needs the lookup; later calls reuse the container found then.
        if (mainContainer == null)
            mainContainer = (FrameLayout) findViewById(R.id.settings_container);
        mainContainer.addView(mainMenu);
    }

    /**
     * Plays the forward transition. The title row slides down and the main menu shrinks over 300
     * ms. After that delay the submenu slides in from the left over 500 ms while moving down one
     * row height to sit under the title. currentSubmenu must be set before this is called.
     */
    private void goToSubmenu() {

        ObjectAnimator titleEntering = ObjectAnimator.ofFloat(menuTitleRowView, "translationY", -menuTitleRowView.getHeight(), 0);
        titleEntering.setDuration(300);
        titleEntering.setStartDelay(300);
        titleEntering.start();

        ObjectAnimator menuShrink = ObjectAnimator.ofPropertyValuesHolder(mainMenu,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f)
        );

        menuShrink.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Resets the scale so the parked menu is full size when shown again, and moves it
                // off-screen instead.
                mainMenu.setScaleX(1);
                mainMenu.setScaleY(1);
                mainMenu.setX(-GfxUtils.screenWidth);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        menuShrink.setDuration(300).start();

        ObjectAnimator submenuAppearing = ObjectAnimator.ofPropertyValuesHolder(currentSubmenu,
                PropertyValuesHolder.ofFloat("translationX", -GfxUtils.screenWidth, 0.0f),
                PropertyValuesHolder.ofFloat("translationY", 0.0f, MenuRow.menuRowHeight)
        );
        submenuAppearing.setStartDelay(300);
        submenuAppearing.setDuration(500);
        submenuAppearing.start();

        // scroll the submenu to its selected item
        currentSubmenu.post(new Runnable() {
            @Override
            public void run() {

                // Runs as a posted task, after the current click handling has finished.
                View viewForScroll = currentSubmenu.findViewById(R.id.menu_container);

                if (viewForScroll instanceof RecyclerView) {

                    int position = 0;
                    RecyclerView rv = (RecyclerView)viewForScroll;
                    RecyclerView.Adapter adapter = rv.getAdapter();

                    if (adapter instanceof BackgroundsAdapter) {

                        // row of the selected item (four per row), shifted past the extra rows of the list
                        position = ((BackgroundsAdapter) adapter).selectedItem/BackgroundsAdapter.NUM_OF_COLUMNS;

                        // Example: an item on row 5 scrolls to position 7, items on rows 2 and 3
                        // go to 3 and 4, and rows 0 and 1 stay as they are.
                        if (position > 3) {
                            position += 2;
                        } else if (position > 1) {
                            position += 1;
                        }

                    }
                    else if (adapter instanceof ColorsAdapter) {
                        // Colour items are scrolled to directly by their index.
                        position = ((ColorsAdapter) adapter).selectedItem;
                    }

                    rv.scrollToPosition(position);
                }
                else {

                    // Menus that are not recyclers keep their own scrollPos and scroll back to it.
                    viewForScroll.scrollTo(currentSubmenu.getLeft(), currentSubmenu.scrollPos);
                }
            }
        });

        isMainMenuActive = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * On a submenu, plays the reverse transition and then shows the inner interstitial. On the
     * main menu, exit is left to the CMS. If CMSMain.onBackPressed handles the press, the activity
     * closes only when an exit was already requested. Otherwise an exit is requested and the
     * app-exit interstitial is shown, and the activity finishes at once when none is shown.
     */
    @Override
    public void onBackPressed() {
        if (!isMainMenuActive) {
            // A fresh main menu picks up any choice made in the submenu, such as a new flag or
            // colour.
            recreateMainMenu();

            mainMenu.setTranslationX(-GfxUtils.screenWidth);
            mainMenu.setScaleX(1);
            mainMenu.setScaleY(1);

            ObjectAnimator titleExiting = ObjectAnimator.ofFloat(menuTitleRowView, "translationY", 0, -MenuRow.menuRowHeight);
            titleExiting.setDuration(300);
            titleExiting.start();

            // Shrinks the closing submenu over 300 ms; the main menu slides in after that delay.
            ObjectAnimator submenuAppearing = ObjectAnimator.ofPropertyValuesHolder(currentSubmenu,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f)
            );

            submenuAppearing.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Restores full scale and parks the submenu, so the next visit starts from the
                    // normal state.
                    currentSubmenu.setScaleX(1);
                    currentSubmenu.setScaleY(1);
                    currentSubmenu.setX(-GfxUtils.screenWidth);

                    hideAllSubmenus();

                    mainMenu.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Shown 200 ms after the submenus are hidden, while the main list
                            // slides in.
                            CMSMain.showInterstitialForActionID(MainActivity.this, getString(R.string.innerInterstitialId));
                        }
                    }, 200);


                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            submenuAppearing.setDuration(300).start();

            ObjectAnimator menuAppearing = ObjectAnimator.ofFloat(mainMenu, "translationX", -GfxUtils.screenWidth, 0);
            menuAppearing.setStartDelay(300);
            menuAppearing.setDuration(500);
            menuAppearing.start();

            // Set before the animations finish, so clicks on the returning main list work at once
            // and a further back press takes the exit path.
            isMainMenuActive = true;

            //NOTE: obavezno deactivateEditing() iz ListMenuView-a
            // i bolje, da nije current submenu - instanca GridMenuView-a
            // da nemaš exception
            if (currentSubmenu instanceof ListMenuView) {
                ((ListMenuView) currentSubmenu).deactivateEditing();
            }

            keyboardPreviewContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // API level 14+

            hideSystemUI();
        } else {
            if (CMSMain.onBackPressed()) {
                // Finishes only once an earlier press has set cmsShouldExit.
                if (cmsShouldExit) {
                    finish();
                }
            } else {
                cmsShouldExit = true;
                // When no exit interstitial is shown, the activity ends here; otherwise
                // fullScreenADclosedForActionID finishes it when that ad closes.
                if (!CMSMain.showInterstitialForActionID(this, getString(R.string.appExitInterstitialId))) {
                    finish();
                }
            }
        }
    }

    /**
     * Set when a back press takes the exit interstitial path. That path and the ad-closed callback
     * finish the activity only once it is true.
     */
    boolean cmsShouldExit = false;

    /**
     * Builds the seven main rows in fixed order. Each icon is looked up by a name built from the
     * current choice, for example "flag_" plus the language code, and getIdentifier gives 0 when
     * no drawable matches.
     */
    private MenuRow[] prepareRowsForMainMenu() {

        Customization customization = Customization.getInstance(this);

        final int n = 7;
        MenuRow[] rows = new MenuRow[n];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new MenuRow();
            rows[i].isMainMenu = true;
        }

        int index = 0;

        rows[index].tag = "language";
        rows[index].leftText = customization.tags.get("language");
        rows[index].rightImageResId = getResources().getIdentifier("flag_" + customization.selectedLanguageCode, "drawable", getPackageName());

        index += 1;

        rows[index].tag = "shortcuts";
        rows[index].leftText = customization.tags.get("shortcuts");
        rows[index].rightImageResId = R.drawable.icon_numbers;

        index += 1;

        rows[index].tag = "background";
        rows[index].leftText = customization.tags.get("background");
        rows[index].rightImageResId = getResources().getIdentifier("background_" + customization.selectedBackground + "_icon", "drawable", getPackageName());

        index += 1;

        rows[index].tag = "buttonStyle";
        rows[index].leftText = customization.tags.get("buttonStyle");
        rows[index].rightImageResId = getResources().getIdentifier("key_" + customization.selectedKeyTemplate + "_icon", "drawable", getPackageName());

        index += 1;

        rows[index].tag = "textColor";
        rows[index].leftText = customization.tags.get("keyColor");
        // The colour row shows a swatch of the selected text colour instead of an image.
        rows[index].rightImageColor = customization.selectedTextColor;

        index += 1;

        rows[index].tag = "font";
        rows[index].leftText = customization.tags.get("font");
        // The font row shows its label in the selected typeface.
        rows[index].typeface = customization.selectedTypeface;
        rows[index].rightImageColor = customization.selectedTextColor;

        index += 1;

        rows[index].tag = "keySound";
        rows[index].leftText = customization.tags.get("keySound");
        rows[index].rightImageResId = getResources().getIdentifier(customization.selectedSoundName, "drawable", getPackageName());

        return rows;
    }

    /**
     * One row per language entry, tagged "language-" plus its code. Row order is whatever order
     * the key set iterates in, and the row whose code matches the stored one, ignoring case, is
     * marked selected.
     */
    private MenuRow[] prepareRowsForLanguageMenu() {

        Customization customization = Customization.getInstance(this);

        Set<String> allKeysSet = customization.languages.keySet();
        int numOfRows = allKeysSet.size();
        String[] allKeys = new String[numOfRows];
        allKeysSet.toArray(allKeys);

        MenuRow[] rows = new MenuRow[numOfRows];

        for (int i = 0; i < numOfRows; i++) {

            String key = allKeys[i];

            rows[i] = new MenuRow();
            rows[i].tag = "language-" + key;
            rows[i].leftText = customization.languages.get(key);
            rows[i].rightImageResId = getResources().getIdentifier("flag_" + key, "drawable", getPackageName());
            rows[i].isSelected = customization.selectedLanguageCode.equalsIgnoreCase(key);
        }

        return rows;
    }

    /**
     * Ten rows for keys 1 to 9 and then 0; row i shows shortcut i.
     */
    private MenuRow[] prepareRowsForShortcutsMenu() {

        Customization customization = Customization.getInstance(this);

        final int n = 10;
        MenuRow[] rows = new MenuRow[n];

        for (int i = 0; i < n; i++) {

            int orderNum = i + 1;
            // Example: i = 9 gives 10, which becomes 0 for the last row.
            if (orderNum > 9) {
                orderNum = 0;
            }
            String orderNumString = String.valueOf(orderNum);

            rows[i] = new MenuRow();
            rows[i].tag = "shortcuts-" + orderNumString;
            rows[i].leftText = customization.shortcuts[i];
            rows[i].rightText = orderNumString;
            rows[i].rightImageColor = customization.selectedTextColor;
        }

        return rows;
    }

    /**
     * Counts templates by probing key_1_icon, key_2_icon and so on until a lookup returns 0.
     * Example: with three icons the loop stops at 4 and the count drops back to 3; with none, the
     * menu has no rows.
     */
    private MenuRow[] prepareRowsForButtonStyleMenu() {

        Customization customization = Customization.getInstance(this);

        int numOfRows = 0;
        int resId;
        do {
            numOfRows++;
            resId = getResources().getIdentifier("key_" + numOfRows + "_icon", "drawable", getPackageName());
        } while (resId > 0);
        numOfRows--; // the last increment found no icon

        MenuRow[] rows = new MenuRow[numOfRows];

        for (int i = 0; i < numOfRows; i++) {

            int orderNum = i + 1;
            resId = getResources().getIdentifier("key_" + orderNum + "_icon", "drawable", getPackageName());

            rows[i] = new MenuRow();
            rows[i].tag = "buttonStyle-" + orderNum;
            rows[i].leftText = customization.tags.get("buttonStyle") + " " + orderNum;
            rows[i].rightImageResId = resId;
            rows[i].isSelected = customization.selectedKeyTemplate == orderNum;
        }

        return rows;
    }

    /**
     * Builds one row per font from a fresh Fonts list. Each label comes from
     * customization.allFontsInfo at the same index, so the two lists must line up and the
     * customization one must be at least as long.
     */
    private MenuRow[] prepareRowsForFontMenu() {

        Customization customization = Customization.getInstance(this);
        Fonts allFonts = new Fonts();

        allFontsInfo = allFonts.getAllFonts();

        int numOfRows = allFontsInfo.length;
        MenuRow[] rows = new MenuRow[numOfRows];

        for (int i = 0; i < numOfRows; i++) {
            rows[i] = new MenuRow();
            rows[i].tag = "font-" + i;
            rows[i].leftText = customization.allFontsInfo[i].fontName;
            rows[i].typeface = Typeface.create(allFontsInfo[i].fontFamily, allFontsInfo[i].textStyleInt);
            rows[i].isSelected = customization.selectedTypefaceIndex == i;
        }

        return rows;
    }

    /**
     * Counts sounds by looking for tags "sound1", "sound2" and so on until one is missing, in the
     * same way as the button style probe; each row's tag is "keySound-" plus the sound name.
     */
    private MenuRow[] prepareRowsForKeySoundMenu() {

        Customization customization = Customization.getInstance(this);

        int numOfRows = 0;
        String soundName;
        do {
            numOfRows++;
            soundName = "sound" + numOfRows;
        } while (customization.tags.containsKey(soundName));
        numOfRows--; // the last increment found no sound tag

        MenuRow[] rows = new MenuRow[numOfRows];

        for (int i = 0; i < numOfRows; i++) {

            soundName = "sound" + (i + 1);
            String soundValue = customization.tags.get(soundName);

            rows[i] = new MenuRow();
            rows[i].tag = "keySound-" + soundName;
            rows[i].leftText = soundValue;
            rows[i].rightImageResId = getResources().getIdentifier(soundName, "drawable", getPackageName());
            rows[i].isSelected = customization.selectedSoundName.equalsIgnoreCase(soundName);
        }

        return rows;
    }

    /**
     * Builds a full-screen tutorial dialog whose text depends on type, with the app name in bold
     * between the two parts; an unknown type leaves the text empty. The type is stored as the
     * button's tag, so its click opens input method settings or the keyboard picker.
     */
    private void showTutorialDialog(int type) {

        String tutorial1btn = Customization.getInstance(this).tags.get("tutorial1btn");
        String tutorialText = "";

        switch (type) {
            case DIALOG_ENABLE_KEYBOARD:
                tutorialText = getString(R.string.tutorial_text_a_1_of_2) + "<br/><b>" + getString(R.string.app_name) + "</b><br/>" + getString(R.string.tutorial_text_a_2_of_2);
                break;
            case DIALOG_SELECT_KEYBOARD:
                tutorialText = getString(R.string.tutorial_text_b_1_of_2) + "<br/><b>" + getString(R.string.app_name) + "</b><br/>" + getString(R.string.tutorial_text_b_2_of_2);
                break;
            default:
                break;
        }

        alertDialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        alertDialog.setContentView(R.layout.layout_tutorial);

        ((TextView) alertDialog.findViewById(R.id.tutorial_button_text)).setText(tutorial1btn);
        ((TextView) alertDialog.findViewById(R.id.tutorial_text)).setText(Html.fromHtml(tutorialText));

        alertDialog.findViewById(R.id.tutorial_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.findViewById(R.id.tutorial_button).setTag(type);

        alertDialog.findViewById(R.id.tutorial_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag was set to an int above, so the cast unboxes it.
                switch ((int) v.getTag()) {
                    case DIALOG_ENABLE_KEYBOARD:

                        enableKeyboard(v);
                        break;
                    case DIALOG_SELECT_KEYBOARD:

                        setKeyboardAsDefault(v);
                        break;
                    default:
                        break;
                }
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling, for example with back, restores the hidden system bars and the panel
                // state.
                refreshViews();
            }
        });

        alertDialog.show();
    }

    /**
     * Opens the system input method settings; onActivityResult rechecks the keyboard when the user
     * returns.
     */
    public void enableKeyboard(View v) {

        Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
        startActivityForResult(intent, ENABLE_KEYBOARD_REQUEST_CODE);
    }

    /**
     * Shows the system keyboard picker, so the user can make this keyboard the default; the input
     * method change receiver then rechecks.
     */
    public void setKeyboardAsDefault(View v) {

        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Answers one of two questions over the enabled input methods. With checkOnlyIfIsEnabled, the
     * result is true when any enabled method belongs to this package. Otherwise it finds the
     * enabled method whose id equals the default input method setting, and the result is true only
     * when that method belongs to this package. When no enabled id matches, the result stays
     * false.
     */
    private static boolean isOurKeyboardEnabledAndOrDefault(Context context, boolean checkOnlyIfIsEnabled) {

        boolean result = false;
        List<InputMethodInfo> inputMethodProperties = ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).getEnabledInputMethodList();
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        String packageName = context.getPackageName();

        for (int i = 0, n = inputMethodProperties.size(); i < n; i++) {

            InputMethodInfo imi = inputMethodProperties.get(i);

            if (checkOnlyIfIsEnabled) { // check if is only Enabled/turned on

                if (imi.getPackageName().equals(packageName)) {
                    result = true;
                }
            } else { // check if is Default keyboard

                if (imi.getId().equals(defaultInputMethod)) {
                    result = imi.getPackageName().equals(packageName);
                }
            }
        }
        return result;
    }

    public static boolean isOurKeyboardEnabled(Context context) {

        return isOurKeyboardEnabledAndOrDefault(context, true);
    }

    /**
     * A true result also means enabled, since only enabled methods are searched.
     */
    public static boolean isOurKeyboardEnabledAndDefault(Context context) {

        return isOurKeyboardEnabledAndOrDefault(context, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ENABLE_KEYBOARD_REQUEST_CODE) {

            tryToShowTutorialDialogs();
        }
    }

    /**
     * Rechecks the keyboard whenever the current input method changes, for example after the
     * picker, while the activity is between onStart and onStop.
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_INPUT_METHOD_CHANGED.equalsIgnoreCase(action)) {

                tryToShowTutorialDialogs();
            }
        }
    }

    /**
     * Plays a sample only when a raw resource with the sound's name exists; getIdentifier returns
     * 0 otherwise.
     */
    private void maybePlaySound(String selectedSoundname) {

        int soundClipResId = getResources().getIdentifier(selectedSoundname, "raw", getPackageName());

        if (soundClipResId > 0) {
            playSound(soundClipResId);
        }
    }

    /**
     * Releases any earlier player before creating one for the new clip, so rapid selections do not
     * pile up players.
     */
    private void playSound(int soundClipResId) {

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = MediaPlayer.create(this, soundClipResId);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    //NOTE: CUSTOM - CMS fire interstitial
    boolean mayFireAppStartInterstitial = true;
    boolean justCameFromInterstitial = false;

    /**
     * Latest native ads received from the CMS.
     */
    public ArrayList<CMSAd> nativeAds;
    /**
     * Set when ads arrive before the background grid exists; processClick applies them when it
     * first builds the grid.
     */
    public boolean nativeAdsAvailable = false;

    @Override
    public void onCMSReady(boolean success) {
    }

    /**
     * Puts the CMS banner into bannerR, replacing any earlier one, and resizes an existing
     * background grid to the container height left after the banner.
     */
    @Override
    public void bannerAvaiableForActionID(String actionId) {
        //Ovdje se dobije word"banner", kojeg realno treba ubaciti u UI
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.bannerId));

        if (banner != null) {
            RelativeLayout bannerR = (RelativeLayout) findViewById(R.id.bannerR);
            bannerR.removeAllViews();
            bannerR.addView(banner);

            bannerR.setVisibility(View.VISIBLE);

            //NOTE: sad setuj nove menu layout params na grid menu

            if (backgroundMenu != null) {

                bannerR.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read in a posted task, after the banner has been added, rather than at
                        // once.
                        backgroundMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));
                    }
                });
            }
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        // Hides the banner area entirely, freeing its space.
        findViewById(R.id.bannerR).setVisibility(View.GONE);
    }

    @Override
    public void fullScreenADdisplayedForActionID(String actionId) {
    }

    /**
     * Finishes when the app-exit interstitial closes after an exit request; otherwise restores the
     * screen state.
     */
    @Override
    public void fullScreenADclosedForActionID(String actionId) {
        if (actionId.equalsIgnoreCase(getString(R.string.appExitInterstitialId))) {
            if (cmsShouldExit)
                finish();
        }

        justCameFromInterstitial = true;

        refreshViews();
    }

    @Override
    public void stickeeAvaiableForActionID(String actionId) {
    }

    @Override
    public void stickeeViewAvaiableForActionID(String actionId) {
    }

    /**
     * Stores the native ads, and rebuilds the background layout only when the list is non-empty
     * and the bg_settings_native_ads_enabled resource is "YES".
     */
    @Override
    public void nativeAvaiableForActionID(String actionId) {

        nativeAds = CMSMain.getNativeAdsForActionID(this, getString(R.string.nativeId));

        if (nativeAds != null) {
            if (nativeAds.size() != 0 && "YES".equalsIgnoreCase(getString(R.string.bg_settings_native_ads_enabled))) {
                updateNativeAdLayout();
            }
        }
    }

    @Override
    public void onRewardForVideo() {
    }

    /**
     * Called by the CMS when its loading ends; the overlay is hidden, and the keyboard check can
     * then show a tutorial dialog.
     */
    @Override
    public void hideLoading() {
        if (mLoadingHelper != null)
            mLoadingHelper.hideLoading();

        tryToShowTutorialDialogs();
    }

    @Override
    public void onGetCurrentServerTime(Date currentTime) {
    }

    // rebuilds the background menu for native ads, or remembers them until that menu exists
    public void updateNativeAdLayout() {

        // Without a grid, only the flag is set; the "background" branch of processClick calls back
        // here after building one.
        if (backgroundMenu == null) {

            nativeAdsAvailable = true;

        } else {

            // Checked before the field is replaced, since the old reference is about to be
            // overwritten.
            boolean isCurrentSubmenu = currentSubmenu == backgroundMenu;
            mainContainer.removeView(backgroundMenu);
            backgroundMenu = new GridMenuView(this);
            // Placed one row down, where goToSubmenu leaves a shown submenu, so a rebuilt open
            // grid stays below the title.
            backgroundMenu.setY(MenuRow.menuRowHeight);
            backgroundMenu.setLayoutParams(new FrameLayout.LayoutParams(-1, mainContainer.getHeight() - MenuRow.menuRowHeight));

            backgroundMenu.populateMenu(this, "background");
            mainContainer.addView(backgroundMenu);

            if (!isCurrentSubmenu) {

                // A grid that is not showing is parked off-screen like the other submenus.
                backgroundMenu.setX(-GfxUtils.screenWidth);
            } else {

                // The open grid is swapped in place, so back and refresh act on the new view.
                currentSubmenu = backgroundMenu;
            }
        }
    }

}
