/*
 * A tree node: each Edition keeps its own copy of its sub folders, exposes its cover URL to
 * DownloadImageTask through ImageContainer, and is serializable together with its whole subtree.
 */
package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the edition structure: an edition with its cover, possibly holding sub folders.
 */
public class Edition implements Serializable, ImageContainer {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String customer;
    /**
     * Here the catalog is a string, unlike the int in CatalogID.
     */
    private final String catalog;
    private final String title;
    private final String date;
    private final String imageUrl;
    private final ArrayList<Edition> editions;

    public Edition(String id, String customer, String catalog, String title, String date, String imageUrl,
            List<Edition> editions) {
        this.id = id;
        this.customer = customer;
        this.catalog = catalog;
        this.title = title;
        this.date = date;
        this.imageUrl = imageUrl;
        // Copies the given list, so later changes made by the caller do not reach this folder;
        // null becomes an empty list, which keeps getEditions and hasSubFolders free of null
        // checks.
        this.editions = editions == null ? new ArrayList<Edition>() : new ArrayList<Edition>(editions);
    }

    public String getId() {
        return id;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCatalog() {
        return catalog;
    }

    /**
     * @return the title, or the generic edition text when the folder has none
     */
    public String getTitle(Context context) {
        // A null or empty title falls back to the localized edition string, which is why a Context
        // is needed.
        if (title == null || title.length() == 0) {
            return context.getString(R.string.edition);
        }
        return title;
    }

    /**
     * @return the date as YYYYMMDD
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the sub folders, never null
     */
    public List<Edition> getEditions() {
        return editions;
    }

    public boolean hasSubFolders() {
        return !editions.isEmpty();
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }
}
