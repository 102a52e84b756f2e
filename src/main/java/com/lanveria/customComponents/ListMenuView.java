/*
 * Builds a submenu as a scrolling list of rows from MenuRow objects. Each row reports its tag to
 * MainActivity when tapped. The ScrollView records its offset in scrollPos. Shortcut rows register
 * a focus listener that sets the EditText and shortcut index used by onTextKey and onDeleteKey.
 * Those methods change the focused text at its selection and store it through Customization after
 * every key. deactivateEditing ends this by clearing the focus and the reference.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanveria.CustomIME;
import com.lanveria.Customization;
import com.lanveria.MainActivity;
import com.lanveria.R;

/**
 * A vertical, scrolling list of menu rows. A tap on a row hands its tag to MainActivity. While the
 * text of a shortcuts row has focus, the preview keyboard's keys edit it and the new text is stored.
 */
public class ListMenuView extends MenuView implements CustomIME.EditTextChangedListener {

    /**
     * The shortcut field that last gained focus. Losing focus does not clear it, so each key
     * handler also checks hasFocus.
     */
    EditText editedText;
    int editedShortcutIndex;

    public ListMenuView(Context context) {
        super(context);
    }

    public void populateMenu(Context context, MenuRow[] rows) {
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Every scroll updates scrollPos, so the value is current whenever the submenu is
                // closed.
                scrollPos = t;
            }
        };
        scrollView.setId(R.id.menu_container);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.processClick((String) v.getTag());
            }
        };

        LayoutInflater inflater = LayoutInflater.from(context);
        for (MenuRow row : rows) {
            View rowView = row.getOneMenuRow(inflater, context.getResources());
            rowView.setOnClickListener(rowClickListener);

            // Tags of shortcut rows end in the digit, as in "shortcuts-3".
            if (row.tag.startsWith("shortcuts-")) {
                final EditText rowEt = (EditText) rowView.findViewById(R.id.one_row_left_text);
                // digits 1 to 9 are shortcuts 0 to 8, digit 0 is shortcut 9
                int digit = Integer.parseInt(row.tag.substring("shortcuts-".length()));
                // Digit 3 gives (3 + 9) % 10 = 2, and digit 0 gives 9.
                final int shortcutIndex = (digit + 9) % 10;
                rowEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            editedText = rowEt;
                            editedShortcutIndex = shortcutIndex;
                        }
                    }
                });
            }
            list.addView(rowView);
        }

        scrollView.addView(list);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onTextKey(String typed) {
        // Keys are dropped unless a shortcut field has focus.
        if (editedText == null || !editedText.hasFocus())
            return;

        // The selection can run backwards, so start and end are ordered before use.
        int start = Math.min(editedText.getSelectionStart(), editedText.getSelectionEnd());
        int end = Math.max(editedText.getSelectionStart(), editedText.getSelectionEnd());
        // Replaces any selected text, or inserts at the cursor when nothing is selected.
        editedText.getText().replace(start, end, typed);
        storeShortcut();
    }

    @Override
    public void onDeleteKey() {
        if (editedText == null || !editedText.hasFocus())
            return;

        int start = Math.min(editedText.getSelectionStart(), editedText.getSelectionEnd());
        int end = Math.max(editedText.getSelectionStart(), editedText.getSelectionEnd());
        Editable text = editedText.getText();
        // Deletes the selection if there is one, otherwise the character before the cursor. At
        // position 0 with nothing selected it deletes nothing.
        if (start != end)
            text.delete(start, end);
        else if (start > 0)
            text.delete(start - 1, start);
        // The text is stored even when the key changed nothing.
        storeShortcut();
    }

    private void storeShortcut() {
        Customization.getInstance(getContext()).setShortcut(getContext(), editedShortcutIndex, editedText.getText().toString());
    }

    public void deactivateEditing() {
        if (editedText != null)
            editedText.clearFocus();
        // With the reference gone, preview keys no longer reach any field.
        editedText = null;
    }
}
