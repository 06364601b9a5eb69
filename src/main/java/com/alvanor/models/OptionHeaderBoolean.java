/*
 * A switch row's model. value is the only mutable field, so the adapter can keep it in step with
 * the stored preference.
 */
package com.alvanor.models;

/** A section title with a switch, stored under id. */
public class OptionHeaderBoolean {

    private final String id;
    private final String title;
    private boolean value;

    public OptionHeaderBoolean(String id, String title, boolean value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
