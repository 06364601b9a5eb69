package com.alvanor.helpers;

import android.content.Context;
import android.graphics.Typeface;

/** The app's typefaces: the system's default for text and its bold for titles and buttons. */
public class FontsHelper {

    private static FontsHelper instance;

    public static synchronized FontsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FontsHelper();
        }
        return instance;
    }

    public Typeface getFontMain() {
        return Typeface.DEFAULT;
    }

    public Typeface getFontBold() {
        return Typeface.DEFAULT_BOLD;
    }
}
