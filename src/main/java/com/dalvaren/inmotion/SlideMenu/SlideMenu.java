/*
 * Builds a slide-out menu from an Android menu XML resource. It shows the menu by shifting the
 * activity's content view sideways by the menu width, which reveals the menu placed beneath it.
 * createMenu computes the width and the slide animations and parses the items. show parses again,
 * inserts the menu view, binds a list adapter and sends clicks to the listener. hide slides the
 * content back and removes the menu. The menu view, its parent, the content view and the width are
 * static, shared by every instance, and items are filtered at parse time by current store and API
 * level.
 */
package com.dalvaren.inmotion.SlideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.Response.Store;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Constants;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class SlideMenu extends LinearLayout {
	private final static String TAG = LocationSlideMenu.class.getSimpleName();

	/**
	 * Menu width in pixels. It is static, so the latest createMenu call on any instance sets it
	 * for all.
	 */
	private static int menuSize;
	private boolean isShowing = false;
	private static View menu;
	private static ViewGroup parent;
	private static ViewGroup content;
	private Activity activity;
	private SlideMenuInterface.OnSlideMenuItemClickListener callback;
	private ArrayList<SlideMenuItem> menuItemList;
	private SlideFrom slideFrom;
	private static final String STATUS_BAR_HEIGHT = "statusBarHeight";
	private static final String MENU_MODE = "menuWasShown";
	private static final String SUPER_STATE = "superState";
	private int statusHeight = -1;
	private int menuResource;
	/**
	 * Index in the item list of the highlighted entry, given to the adapter on each show.
	 */
	private int lastClickedPosition = 1;

	private TranslateAnimation openAnimation = null;
	private TranslateAnimation closeContentAnimation = null;
	private Typeface font;
    private HashMap<String,String> menuText = new HashMap<>();

	/**
	 * Builds the menu at once. The Context constructors leave activity unset, so createMenu must
	 * run before show or any parse.
	 */
	public SlideMenu(Activity activity, int menuResource,
			SlideMenuInterface.OnSlideMenuItemClickListener cb, int dpWidth, int slideDuration, SlideFrom slideFrom) {
		super(activity);
		createMenu(activity, menuResource, cb, dpWidth, slideDuration, slideFrom);
	}

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void createMenu(Activity activity, int menuResource,
						   SlideMenuInterface.OnSlideMenuItemClickListener callback, int dpWidth, int slideDuration, SlideFrom slideFrom) {
		this.activity = activity;
		this.callback = callback;
		this.slideFrom = slideFrom;
		isShowing = false;

		// Example: dpWidth 250 on a screen of density 2 gives menuSize 500 pixels.
		menuSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, activity.getResources().getDisplayMetrics());
		if (slideFrom == SlideFrom.LEFT) {
			// Both animations run on the content view. Opening, it starts menuSize to the left of
			// its new margin-shifted place, which is where it was, and slides right. Closing,
			// after hide has cleared the margins, it starts menuSize to the right and slides back
			// to zero.
			openAnimation = new TranslateAnimation(-menuSize, 0, 0, 0);
			closeContentAnimation = new TranslateAnimation(menuSize, 0, 0, 0);
		} else {
			// The screen width is only logged. The right-side animations mirror the left ones
			// using menuSize.
			int width;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
				width = size.x;
			} else {
				width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			}

			Log.d(TAG, "width = " + width + ", menuSize = " + menuSize);
			openAnimation = new TranslateAnimation(menuSize, 0, 0, 0);
			closeContentAnimation = new TranslateAnimation(-menuSize, 0, 0, 0);
		}

		openAnimation.setDuration(slideDuration);
		closeContentAnimation.setDuration(slideDuration);
		openAnimation.setFillEnabled(true);
		openAnimation.setFillAfter(true);
		closeContentAnimation.setFillAfter(true);

		this.menuResource = menuResource;
		parseXml(menuResource);
	}

	public void setFont(Typeface f)
	{
		font = f;
	}

	public int getLastClickedPosition() {
		return lastClickedPosition;
	}

	public void addMenuItem(SlideMenuItem item)
	{
		menuItemList.add(item);
	}

	/**
	 * Highlights the first item whose id matches. If no item matches, the position stays
	 * unchanged.
	 */
	public void updateClickedId(int id) {
		for (int i = 0; i < menuItemList.size(); i++) {
			SlideMenuItem item = menuItemList.get(i);
			if (item.id == id) {
				updateClickedPosition(i);
				break;
			}
		}
	}

	void updateClickedPosition(int position) {
		if (position != lastClickedPosition)
			lastClickedPosition = position;
	}

	public void clearMenuItems()
	{
		menuItemList.clear();
	}

	public void show() {
		show(true);
	}

	public void setAsShown()
	{
		show(false);
	}

	private void show(boolean animate)
	{
		if (isShowing == false) {
			// Parsing again on every show rebuilds the list against the current store state,
			// replacing what the list held before.
			parseXml(menuResource);

			//figure out the status bar height
			try {
				// If the activity has a getSupportActionBar method returning non-null, the status
				// bar height is read only on Honeycomb and later. If the method is missing or
				// returns null, toString or the lookup throws and the catch reads the height
				// instead.
				Method getSupportActionBar = activity.getClass().getMethod("getSupportActionBar", (Class[]) null);
				Object sab = getSupportActionBar.invoke(activity, (Object[]) null);
				sab.toString();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getStatusbarHeight();
				}
			}
			catch (Exception e)
			{
				getStatusbarHeight();
			}

			try {
				// The parent of the content frame is used when it is a LinearLayout; otherwise the
				// cast fails and the content frame itself is moved.
				content = (LinearLayout) activity.findViewById(android.R.id.content).getParent();
			}
			catch (java.lang.ClassCastException e)
			{
				content = (FrameLayout) activity.findViewById(android.R.id.content);
			}

			// The opposite margins shift the content by menuSize while keeping its width. For LEFT
			// with menuSize 500, the left margin is 500 and the right margin is -500.
			FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.LEFT);
			if (slideFrom == SlideFrom.LEFT) {
				parm.setMargins(menuSize, 0, -menuSize, 0);
			} else {
				parm.setMargins(-menuSize, 0, menuSize, 0);
			}
			content.setLayoutParams(parm);

			//set menu with animation
			parent = (ViewGroup) content.getParent();

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (slideFrom == SlideFrom.LEFT) {
				menu = inflater.inflate(R.layout.slidemenu_left, null);
			} else {
				menu = inflater.inflate(R.layout.slidemenu_right, (ViewGroup) content.getParent(), false);
			}
			// Explicit params matter most for the left menu, which was inflated with no parent and
			// so carries no layout params of its own.
			FrameLayout.LayoutParams lays = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, Gravity.LEFT);
			lays.setMargins(0, statusHeight, 0, 0); //set the margins to be below status bar
			if (slideFrom == SlideFrom.RIGHT)
				lays.gravity = Gravity.RIGHT;
			menu.setLayoutParams(lays);

			parent.addView(menu);
			// The content must draw above the newly added menu, so that the menu shows only in the
			// strip the content moved away from.
			content.bringToFront();

			//configure listview
			ListView list = (ListView) menu.findViewById(R.id.menu_listview);

			SlideMenuItem[] items = menuItemList.toArray(new SlideMenuItem[menuItemList.size()]);

            // Labels are replaced in place, which is safe here because the items were just rebuilt
            // by the parse above.
            localizeText(items);

			SlideMenuAdapter adap = new SlideMenuAdapter(activity, items, font, lastClickedPosition);

			list.setAdapter(adap);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//update position should happen only if SlideMenuItem.enabled is true
					if (callback != null && menuItemList.get(position).enabled) {
						updateClickedPosition(position);
					}

					// The callback runs for disabled items too. Only the highlight update above is
					// limited to enabled ones.
					if (callback != null) {
						callback.onSlideMenuItemClick(menuItemList.get(position).id);
					}
				}
			});

			if (animate) {
				// setAsShown and state restore pass false, so the content jumps straight to its
				// shifted place.
				content.startAnimation(openAnimation);
			}
			isShowing = true;
		}
	}

    private void localizeText(SlideMenuItem[] menuItems)
    {
        for (SlideMenuItem menuItem : menuItems)
        {
            menuItem.label = Localization.getLocalizedString(menuItem.label);
        }
    }
	
	public void hide()
	{
		if (isShowing)  {
			content.startAnimation(closeContentAnimation);
			// Removal waits for the slide-back to finish, so the menu stays visible beneath the
			// content during the animation. The views are taken now, since a show() before then
			// puts a new menu in the static fields.
			final ViewGroup shownParent = parent;
			final View shownMenu = menu;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					shownParent.removeView(shownMenu);
				}
			}, closeContentAnimation.getDuration());
			
			// Clearing the margins puts the content back in place at once. The closing animation
			// started above is what draws it sliding back.
			FrameLayout.LayoutParams lays = (FrameLayout.LayoutParams) content.getLayoutParams();
			if (lays != null) {
				lays.setMargins(0, 0, 0, 0);
				content.setLayoutParams(lays);
			}
			isShowing = false;
		}		
	}

	public boolean isShowing() {
		return isShowing;
	}

	private void getStatusbarHeight() {
		// -1 means not yet measured, so the height is read once and restored values are kept.
		if (statusHeight == -1)
		{
			Rect r = new Rect();
			Window w = activity.getWindow();
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			// The top of the visible display frame is the height taken up by the status bar.
			statusHeight = r.top;
		}
	}

	/**
	 * Rows show each item's label and icon. The font is applied only when a row is first inflated.
	 */
	private static class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem> {
		final Activity act;
		final SlideMenuItem[] items;
		final Typeface itemFont;
		int lastClickedPosition = -1;

		public SlideMenuAdapter(Activity act, SlideMenuItem[] items, Typeface f, int position) {
			super(act, R.id.menu_label, items);
			this.act = act;
			this.items = items;
			this.itemFont = f;
			lastClickedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;


			if (rowView == null)  {
				// A recycled row already carries its holder in its tag, so only a fresh row needs
				// inflating and lookups.
				rowView = act.getLayoutInflater().inflate(R.layout.slidemenu_left_item, null);

				MenuItemHolder viewHolder = new MenuItemHolder();
				viewHolder.label = (TextView) rowView.findViewById(R.id.menu_label);
				if (itemFont != null)
					viewHolder.label.setTypeface(itemFont);
				viewHolder.icon = (ImageView) rowView.findViewById(R.id.menu_icon);
				rowView.setTag(viewHolder);
			}

			MenuItemHolder holder = (MenuItemHolder) rowView.getTag();
			holder.label.setText(items[position].label);
			holder.icon.setImageDrawable(items[position].icon);
			holder.enabled = items[position].enabled;
			// The row's view id is set to its list position.
			rowView.setId(position);

			return rowView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		class MenuItemHolder {
			public TextView label;
			public ImageView icon;
			public Boolean enabled;
		}

	}
	private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view.isFocusable()) {
				view.setEnabled(enabled);
			}
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			} else if (view instanceof ListView) {
				if (view.isFocusable()) {
					view.setEnabled(enabled);
				}
				ListView listView = (ListView) view;
				int listChildCount = listView.getChildCount();
				for (int j = 0; j < listChildCount; j++) {
					if (view.isFocusable()) {
						listView.getChildAt(j).setEnabled(false);
					}
				}
			}
		}
	}
	private void parseXml(int menu) {
		// A new list each time, so items added earlier through addMenuItem are not kept across a
		// parse.
		menuItemList = new ArrayList<>();
		try {
			XmlResourceParser xpp = activity.getResources().getXml(menu);
			xpp.next();
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if (eventType == XmlPullParser.START_TAG) {
					
					String elemName = xpp.getName();

					if (elemName.equals("item")) {
						// In compiled XML a resource reference attribute reads as "@" followed by
						// the decimal resource id. The code strips the "@" and parses the number.
						String enabledValue = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "enabled");
						String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
						String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
						String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
						String requireAPI = xpp.getAttributeValue("http://schemas.android.com/apk/res-auto", "requiredAPI");
						String menuType = xpp.getAttributeValue("http://schemas.android.com/apk/res-auto", "menuType");


						// Items with no requiredAPI count as level 2.
						if (requireAPI == null || requireAPI.isEmpty()) {
							requireAPI = String.valueOf(2);
						}

						SlideMenuItem item = new SlideMenuItem();
						item.id = Integer.valueOf(resId.replace("@", ""));
						item.icon = activity.getResources().getDrawable(Integer.valueOf(iconId.replace("@", "")));
						item.label = resourceIdToString(textId);
						// An item is enabled unless its enabled attribute is "false", compared
						// ignoring case.
						item.enabled = !enabledValue.equalsIgnoreCase("false");
						item.requiredAPI = Integer.valueOf(requireAPI);
						item.type = Type.fromString(menuType);

						boolean addItem = true;

						// Items are recognised by their resolved label. Support shows only when a
						// current store exists, has support, and the device has telephony.
						boolean isSupportItem = item.label.equals(getResources().getString(R.string.menu_support));
						if (isSupportItem && (Stores.currentStore() == null || !Stores.currentStore().isHasSupport() || !Utils.hasTelephony(getContext()))) {
							addItem = false;
						}
						
						boolean isLaborControlItem = item.label.equals(getResources().getString(R.string.menu_labor_control));
						// Labor control shows only when a current store exists, has labor, and
						// does not hide labor control.
						if (isLaborControlItem && (Stores.currentStore() == null || !Stores.currentStore().isHasLabor() || Stores.currentStore().isHideLaborControl())) {
							addItem = false;
						}

						// Items needing a higher level than the cache server's API version are
						// dropped.
						if (item.requiredAPI > Constants.CACHE_SERVER_VERSION_FOR_API) {
							addItem = false;
						}

						if (!isValidMenuItemForStoreType(item)) {
							addItem = false;
						}

						if (addItem) {
							menuItemList.add(item);
						}
					}
				}
				
				eventType = xpp.next(); //move to next element 
			}
		} catch (Exception e) {
			// An exception ends the parse, and the list keeps the items added before it.
			e.printStackTrace();
		}
	}
	
	private String resourceIdToString(String text)
	{
		// Example: "@123" is looked up as string resource 123, and text without "@" is returned
		// unchanged.
		if (text.contains("@")) {
			String id = text.replace("@", "");
			text = activity.getResources().getString(Integer.valueOf(id));
		}	
		return text;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			if (state instanceof Bundle) {
				Bundle bundle = (Bundle) state;
				// The height is restored before show so the menu is placed below the saved status
				// bar height, which getStatusbarHeight then leaves alone.
				statusHeight = bundle.getInt(STATUS_BAR_HEIGHT);
				if (bundle.getBoolean(MENU_MODE))
					this.show(false);
				super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE));
			}
			else
				super.onRestoreInstanceState(state);
		}
		catch (NullPointerException npe)
		{
			//quietly eat null pointer issue
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent state is wrapped with the showing flag and the status height under fixed keys
		// that onRestoreInstanceState reads back.
		Bundle bundle = new Bundle();
		bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
		bundle.putBoolean(MENU_MODE, isShowing);
		bundle.putInt(STATUS_BAR_HEIGHT, statusHeight);
		
		return bundle;
	}

	private boolean isValidMenuItemForStoreType(SlideMenuItem item) {
		// Without a current store only items of type ANY are valid.
		return item.type == Type.ANY || (Stores.currentStore() != null && item.type.valueOf() == Stores.currentStore().getType().valueOf());
	}

	public enum Type implements Utils.IEnumerator	{
		ANY,
		FOOD_BEV,
		HOTEL;

		public static Type fromString(String type) {
			// Accepts either the name or its digit. Example: "1" or "FNB" gives FOOD_BEV, while
			// null or any unknown text gives ANY.
			return "ANY".equals(type) || "0".equals(type) ? Type.ANY
					: "FNB".equals(type) || "1".equals(type) ? Type.FOOD_BEV
							: "HOTEL".equals(type) || "2".equals(type) ? Type.HOTEL
									: Type.ANY;
		}

		@Override
		public int valueOf() {
			// ANY is 0, FOOD_BEV 1 and HOTEL 2. isValidMenuItemForStoreType compares these numbers
			// with the store type's own.
			return this == FOOD_BEV ? 1 : this == HOTEL ? 2 : 0;
		}

		public Store.Type storeType() {
			// FOOD_BEV maps to Store.Type.FOOD_BEV, and every other constant maps to
			// Store.Type.HOTEL.
			return this == FOOD_BEV ? Store.Type.FOOD_BEV : Store.Type.HOTEL;
		}
	}

	/**
	 * One parsed menu entry. id is the item's resource id and is passed to the click listener.
	 */
	public static class SlideMenuItem {
		public Drawable icon;
		public int id;
		public String label;
		public Boolean enabled;
		public int requiredAPI;
		public Type type;
	}
	
	public enum SlideFrom {
		LEFT,
		RIGHT,
	}
}
