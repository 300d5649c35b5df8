/*
 * Holds one kiosk issue as read from the server's JSON list, and looks issues up in that list.
 * getProvisionals downloads the array from the kiosk source address and builds one immutable
 * Provisional per element. It resolves each relative cover path against that same address.
 * getProvisional scans a fresh download for a customer and catalog pair, so every lookup costs a
 * full network round trip. Instances are Serializable so they can travel in intents or saved
 * state.
 */
package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An issue offered in the kiosk, as listed by the content server's provisionals.
 */
public class Provisional implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String customer;
    private final int catalog;
    private final String title;
    private final String published;
    private final String imageUrl;

    public Provisional(String customer, int catalog, String title, String published, String imageUrl) {
        this.customer = customer;
        this.catalog = catalog;
        this.title = title;
        this.published = published;
        this.imageUrl = imageUrl;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    /**
     * @return the title, or the publication term with the published date when there is none
     */
    public String getTitle(Context context) {
        // A missing or empty title falls back to the publication_term string with its first letter
        // capitalised, a space, then the published value exactly as stored, unformatted.
        if (title == null || title.length() == 0) {
            return StringHelper.upperCaseFirstLetter(context.getString(R.string.publication_term)) + " " + published;
        }
        return title;
    }

    /**
     * @return the published date as YYYYMMDD
     */
    public String getPublished() {
        return published;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CatalogID getCatalogID() {
        // Builds a new CatalogID on every call from the raw title field, not from the fallback
        // text that getTitle(Context) produces.
        return new CatalogID(customer, catalog, title, published);
    }

    /**
     * Downloads the provisionals of the customer, newest first. Cover images are resolved against the
     * list's URL.
     */
    public static List<Provisional> getProvisionals(Context context) throws IOException {
        String url = StringHelper.getKioskSourceLog(context);
        try {
            // The whole body is downloaded before parsing. A JSONException from any element ends
            // the loop and is rethrown below as IOException, so callers get either the complete
            // list or nothing.
            JSONArray array = new JSONArray(DownloadUtilities.downloadString(url));
            List<Provisional> provisionals = new ArrayList<Provisional>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString yields "" for a missing key, so a missing or empty image becomes null
                // while title and published become "". customer and catalog are required through
                // getString and getInt. A relative image such as "covers/a.jpg" against a list URL
                // ending in "/kiosk/list" resolves to ".../kiosk/covers/a.jpg". A
                // MalformedURLException is an IOException and propagates as it is.
                String image = item.optString("image");
                provisionals.add(new Provisional(item.getString("customer"), item.getInt("catalog"),
                        item.optString("title"), item.optString("published"),
                        image.length() == 0 ? null : new URL(new URL(url), image).toString()));
            }
            return provisionals;
        } catch (JSONException e) {
            throw new IOException("Malformed provisionals from " + url + ": " + e.getMessage());
        }
    }

    /**
     * @return the provisional of that customer and catalog
     * @throws IOException when it can't be loaded or isn't listed
     */
    public static Provisional getProvisional(Context context, String customer, int catalog)
            throws IOException, JSONException {
        // The list is downloaded again on each call. The first entry matching both catalog and
        // customer wins, and later duplicates are ignored; customer is never null here because
        // getString requires it.
        for (Provisional provisional : getProvisionals(context)) {
            if (provisional.catalog == catalog && provisional.customer.equals(customer)) {
                return provisional;
            }
        }
        throw new IOException("No provisional for " + customer + "/" + catalog);
    }
}
