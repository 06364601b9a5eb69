package com.alvanor.models;

/** A settings row with an icon, a title and the value it shows. */
public class OptionString {

    private final String id;
    private final String title;
    private final int iconRes;
    private final String value;

    public OptionString(String id, String title, int iconRes, String value) {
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

    public String getValue() {
        return value;
    }
}
