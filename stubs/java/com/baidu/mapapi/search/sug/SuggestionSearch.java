// Stand-in for the Baidu Map SDK's SuggestionSearch (com.baidu.mapapi.search.sug), a service: the places of the
// requested city whose name or address contains the keyword, from PlaceList, delivered later on the main Looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONObject;

import java.util.ArrayList;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		for (JSONObject place : PlaceList.places()) {
			if (PlaceList.inCity(place, option.city) && (place.optString("name").contains(option.keyword)
					|| place.optString("address").contains(option.keyword))) {
				if (result.suggestions == null) {
					result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
				}
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.optString("name");
				result.suggestions.add(info);
			}
		}
		if (result.suggestions == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
