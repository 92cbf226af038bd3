// Stand-in for the Baidu Map SDK's PlanNode (com.baidu.mapapi.search.route): a route's start or end, a place in a city.
package com.baidu.mapapi.search.route;

public class PlanNode {
	final String city;
	final String place;

	private PlanNode(String city, String place) {
		this.city = city;
		this.place = place;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String place) {
		return new PlanNode(city, place);
	}
}
