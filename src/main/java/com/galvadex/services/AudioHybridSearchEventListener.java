/*
 * Callback contract for three events: an error message, a newly downloaded database and a finished
 * search result.
 */
package com.galvadex.services;

import com.galvadex.audiohybridsearch.model.SearchResult;

public interface AudioHybridSearchEventListener {

	public void onError(String msg);

	public void onNewDatabaseDownloaded();

	public void onSearchCompleted(SearchResult msg);

}
