package com.alvanor.models;

/** A settings row with an icon, a title and a switch, stored under id. */
public class OptionBoolean {

    private final String id;
    private final String title;
    private final int iconRes;
    private boolean value;

    public OptionBoolean(String id, String title, int iconRes, boolean value) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
