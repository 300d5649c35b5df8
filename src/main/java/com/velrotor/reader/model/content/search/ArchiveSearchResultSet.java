/*
 * One page of archive search results fetched from the server as JSON. fetch builds the request
 * from a string resource, the customer prefix, the encoded query and an offset. It parses each hit
 * into an ArchiveSearchResult and wraps them with the server's offset and total. hasMore compares
 * those numbers to decide whether a following page exists.
 */
package com.velrotor.reader.model.content.search;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of archive search results from the content server, with its offset and the total hit count.
 */
public class ArchiveSearchResultSet extends SearchResultSet {

    private static final long serialVersionUID = 1L;

    private final int offset;
    private final int total;

    public ArchiveSearchResultSet(String query, int offset, int total, List<ArchiveSearchResult> results) {
        super(query, results);
        this.offset = offset;
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }

    /**
     * @return whether the server holds results after this page
     */
    public boolean hasMore() {
        // Example: offset 20 with 10 results and a total of 45 gives 30 < 45, so more remain.
        // Offset 40 with 5 results gives 45, which is not less than 45, so none remain.
        return offset + getResults().size() < total;
    }

    /**
     * Fetches the page of results starting at offset for the query over the customer's archive.
     */
    public static ArchiveSearchResultSet fetch(Context context, String query, int offset) throws IOException {
        // The query is URL-encoded as UTF-8 before it is placed into the resource's format string
        // together with the prefix and the offset.
        String url = context.getString(R.string.url_archive_search, StringHelper.getCustomerPrefix(context),
                URLEncoder.encode(query, "UTF-8"), offset);
        try {
            JSONObject json = new JSONObject(DownloadUtilities.downloadString(url));
            JSONArray array = json.getJSONArray("results");
            List<ArchiveSearchResult> results = new ArrayList<ArchiveSearchResult>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CatalogID catalog = new CatalogID(item.getString("customer"), item.getInt("catalog"),
                        item.optString("title"), item.optString("published"));
                results.add(new ArchiveSearchResult(catalog, item.getInt("page"), item.optString("article"),
                        item.optString("snippet")));
            }
            // The server's offset wins when it is present; otherwise the requested offset is kept.
            // total is required, so a response without it fails as malformed.
            return new ArchiveSearchResultSet(query, json.optInt("offset", offset), json.getInt("total"), results);
        } catch (JSONException e) {
            throw new IOException("Malformed search answer from " + url + ": " + e.getMessage());
        }
    }
}
