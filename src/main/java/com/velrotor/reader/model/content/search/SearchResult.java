/*
 * Search hit type: callers can rely only on a title and on serialization.
 */
package com.velrotor.reader.model.content.search;

import java.io.Serializable;

/**
 * One hit of a search.
 */
public interface SearchResult extends Serializable {

    String getTitle();
}
