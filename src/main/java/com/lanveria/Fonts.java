/*
 * Lists the typefaces the keyboard can use, each as a display name, a system font family name and
 * a Typeface style constant. Customization turns the stored entry into a Typeface with
 * Typeface.create.
 */
package com.lanveria;

import android.graphics.Typeface;

/** The typefaces the keyboard offers, built from the system's font families. */
public class Fonts {

    public static class FontInfo {
        public String fontName;
        public String fontFamily;
        public int textStyleInt;

        FontInfo(String fontName, String fontFamily, int textStyleInt) {
            this.fontName = fontName;
            this.fontFamily = fontFamily;
            this.textStyleInt = textStyleInt;
        }
    }

    public FontInfo[] getAllFonts() {
        // A new array is returned on each call. Stored font choices are indices into it, so 2
        // means "Serif".
        return new FontInfo[]{
                new FontInfo("Sans", "sans-serif", Typeface.NORMAL),
                new FontInfo("Sans Bold", "sans-serif", Typeface.BOLD),
                new FontInfo("Serif", "serif", Typeface.NORMAL),
                new FontInfo("Serif Italic", "serif", Typeface.ITALIC),
                new FontInfo("Monospace", "monospace", Typeface.NORMAL),
                new FontInfo("Condensed", "sans-serif-condensed", Typeface.NORMAL),
        };
    }
}
