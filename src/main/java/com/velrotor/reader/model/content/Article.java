/*
 * An immutable search result for one article. Its catalog may be null when the article came before
 * any catalog element in its file, and page is the number read from the article's page attribute.
 */
package com.velrotor.reader.model.content;

import com.velrotor.reader.model.content.search.SearchResult;

/**
 * An article of a catalog: its page, title and plain text.
 */
public class Article implements SearchResult {

    private static final long serialVersionUID = 1L;

    private final CatalogID catalogID;
    private final int page;
    private final String title;
    private final String text;

    public Article(CatalogID catalogID, int page, String title, String text) {
        this.catalogID = catalogID;
        this.page = page;
        this.title = title;
        this.text = text;
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public int getPage() {
        return page;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
