/*
 * Empty Serializable type with no fields, so all instances are alike.
 */
package com.velrotor.reader.model.spread;

import java.io.Serializable;

/**
 * How the reader moved to a page of a spread. The statistics interface takes it as a parameter type;
 * it carries no data of its own in this app.
 */
public class Navigation implements Serializable {

    private static final long serialVersionUID = 1L;
}
