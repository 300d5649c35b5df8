/*
 * Immutable archive search hit that ties a catalog and page number to the hit's article title and
 * a text snippet. Because it implements SearchResult, it can sit in a SearchResultSet.
 */
package com.velrotor.reader.model.content.search;

import com.velrotor.reader.model.content.CatalogID;

/**
 * A hit of the archive search: the article of a catalog page and a snippet of text around the hit.
 */
public class ArchiveSearchResult implements SearchResult {

    private static final long serialVersionUID = 1L;

    private final CatalogID catalogID;
    /**
     * The page value as the server sent it, counted within the catalog held in catalogID.
     */
    private final int page;
    private final String title;
    private final String snippet;

    public ArchiveSearchResult(CatalogID catalog, int page, String title, String snippet) {
        this.catalogID = catalog;
        this.page = page;
        this.title = title;
        this.snippet = snippet;
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public int getPage() {
        return page;
    }

    /**
     * @return the title of the article that holds the hit
     */
    @Override
    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
