/*
 * Click callbacks for the slide menus: one receives the clicked item's id, the other that id plus
 * a Store.Type.
 */
package com.dalvaren.inmotion.SlideMenu;

import com.dalvaren.inmotion.Api.Response.Store;

public interface SlideMenuInterface {	
	interface OnSlideMenuItemClickListener {
		void onSlideMenuItemClick(int itemId);
	}
	interface onLocationSlideMenuItemClickListener {
		void onSlideMenuItemClick(int itemId, Store.Type type);
	}
}
