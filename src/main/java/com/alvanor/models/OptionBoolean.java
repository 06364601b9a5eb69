package com.alvanor.models;

/** A settings row with an icon, a title and a switch, stored under id. */
public class OptionBoolean extends OptionHeaderBoolean {

    private final int iconRes;

    public OptionBoolean(String id, String title, int iconRes, boolean value) {
        super(id, title, value);
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
