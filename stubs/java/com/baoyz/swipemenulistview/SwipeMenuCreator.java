// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (com.baoyz.swipemenulistview): fills a row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
