// Stand-in for the Baidu Map SDK's SuggestionResult (com.baidu.mapapi.search.sug): the places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
	List<SuggestionInfo> suggestions;

	/** null when nothing was found. */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}

	public static class SuggestionInfo {
		/** The place's name. */
		public String key;
	}
}
