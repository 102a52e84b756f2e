/*
 * Robolectric tests that drive the input method as the system would. A test activity holds an
 * EditText, the service starts input on it, and the keyboard view is created. Keys are found in
 * the view tree by their label and then clicked or long-clicked, and each test checks the text
 * that reaches the field. The last test changes the language, restarts input, and checks that the
 * view was rebuilt.
 */
package com.lanveria;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomIMETest {

    Application app = RuntimeEnvironment.getApplication();
    CustomIME ime;
    InputMethod inputMethod;
    EditText field;
    View keyboard;

    @Before
    public void bindToTextField() {
        // The singleton outlives each test, so it is filled again from this test's preferences.
        Customization.getInstance(app).fillCustomization(app);
        // Lets MediaPlayer.create succeed under Robolectric, with every clip reported as 100 ms
        // long.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);

        // as the system does: create the service, start input on the field, ask for the view
        ime = Robolectric.setupService(CustomIME.class);
        EditorInfo editorInfo = new EditorInfo();
        inputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        // Binds the field's input connection, so getCurrentInputConnection in the service returns
        // it.
        inputMethod.startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        // Sets the service's context and builds the view that press searches.
        keyboard = ime.onCreateInputView();
    }

    /**
     * Depth-first search for the first TextView whose text equals label, or null if there is none.
     */
    static TextView key(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    void press(String... labels) {
        for (String label : labels)
            key(keyboard, label).performClick();
    }

    @Test
    public void typesIntoTheTextField() {
        // The first label is the shift key's. Shift applies to h only, so i, space and 1 are typed
        // as they are.
        press("\u21E7", "h", "i", " ", "1");
        assertEquals("Hi 1", field.getText().toString());
        assertTrue(ime.mediaPlayer.isPlaying());

        press("\u232B");
        assertEquals("Hi ", field.getText().toString());

        // Index 1 belongs to digit 2.
        Customization.getInstance(app).setShortcut(app, 1, "see you");
        key(keyboard, "2").performLongClick();
        assertEquals("Hi see you", field.getText().toString());
    }

    @Test
    public void shiftCapitalisesOneLetterAndDeleteTakesTheCharacterBeforeTheCursor() {
        // Two shift presses cancel each other, so a stays lower case. The third shift capitalises
        // b only.
        press("\u21E7", "\u21E7", "a", "\u21E7", "b", "c");
        assertEquals("aBc", field.getText().toString());

        // The cursor sits after "a". The first delete removes it, and the second, at position 0,
        // removes nothing.
        field.setSelection(1);
        press("\u232B", "\u232B");
        assertEquals("Bc", field.getText().toString());
    }

    @Test
    public void buildsItsViewAnewOnTheNextStartOfInputAfterASettingChanges() {
        app.getSharedPreferences(app.getString(R.string.prefs_name), 0).edit()
                .putString(app.getString(R.string._key_SelectedLanguageCode_), "de").commit();
        Customization.getInstance(app).fillCustomization(app);
        CustomIME.triggerImeRecreation = true;

        EditorInfo editorInfo = new EditorInfo();
        // Starting input again while the flag is set makes onStartInput build the view anew.
        inputMethod.startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        // The letter is searched in the service's window because setInputView put the new view
        // there.
        assertNotNull(key(ime.getWindow().getWindow().getDecorView(), "ü"));
        assertFalse(CustomIME.triggerImeRecreation);
    }
}
