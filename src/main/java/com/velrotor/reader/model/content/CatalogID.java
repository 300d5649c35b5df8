/*
 * An immutable serializable value that names a catalog by customer and number.
 * XMLSearchResultFragment builds it from a catalog element's attributes, and every Article from
 * that file refers to it.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * Identifies one catalog (issue) of a customer, with its title and publishing date (YYYYMMDD).
 */
public class CatalogID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String customer;
    private final int catalog;
    private final String title;
    /**
     * Kept as the raw text of the published attribute; it is not parsed here.
     */
    private final String published;

    public CatalogID(String customer, int catalog, String title, String published) {
        this.customer = customer;
        this.catalog = catalog;
        this.title = title;
        this.published = published;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    public String getTitle() {
        return title;
    }

    public String getPublished() {
        return published;
    }
}
