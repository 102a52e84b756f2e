/*
 * Holds the user's keyboard choices as one shared object per process. getInstance creates it on
 * first use and fills it from SharedPreferences. Missing preferences fall back to defaults taken
 * from resource arrays, and the key template and text colour fall back to those that belong to the
 * chosen background. fillCustomization can be called again at any time to reread everything,
 * including the tags map of interface words loaded in the selected language. setShortcut updates
 * both the array and the stored preference.
 */
package com.lanveria;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The user's choices, read from the preferences that MainActivity writes, and the app's words in
 * the selected language. One instance per process; fillCustomization reads them again.
 */
public class Customization {

    /**
     * Names of string resources that are loaded into tags in the selected language.
     */
    private static final String[] TAG_NAMES = {"language", "shortcuts", "background", "buttonStyle",
            "keyColor", "font", "keySound", "tutorial1btn"};
    /**
     * One shortcut per digit key.
     */
    public static final int NUM_OF_SHORTCUTS = 10;

    private static Customization instance;

    public HashMap<String, String> tags = new HashMap<>();
    /**
     * Insertion order follows the language_codes resource, so lists built from it keep the
     * resource order.
     */
    public LinkedHashMap<String, String> languages = new LinkedHashMap<>();
    public String selectedLanguageCode;
    public int selectedBackground;
    public int selectedKeyTemplate;
    public int selectedTextColor;
    public int selectedTypefaceIndex;
    public Typeface selectedTypeface;
    public Fonts.FontInfo[] allFontsInfo;
    public String selectedSoundName;
    public String[] shortcuts = new String[NUM_OF_SHORTCUTS];

    public static Customization getInstance(Context context) {
        // Only the first call reads the preferences. Later calls return the same object as it is,
        // so changes written elsewhere need an explicit fillCustomization.
        if (instance == null) {
            instance = new Customization();
            instance.fillCustomization(context);
        }
        return instance;
    }

    public void fillCustomization(Context context) {
        Resources res = context.getResources();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);

        String[] codes = res.getStringArray(R.array.language_codes);
        String[] names = res.getStringArray(R.array.language_names);
        languages.clear();
        // Codes and names are paired by index.
        for (int i = 0; i < codes.length; i++)
            languages.put(codes[i], names[i]);
        selectedLanguageCode = prefs.getString(context.getString(R.string._key_SelectedLanguageCode_), codes[0]);

        // A background brings its own key template and text color until the user picks others.
        selectedBackground = prefs.getInt(context.getString(R.string._key_SelectedBackgroundNumber_), 1);
        int[] bgKeyTemplates = res.getIntArray(R.array.background_key_templates);
        int[] bgTextColors = res.getIntArray(R.array.background_text_colors);
        // Backgrounds are numbered from 1 and the arrays are indexed from 0. For example,
        // background 3 reads bgKeyTemplates[2].
        selectedKeyTemplate = prefs.getInt(context.getString(R.string._key_SelectedKeyTemplateNumber_), bgKeyTemplates[selectedBackground - 1]);
        // background_text_colors holds indices into text_colors, not colours. For example,
        // background 3 with entry 2 gives getTextColors(context)[2].
        selectedTextColor = prefs.getInt(context.getString(R.string._key_SelectedTextColor_), getTextColors(context)[bgTextColors[selectedBackground - 1]]);

        allFontsInfo = new Fonts().getAllFonts();
        selectedTypefaceIndex = prefs.getInt(context.getString(R.string._key_SelectedTypefaceIndex_), 0);
        // The stored index points into the array getAllFonts returns, so that array's order must
        // stay stable.
        Fonts.FontInfo font = allFontsInfo[selectedTypefaceIndex];
        selectedTypeface = Typeface.create(font.fontFamily, font.textStyleInt);

        selectedSoundName = prefs.getString(context.getString(R.string._key_SelectedSoundName_), "sound1");

        for (int i = 0; i < NUM_OF_SHORTCUTS; i++)
            shortcuts[i] = prefs.getString(context.getString(R.string._key_Shortcut_) + i, "");

        // the words of the selected language, whatever the device's locale
        Configuration config = new Configuration(res.getConfiguration());
        // The change applies to a copy of the configuration, so only languageContext sees the
        // selected locale.
        config.setLocale(new Locale(selectedLanguageCode));
        Context languageContext = context.createConfigurationContext(config);
        tags.clear();
        for (String name : TAG_NAMES)
            tags.put(name, languageContext.getString(res.getIdentifier(name, "string", context.getPackageName())));
        // the key sounds' names: sound1, sound2 and on, up to the first that is missing
        int soundNameId;
        for (int i = 1; (soundNameId = res.getIdentifier("sound" + i, "string", context.getPackageName())) > 0; i++)
            tags.put("sound" + i, languageContext.getString(soundNameId));
    }

    /** Stores the shortcut of a digit's row: index 0 to 8 for digits 1 to 9, index 9 for 0. */
    public void setShortcut(Context context, int index, String text) {
        // The array is updated at once, so a digit long-press sees the new text even before apply
        // has finished writing it.
        shortcuts[index] = text;
        context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string._key_Shortcut_) + index, text).apply();
    }

    public static int[] getTextColors(Context context) {
        // The typed array is recycled once the colours are copied out. Any entry that isn't a
        // colour reads as 0.
        TypedArray array = context.getResources().obtainTypedArray(R.array.text_colors);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++)
            colors[i] = array.getColor(i, 0);
        array.recycle();
        return colors;
    }
}
