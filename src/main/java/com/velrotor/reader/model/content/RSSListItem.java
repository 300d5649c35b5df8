/*
 * Serializable value holding only one feed item's title, fixed at construction so it can be passed
 * in intents or saved state.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An item of a news feed list.
 */
public class RSSListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;

    public RSSListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
