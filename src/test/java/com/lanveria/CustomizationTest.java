/*
 * Checks that Customization's defaults follow from the resources when the preferences are empty,
 * and that a chosen background brings its own key template and text colour until explicit choices
 * are stored, which then take precedence.
 */
package com.lanveria;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {

    @Test
    public void absentChoicesFallBackToTheFirstLanguageAndTheBackgroundsOwnStyle() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), 0);
        Customization customization = Customization.getInstance(app);
        customization.fillCustomization(app);
        int[] colors = Customization.getTextColors(app);

        // With no stored language, the first code in language_codes is used.
        assertEquals("en", customization.selectedLanguageCode);
        assertEquals("Click", customization.tags.get("sound1"));
        assertEquals(1, customization.selectedBackground);
        assertEquals(1, customization.selectedKeyTemplate);
        assertEquals(colors[0], customization.selectedTextColor);
        assertEquals(0, customization.selectedTypefaceIndex);
        assertEquals("sound1", customization.selectedSoundName);
        assertEquals("", customization.shortcuts[9]);

        // Only the background is stored, so the template and colour come from background 3's
        // entries: template 3 and colour index 2.
        prefs.edit().putInt(app.getString(R.string._key_SelectedBackgroundNumber_), 3).commit();
        customization.fillCustomization(app);
        assertEquals(3, customization.selectedKeyTemplate);
        assertEquals(colors[2], customization.selectedTextColor);

        // Stored template and colour choices override the background's own.
        prefs.edit().putInt(app.getString(R.string._key_SelectedKeyTemplateNumber_), 2)
                .putInt(app.getString(R.string._key_SelectedTextColor_), colors[5]).commit();
        customization.fillCustomization(app);
        assertEquals(2, customization.selectedKeyTemplate);
        assertEquals(colors[5], customization.selectedTextColor);
    }
}
