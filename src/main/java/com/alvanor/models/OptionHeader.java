package com.alvanor.models;

/** A section title in the settings list. */
public class OptionHeader {

    private final String title;

    public OptionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
