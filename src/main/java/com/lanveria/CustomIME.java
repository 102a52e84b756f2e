/*
 * Builds the on-screen keyboard from the current Customization and turns key presses into text.
 * createInputView lays out a digit row, the selected language's letter rows, and a bottom row.
 * Every key tap goes through onKey to type. type sends the key to editTextChangedListener when one
 * is set, and otherwise to the input connection the system bound. Holding a digit types that
 * digit's stored shortcut. The shift state and letterKeys are shared between the handlers and
 * reset on each rebuild. The static triggerImeRecreation flag makes the next onStartInput build a
 * fresh view.
 */
package com.lanveria;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard: the system binds it as the input method, and MainActivity builds its view as the
 * preview. Everything the view needs comes through context, the service itself or the activity.
 */
public class CustomIME extends InputMethodService {

    /** Takes the keys instead of the input connection, as the preview does while a shortcut is edited. */
    public interface EditTextChangedListener {
        void onTextKey(String typed);

        void onDeleteKey();
    }

    /**
     * Key codes for the non-character keys. Their labels are set separately in createInputView.
     * DIGITS puts 0 last, so DIGITS.indexOf gives 0 for "1" and 9 for "0", which matches the order
     * of Customization.shortcuts.
     */
    static final String KEY_SHIFT = "shift";
    static final String KEY_DELETE = "delete";
    static final String KEY_ENTER = "enter";
    static final String DIGITS = "1234567890";

    // set after each change of the settings: the next start of input builds the view anew
    public static boolean triggerImeRecreation = false;

    /**
     * Every builder and handler reads this, so it must be set before createInputView runs.
     * onCreateInputView sets it to the service itself; when the view is built as a preview, it is
     * assigned from outside.
     */
    public Context context;
    /**
     * When non-null, type hands every key to this listener and the input connection is not
     * touched.
     */
    public EditTextChangedListener editTextChangedListener;

    boolean shifted = false;
    /**
     * Only keys added by addKeys for non-digit characters go here, punctuation included. It is
     * cleared on each rebuild so that setShifted touches only the keys of the current view.
     */
    List<TextView> letterKeys = new ArrayList<>();
    /**
     * Holds one player at a time; playKeySound releases the old one before creating the next.
     */
    MediaPlayer mediaPlayer;

    @Override
    public View onCreateInputView() {
        context = this;
        return createInputView();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // onCreateInputView calls createInputView, which clears the flag, so one settings change
        // causes exactly one rebuild.
        if (triggerImeRecreation)
            setInputView(onCreateInputView());
    }

    public View createInputView() {
        // Resets all per-view state, because this method is also called to rebuild an existing
        // keyboard.
        triggerImeRecreation = false;
        shifted = false;
        letterKeys.clear();

        Customization customization = Customization.getInstance(context);
        Resources res = context.getResources();
        String packageName = context.getPackageName();

        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        keyboard.setBackgroundResource(res.getIdentifier("background_" + customization.selectedBackground, "drawable", packageName));

        // Each string in the array is one row, with one key per character. For example, language
        // code "de" reads the array named keyboard_rows_de.
        String[] letterRows = res.getStringArray(res.getIdentifier("keyboard_rows_" + customization.selectedLanguageCode, "array", packageName));
        // The height of each row, as a fixed share of the screen. A screen 1400 px tall gives rows
        // of 100 px, and addKey then uses 50 px text.
        int keyHeight = res.getDisplayMetrics().heightPixels / 14;

        addKeys(addRow(keyboard, keyHeight), DIGITS);
        for (int i = 0; i < letterRows.length; i++) {
            LinearLayout row = addRow(keyboard, keyHeight);
            // Only the last letter row gets shift on its left and delete on its right. Each is 1.5
            // times as wide as a letter key.
            if (i == letterRows.length - 1)
                addKey(row, KEY_SHIFT, "\u21E7", 1.5f);
            addKeys(row, letterRows[i]);
            if (i == letterRows.length - 1)
                addKey(row, KEY_DELETE, "\u232B", 1.5f);
        }
        LinearLayout bottomRow = addRow(keyboard, keyHeight);
        // The space key's code and label are both a single space. With weights 6 and 2, space
        // takes three quarters of the bottom row.
        addKey(bottomRow, " ", " ", 6);
        addKey(bottomRow, KEY_ENTER, "\u23CE", 2);

        return keyboard;
    }

    private LinearLayout addRow(LinearLayout keyboard, int keyHeight) {
        LinearLayout row = new LinearLayout(context);
        // The row is added with its layout params before any key, because addKey reads
        // row.getLayoutParams().height to size its text.
        keyboard.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyHeight));
        return row;
    }

    private void addKeys(LinearLayout row, String characters) {
        for (int i = 0; i < characters.length(); i++) {
            String character = characters.substring(i, i + 1);
            TextView key = addKey(row, character, character, 1);
            // Digit keys get a long-press shortcut and stay out of letterKeys, so shift never
            // changes how they are shown.
            if (DIGITS.contains(character))
                setShortcutOnHold(key, DIGITS.indexOf(character));
            else
                letterKeys.add(key);
        }
    }

    private TextView addKey(LinearLayout row, final String code, String label, float weight) {
        Customization customization = Customization.getInstance(context);
        Resources res = context.getResources();

        TextView key = new TextView(context);
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(customization.selectedTextColor);
        key.setTypeface(customization.selectedTypeface);
        // The text is half the row height, in pixels.
        key.setTextSize(TypedValue.COMPLEX_UNIT_PX, row.getLayoutParams().height / 2);
        key.setBackgroundResource(res.getIdentifier("key_" + customization.selectedKeyTemplate, "drawable", context.getPackageName()));
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(code);
            }
        });

        // Width 0 with a weight splits the row by weight, so keys in a row of ten weight-1 letters
        // are equal.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        params.setMargins(2, 2, 2, 2);
        row.addView(key, params);
        return key;
    }

    // holding a digit types its shortcut; with none the key types the digit when it is let go
    private void setShortcutOnHold(TextView key, final int shortcutIndex) {
        key.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The shortcut is read from the singleton on each long press. Edits saved through
                // setShortcut therefore work without rebuilding the view.
                String shortcut = Customization.getInstance(context).shortcuts[shortcutIndex];
                if (shortcut == null || shortcut.isEmpty())
                    return false;

                playKeySound();
                type(shortcut);
                // Returning true consumes the press, so the click that would type the digit does
                // not follow.
                return true;
            }
        });
    }

    void onKey(String code) {
        // The sound plays for every key, shift included.
        playKeySound();

        if (KEY_SHIFT.equals(code)) {
            // Pressing shift twice turns it off again without typing anything.
            setShifted(!shifted);
        } else if (shifted && code.length() == 1 && Character.isLetter(code.charAt(0))) {
            // shift capitalises the next letter only
            setShifted(false);
            type(code.toUpperCase());
        } else {
            // Non-letters such as digits or space are typed unchanged and leave shift on for the
            // next letter.
            type(code);
        }
    }

    private void setShifted(boolean shifted) {
        this.shifted = shifted;
        // setAllCaps changes only how the keys look. The typed case comes from onKey.
        for (TextView key : letterKeys)
            key.setAllCaps(shifted);
    }

    private void type(String code) {
        if (editTextChangedListener != null) {
            // In listener mode, delete becomes onDeleteKey and the enter code becomes a newline
            // string.
            if (KEY_DELETE.equals(code))
                editTextChangedListener.onDeleteKey();
            else
                editTextChangedListener.onTextKey(KEY_ENTER.equals(code) ? "\n" : code);
            return;
        }

        InputConnection ic = getCurrentInputConnection();
        // With no bound connection, the key is dropped silently.
        if (ic == null)
            return;

        if (KEY_DELETE.equals(code))
            ic.deleteSurroundingText(1, 0);
        else if (KEY_ENTER.equals(code))
            sendKeyChar('\n');
        else
            ic.commitText(code, 1);
    }

    private void playKeySound() {
        // The sound is looked up by name on each press, so a changed sound applies on the next
        // key. getIdentifier returns 0 when no raw resource has that name, and the key is then
        // silent.
        int soundClipResId = context.getResources().getIdentifier(Customization.getInstance(context).selectedSoundName, "raw", context.getPackageName());
        if (soundClipResId == 0)
            return;

        if (mediaPlayer != null)
            mediaPlayer.release();
        // MediaPlayer.create returns null if the clip can't be prepared, hence the check before
        // start.
        mediaPlayer = MediaPlayer.create(context, soundClipResId);
        if (mediaPlayer != null)
            mediaPlayer.start();
    }
}
