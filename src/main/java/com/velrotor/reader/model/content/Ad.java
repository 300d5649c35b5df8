/*
 * An immutable serializable value that holds only a tracking code, so it can travel in bundles and
 * intents.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An advertisement, known to the statistics by its tracking code.
 */
public class Ad implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tracking;

    public Ad(String tracking) {
        this.tracking = tracking;
    }

    public String getTracking() {
        return tracking;
    }
}
