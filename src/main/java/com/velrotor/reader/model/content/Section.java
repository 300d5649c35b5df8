/*
 * Empty Serializable type with no fields, so every instance is interchangeable with any other.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * A section of a catalog. The statistics interface takes it as a parameter type; it carries no data
 * of its own in this app.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;
}
