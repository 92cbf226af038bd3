// Part of the stand-in for the Baidu Map SDK's search services (no counterpart in the SDK): the place list that
// SuggestionSearch, GeoCoder and RoutePlanSearch answer from, "places" of the class path resource /stubdata.json.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class PlaceList {
	private static List<JSONObject> places;

	public static synchronized List<JSONObject> places() {
		if (places == null) {
			Scanner in = new Scanner(PlaceList.class.getResourceAsStream("/stubdata.json"), "UTF-8");
			try {
				JSONArray array = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("places");
				places = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					places.add(array.getJSONObject(i));
				}
			} catch (JSONException e) {
				throw new IllegalStateException("/stubdata.json: " + e.getMessage(), e);
			} finally {
				in.close();
			}
		}
		return places;
	}

	/** An empty city means any city; "长沙" matches "长沙市" and the other way round. */
	public static boolean inCity(JSONObject place, String city) {
		String c = place.optString("city");
		return city == null || city.length() == 0 || c.startsWith(city) || city.startsWith(c);
	}

	/** The first place of the city whose address contains the given address, or whose address or name it contains. */
	public static JSONObject find(String city, String address) {
		if (address == null || address.length() == 0) {
			return null;
		}
		for (JSONObject place : places()) {
			String a = place.optString("address");
			if (inCity(place, city) && (a.contains(address) || address.contains(a)
					|| address.contains(place.optString("name")))) {
				return place;
			}
		}
		return null;
	}

	public static LatLng location(JSONObject place) {
		return new LatLng(place.optDouble("lat"), place.optDouble("lng"));
	}

	/** Great-circle distance in metres. */
	public static int distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
