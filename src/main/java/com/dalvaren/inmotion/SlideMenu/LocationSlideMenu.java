/*
 * Builds and runs a side menu that pushes the activity's content aside and lists stores as
 * expandable groups (locations) with child rows (revenue centres). createMenu works out the menu
 * width from the screen and sets up the open and close translate animations. It then parses the
 * store list into group items, split into hotel and food-and-beverage lists. show() shifts the
 * content, inflates and attaches the menu, and binds the inner adapter to the list for the current
 * type. Row taps, type-button taps and hide() report an id and store type through the callback,
 * and pull to refresh reloads the stores and rebuilds the lists. The menu views are held in static
 * fields, so every instance shares them.
 */
package com.dalvaren.inmotion.SlideMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.Store;
import com.dalvaren.inmotion.Api.Response.StoreResponse;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.View.PullToRefreshExpandableListView;
import com.dalvaren.inmotion.View.SegmentedControlButton;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LocationSlideMenu extends LinearLayout implements View.OnClickListener {
	private static final String TAG = LocationSlideMenu.class.getSimpleName();

	/**
	 * Bundle keys used together by onSaveInstanceState and onRestoreInstanceState; both must use
	 * the same three keys.
	 */
	private static final String SUPER_STATE = "superState";
	private static final String MENU_MODE = "menuWasShown";
	private static final String STATUS_BAR_HEIGHT = "statusBarHeight";

	/**
	 * Fraction of the display width the menu takes; on a 1080 px wide screen menuSize is
	 * (int)(1080 * 0.90) = 972.
	 */
	private static final float LOCATION_MENU_WEIGHT = 0.90f;

	/**
	 * Modes passed to show(int): in ALL_STORES_NOT_SELECTABLE, taps on group 0 are ignored and the
	 * type header is hidden.
	 */
	public static final int ALL_STORES_SELECTABLE = 0;
	public static final int ALL_STORES_NOT_SELECTABLE = 1;

	private Typeface font;
	
	/**
	 * Static, so the content, its parent and the inflated menu set by the latest show() are the
	 * ones any instance's hide() acts on.
	 */
	private static ViewGroup content;
	private static ViewGroup parent;
	private static View menu;
	private static int menuSize;
	private MainActivity activity;

	/**
	 * The list the adapter shows; after parseStoreList or onClick it is the same object as
	 * restaurantsItemList or hotelItemList, not a copy.
	 */
	private ArrayList<GroupItem> menuItemList;
	private ArrayList<GroupItem> restaurantsItemList;
	private ArrayList<GroupItem> hotelItemList;

	/**
	 * Chooses which type list is shown and which store type goes to the callback; null until
	 * createMenu gives it a default.
	 */
	private SlideMenu.Type mCurrentType;

	private boolean isShowing = false;
	/**
	 * -1 means not yet measured; getStatusbarHeight fills it once and show() uses it as the menu's
	 * top margin.
	 */
	private int statusHeight = -1;
	/**
	 * Group position that show() re-expands when isExpanded is set; 0 means nothing to re-expand.
	 */
	private int lastClickedPosition = 0;
	private int isAllStoresSelectable = ALL_STORES_SELECTABLE;
	private boolean isExpanded = false;
	/**
	 * Set when a type button picks a type other than the current store's; hide() then reports the
	 * new type with id 0, and a row tap clears it.
	 */
	private boolean isLocationTypeChangeDirty = false;
	private SlideMenuInterface.onLocationSlideMenuItemClickListener callback;
	private PullToRefreshExpandableListView list;
	private SegmentedControlButton hotelsTypeButton;
	private SegmentedControlButton foodAndBevTypeButton;
	private SlideFrom slideFrom;

	/**
	 * Both animations run on the content view, which show() and hide() have already moved with
	 * margins, so each starts from the old place and ends at 0.
	 */
	private TranslateAnimation openAnimation = null;
	private TranslateAnimation closeContentAnimation = null;
	private SlideMenuExpandableAdapter adapter;
	private PullToRefreshExpandableListView pullToRefreshExpandableListView;

	public LocationSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationSlideMenu(Context context) {
		super(context);
	}

	public static enum AlertIcon {
		RED, YELLOW, NONE
	}

	public static enum DirectionIcon {
		UP, DOWN, NONE
	}

	public static enum SlideFrom {
		LEFT, RIGHT
	}

	/**
	 * A location row; the revenue centres with the same location id are added to its list by
	 * parseStoreList.
	 */
	static class GroupItem extends LocationMenuItem {
		List<ChildItem> revenueCenterList;

		public static class Builder extends LocationMenuItem.Builder<GroupItem> {

			@Override
			public GroupItem build(Index idx) {
				// setupItem gets the Index that parseStoreList shares across every build, before
				// the inherited fields are passed to the new item.
				setupItem(idx);
				return new GroupItem(id, locationId, alertIcon,
						directionIcon, name, current, isHotel);
			}

		}

		GroupItem(int id, BigInteger locationId, AlertIcon alertIcon,
				DirectionIcon salesDirectionIcon, String name, String current,
				boolean isHotel) {
			super(id, locationId, alertIcon, salesDirectionIcon, name, current,
					isHotel);

			// Starts empty; children are appended later, so a group with none shows no expand
			// button when there is more than one group.
			revenueCenterList = new ArrayList<LocationSlideMenu.ChildItem>();
		}

		public List<ChildItem> getRevenueCenterList() {
			return revenueCenterList;
		}

	}

	/**
	 * A store that has a revenue centre id, shown as a child under the group with the same
	 * location id.
	 */
	static class ChildItem extends LocationMenuItem {
		BigInteger revenueCenter;

		public static class Builder extends LocationMenuItem.Builder<ChildItem> {
			private BigInteger revenueCenter;

			public Builder setRevenueCenter(BigInteger revenueCenter) {
				this.revenueCenter = revenueCenter;
				return this;
			}

			@Override
			public ChildItem build(Index idx) {
				setupItem(idx);
				return new ChildItem(id, locationId, alertIcon,
						directionIcon, name, current, isHotel, revenueCenter);
			}

		}

		public BigInteger getRevenueCenter() {
			return revenueCenter;
		}

		ChildItem(int id, BigInteger locationId, AlertIcon alertIcon,
				DirectionIcon salesDirectionIcon, String name, String current,
				boolean isHotel, BigInteger revenueCenter) {
			super(id, locationId, alertIcon, salesDirectionIcon, name, current,
					isHotel);

			this.revenueCenter = revenueCenter;
		}

	}

	/**
	 * Only sets up data and animations through createMenu; no views exist until show().
	 */
	public LocationSlideMenu(MainActivity activity, List<Store> storeList, SlideMenuInterface.onLocationSlideMenuItemClickListener callback,
			int width, int duration, com.dalvaren.inmotion.SlideMenu.LocationSlideMenu.SlideFrom slideFromSide) {
		super(activity);
		createMenu(activity, storeList, callback, width, duration, slideFromSide);
	}
	
	public ExpandableListView getListView(){
		return list;
	}

	/**
	 * Can be called again on an existing menu; it resets isShowing and rebuilds the lists but
	 * keeps the type already chosen.
	 */
	public void createMenu(MainActivity activity, List<Store> storeList, SlideMenuInterface.onLocationSlideMenuItemClickListener callback,
			int width, int duration, com.dalvaren.inmotion.SlideMenu.LocationSlideMenu.SlideFrom slideFromSide) {
		this.activity = activity;
		this.callback = callback;
		this.slideFrom = slideFromSide;

		this.isShowing = false;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// For example, widthPixels 720 gives menuSize 648, the menu width and the content shift in
		// show().
		menuSize = (int) (displaymetrics.widthPixels * LOCATION_MENU_WEIGHT);

		if (slideFromSide == SlideFrom.LEFT) {
			// From the left the content moves right by menuSize, so opening starts at -menuSize
			// relative to the new spot, its old place. Closing starts at +menuSize relative to its
			// reset place, the shifted spot.
			openAnimation = new TranslateAnimation(-menuSize, 0, 0, 0);
			closeContentAnimation = new TranslateAnimation(menuSize, 0, 0, 0);
		} else {
			int realWidth = 0;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
				Point size = new Point();
				WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				w.getDefaultDisplay().getSize(size);
				realWidth = size.x;
			}else{
				WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				realWidth = w.getDefaultDisplay().getWidth();
			}

			Log.d(TAG, "width = "+realWidth+", menuSize = "+menuSize);
			
			// From the right the signs flip: the content moves left, so opening starts at
			// +menuSize and closing at -menuSize.
			openAnimation = new TranslateAnimation(menuSize, 0, 0, 0);
			closeContentAnimation = new TranslateAnimation(-menuSize, 0, 0, 0);
			
		}

		openAnimation.setDuration(duration);
		closeContentAnimation.setDuration(duration);
		// The open animation keeps its end transform after it finishes, so the content stays where
		// the margins put it.
		openAnimation.setFillEnabled(true);
		openAnimation.setFillAfter(true);
		closeContentAnimation.setFillAfter(true);

		// The type is only defaulted, to the current store's, so a type chosen before a later
		// createMenu() call is kept.
		if (mCurrentType == null) {
			mCurrentType = Stores.currentStore().getType().equals(Store.Type.HOTEL) ? SlideMenu.Type.HOTEL : SlideMenu.Type.FOOD_BEV;
		}

		// Parsed last, so mCurrentType, now set, decides which type list becomes menuItemList.
		parseStoreList(storeList);
	}
	
	/**
	 * Runs from pull to refresh and returns the last-updated text only when the request hands back
	 * a StoreResponse directly; otherwise it returns null and the callbacks do the work.
	 */
	@SuppressWarnings("deprecation")
	String getStores(){
		
		Stores.initializeStores(activity.getApplicationContext(),activity);
		
		MicrosAPIRequest request = new MicrosAPIRequest();
		Object response = request.getStores(activity.getApplicationContext(),
				"",
				new MicrosAPIRequest.ApiResponseHandler<StoreResponse>(
						new StoreResponse(), activity) {
					@Override
					public void onSuccess(Object resultData) {
						if (resultData instanceof StoreResponse) {
							// On success the shared store list is replaced, the menu lists are
							// rebuilt and the refresh spinner is ended.
							Stores.getAllStores().clear();
							Stores.setAllStores(((StoreResponse) resultData).storeList);
							// parseStoreList makes a new menuItemList object, so the adapter must
							// be given it again or it would keep showing the old list.
							parseStoreList(Stores.getAllStores());
							adapter.setMenuItems(menuItemList);
							adapter.notifyDataSetChanged();
							list.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(String message) {
						// A failure only ends the refresh; the current lists stay as they were.
						list.onRefreshComplete();
					}
				});
		
		String lastUpdated = null;
		
		if(response instanceof StoreResponse){
			lastUpdated = ((StoreResponse) response).getLastupdated();
		}
		
		return lastUpdated;
	}

	/**
	 * Records the group that show() should re-expand the next time the menu opens.
	 */
	public void updateClickedPosition(int position) {
		if (position != lastClickedPosition)
			lastClickedPosition = position;
	}

	public void clearMenuItems() {
		// Clears the shown list in place; since it is the same object as one type list, that type
		// list is emptied too.
		menuItemList.clear();
	}

	/**
	 * <p>
	 * Shows the {@link LocationSlideMenu}.
	 * </p>
	 * <p>
	 * Does nothing if the menu is already open.
	 * </p>
	 */
	public void show(final int isAllStoresSelectable) {
		// Stored even when the menu is already open, because the group click listener reads this
		// field at tap time.
		this.isAllStoresSelectable = isAllStoresSelectable;

		show(true);
	}

	/**
	 * <p>
	 * Shows the {@link LocationSlideMenu} slide in menu animation is optional.
	 * </p>
	 * <p>
	 * Does nothing if the menu is already open.
	 * </p>
	 * 
	 * @param animate
	 *            Should the menu being showed with animation.
	 */

	private void show(boolean animate) {
		if (!isShowing) {

			try{
			    // Reflection finds getSupportActionBar if the activity has it; a missing method
			    // throws, and a null result makes toString() throw NullPointerException, so both
			    // end in the catch.
			    Method getSupportActionBar = activity.getClass().getMethod("getSupportActionBar", new Class<?>[] {});
			    Object sab = getSupportActionBar.invoke(activity, new Object[]{});
			    sab.toString();
			
			    // With a support action bar the status bar is measured only on Honeycomb or later;
			    // in the catch it is always measured.
			    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
						getStatusbarHeight();
				    }
			
			}
			catch (Exception e){
				// no support action bar available
				getStatusbarHeight();
			}
			
			// Uses the parent of android.R.id.content when that parent is a LinearLayout;
			// otherwise the cast fails and the content frame itself is moved.
			try {
				content = (LinearLayout) activity
						.findViewById(android.R.id.content).getParent();
			} catch (ClassCastException e) {
				content = (FrameLayout) activity
						.findViewById(android.R.id.content);
			}

			FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.LEFT);

			// Opposite margins keep the content's width while moving it; with menuSize 972 from
			// the left, the left edge moves to 972 and the right edge overflows by 972.
			if (slideFrom == SlideFrom.LEFT) {
				parm.setMargins(menuSize, 0, -menuSize, 0);
			} else {
				parm.setMargins(-menuSize, 0, menuSize, 0);
			}

			content.setLayoutParams(parm);

			parent = (ViewGroup) content.getParent();

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (slideFrom == SlideFrom.LEFT) {
				// The left layout is inflated with no parent. The right layout is inflated against
				// the parent for its layout params but is not attached until addView.
				menu = inflater.inflate(R.layout.slidemenu_left, null);
			} else {
				menu = inflater.inflate(R.layout.slidemenu_right, (ViewGroup)content.getParent(), false);

				View headingView = menu
						.findViewById(R.id.store_type_headding);

				foodAndBevTypeButton = (SegmentedControlButton) headingView
						.findViewById(R.id.segmented_button_fab);
				hotelsTypeButton = (SegmentedControlButton) headingView
						.findViewById(R.id.segmented_button_hotels);

				foodAndBevTypeButton.setOnClickListener(this);
				hotelsTypeButton.setOnClickListener(this);

				foodAndBevTypeButton.setChecked(Stores.currentStore().getType()
						.equals(Store.Type.FOOD_BEV));
				hotelsTypeButton.setChecked(Stores.currentStore().getType()
						.equals(Store.Type.HOTEL));

				// The food-and-beverage/hotels switch is hidden when no hotels exist or when
				// all-stores selection is off.
				if (!Stores.isHotelsAvailable()
						|| isAllStoresSelectable == ALL_STORES_NOT_SELECTABLE) {
					headingView.setVisibility(View.GONE);
				}
			}

			FrameLayout.LayoutParams lays = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
			// The top margin puts the menu below the status bar height measured above.
			lays.setMargins(0, statusHeight, 0, 0);

			if (slideFrom == SlideFrom.RIGHT) {
				lays.gravity=Gravity.RIGHT;
			}

			// The inner view is forced to menuSize wide; its layout params must be LinearLayout
			// params or the cast throws.
			View menuView = menu.findViewById(R.id.slideMenuRightParent);
			LinearLayout.LayoutParams menuLayout = (LinearLayout.LayoutParams) menuView.getLayoutParams();
			menuLayout.width = menuSize;
			menuView.setLayoutParams(menuLayout);
			
			menu.setLayoutParams(lays);

			// The menu goes into the same parent as the content, and the content is brought to the
			// front so it draws over the menu where they overlap.
			parent.addView(menu);

			content.bringToFront();
			
			// Pull to refresh calls getStores, whose result the list is given as its last-updated
			// text.
			PullToRefreshExpandableListView.OnRefreshListener onRefresh = new PullToRefreshExpandableListView.OnRefreshListener() {
				
				public String onRefresh() {
					return getStores();
				}
			};

			list = (PullToRefreshExpandableListView) menu.findViewById(R.id.menu_listview);
			list.setOnRefreshListener(onRefresh);
  
			// The adapter is given the current menuItemList object; refresh and the type buttons
			// later swap it with setMenuItems.
			adapter = new SlideMenuExpandableAdapter(activity, menuItemList, font);
			list.setAdapter(adapter);
			
			// Set listeners
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if (callback != null) {
						isLocationTypeChangeDirty = false;

						callback.onSlideMenuItemClick(
								menuItemList.get(groupPosition)
										.getRevenueCenterList()
										.get(childPosition).getId(), mCurrentType.storeType());
					}
					return true;
				}
			});

			// Returning true consumes every group tap, so a row tap never expands a group;
			// expansion goes through the row's expand button. In not-selectable mode a tap on
			// group 0 does nothing.
			list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int position, long id) {
					if (callback != null
							&& !(isAllStoresSelectable == ALL_STORES_NOT_SELECTABLE && position == 0)) {
						isLocationTypeChangeDirty = false;

						callback.onSlideMenuItemClick(menuItemList
								.get(position).getId(), mCurrentType.storeType());
					}
					return true;
				}
			});
    
			// With a single group it is expanded at once; the adapter hides the expand button in
			// that case.
			if (menuItemList.size() == 1) {
				list.expandGroup(0);
			}

			// Re-expands the last clicked group only if a group was left expanded; position 0 is
			// never re-expanded here.
			if (lastClickedPosition != 0) {
				if (isExpanded) {
					adapter.expandLocation(lastClickedPosition);
				}
			}

			// onRestoreInstanceState passes false so a restored menu appears without sliding.
			if (animate) {
				content.startAnimation(openAnimation);
			}

			isShowing = true;
		}
	}

	/**
	 * <p>
	 * Hides the {@link LocationSlideMenu} the menu is slide out.
	 * </p>
	 * <p>
	 * Does nothing if the menu is already closed.
	 * </p>
	 */
	public void hide() {

		if (isShowing) {
			// The margins are reset to 0 below, so the close animation starts at +/-menuSize
			// relative and slides back to the reset place.
			content.startAnimation(closeContentAnimation);
			// The menu stays attached until the close animation ends, so it is visible while the
			// content slides back. The views are taken now, since a show() before then puts a new
			// menu in the static fields.
			final ViewGroup shownParent = parent;
			final View shownMenu = menu;
			postDelayed(new Runnable() {

				public void run() {
					shownParent.removeView(shownMenu);
				}
			}, closeContentAnimation.getDuration());

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) content
					.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.setMargins(0, 0, 0, 0);
				content.setLayoutParams(layoutParams);
			}

			isShowing = false;

			// A type switched with the buttons but not followed by a row tap is still reported, as
			// id 0 with the new type.
			if (isLocationTypeChangeDirty) {
				isLocationTypeChangeDirty = false;
				callback.onSlideMenuItemClick(0, mCurrentType.storeType());
			}
		}
	}

	/**
	 * 
	 * @return true if the menu is showing, false otherwise.
	 */
	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * The top of the window's visible display frame is taken as the status bar height, measured
	 * once and then kept, also across save and restore.
	 */
	private void getStatusbarHeight() {
		if (statusHeight == -1) {
			Rect r = new Rect();
			Window w = activity.getWindow();
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			statusHeight = r.top;
		}
	}

	/**
	 * Rebuilds all three lists from scratch. Stores with a revenue centre id become children, all
	 * others groups. A child whose group has not appeared yet waits in strayChildren and is
	 * retried after each store. For example, input [child A at location 5, group G at location 5]:
	 * A waits after step 1, and after step 2 it moves under G. Children whose group never appears
	 * are left out.
	 */
	private void parseStoreList(List<Store> storeList) {
		menuItemList = new ArrayList<LocationSlideMenu.GroupItem>();
		hotelItemList = new ArrayList<LocationSlideMenu.GroupItem>();
		restaurantsItemList = new ArrayList<LocationSlideMenu.GroupItem>();

		List<ChildItem> strayChildren = new ArrayList<LocationSlideMenu.ChildItem>();
		
		// One Index is shared by every build in this pass.
		LocationMenuItem.Index idx = new LocationMenuItem.Index();

		for (Store store : storeList) {

			if (store.getRevenueCentreId() != null) {
				ChildItem.Builder builder = new ChildItem.Builder();
				builder.setRevenueCenter(store.getRevenueCentreId())
						.setLocationId(store.getLocationId())
						.setName(store.getName()).setCurrent(store.getSalesToday())
						.setHotel(store.isHotel())
						.setAlertIcon(store.isHasAlert() ? AlertIcon.RED : (store.isHasIndicator() ? AlertIcon.YELLOW : AlertIcon.NONE))
						.setDirectionIcon(store.getSalesDirection().intValue() == 1 ? DirectionIcon.UP : DirectionIcon.DOWN);

				ChildItem item = builder.build(idx);
				
				BigInteger locationID = store.getLocationId();
				
				boolean foundParent = false;
				for(GroupItem groupItem : menuItemList) {
					if (groupItem.getLocationId().equals(locationID)) {
						foundParent = true;
						groupItem.getRevenueCenterList().add(item);
						break;
					}
				}
				if (!foundParent) {
					strayChildren.add(item);
				}
			} else {
				GroupItem.Builder builder = new GroupItem.Builder();
				builder.setLocationId(store.getLocationId())
						.setName(store.getName()).setCurrent(store.getSalesToday())
						.setHotel(store.isHotel())
						.setAlertIcon(store.isHasAlert() ? AlertIcon.RED : (store.isHasIndicator() ? AlertIcon.YELLOW : AlertIcon.NONE))
						.setDirectionIcon(store.getSalesDirection().intValue() == 1 ? DirectionIcon.UP : DirectionIcon.DOWN);

				menuItemList.add(builder.build(idx));
			}
			// clean up list of stray children: one placed in its group leaves the list
			for (Iterator<ChildItem> it = strayChildren.iterator(); it.hasNext();) {
				ChildItem item = it.next();
				for (GroupItem group : menuItemList) {
					if (item.getLocationId().equals(group.getLocationId())) {
						group.getRevenueCenterList().add(item);
						it.remove();
						break;
					}
				}
			}
		}

		// Groups are split by their hotel flag; children follow their group.
		for (GroupItem group : menuItemList) {
			if (group.isHotel()) {
				hotelItemList.add(group);
			} else {
				restaurantsItemList.add(group);
			}
		}
		
		// menuItemList becomes the same object as the list for mCurrentType.
		menuItemList = (mCurrentType == SlideMenu.Type.FOOD_BEV) ? restaurantsItemList
				: hotelItemList;
	}

	private String resourceIdToString(String idString) {
		String newName = idString;
		if (idString.contains("@")) {
			String newNameID = idString.replace("@", "");
			newName = activity.getResources().getString(
					Integer.valueOf(newNameID));
		}
		return newName;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			// The saved height is restored before show(false), so the menu is placed with it and
			// getStatusbarHeight does not measure again.
			statusHeight = bundle.getInt(STATUS_BAR_HEIGHT);
			if (bundle.getBoolean(MENU_MODE))
				show(false);
			super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE));
		} else
			super.onRestoreInstanceState(state);
		} catch (NullPointerException e) {
			// do nothing
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
		bundle.putBoolean(MENU_MODE, isShowing);
		bundle.putInt(STATUS_BAR_HEIGHT, statusHeight);
		return bundle;
	}

	/**
	 * Binds groups and their children to rows and animates each group's expand arrow; it keeps at
	 * most one group expanded through its expand button.
	 */
	private class SlideMenuExpandableAdapter extends BaseExpandableListAdapter {
		private List<GroupItem> menuItems = null;
		private Context context = null;
		private Typeface font = null;
		private LayoutInflater inflater = null;
		/**
		 * Maps a group position to the expand button now bound to it; getGroupView moves entries
		 * when rows are recycled.
		 */
		private SparseArray<ImageView> expandButtons = null;
		/**
		 * Start angles of pending arrow rotations by group position; an entry is removed when its
		 * animation ends.
		 */
		private SparseArray<Float> expandRotations = null;
		/**
		 * Group opened through expandLocation, or -1 when none.
		 */
		private int expandedButtonIndex = -1;

		public SlideMenuExpandableAdapter(Context inContext, List<GroupItem> menuItemList, Typeface font) {
			this.context = inContext;
			this.menuItems = menuItemList;
			this.font = font;
			this.inflater = LayoutInflater.from(context);
			this.expandButtons = new SparseArray<ImageView>();
			this.expandRotations = new SparseArray<Float>();
		}

		public void setMenuItems(List<GroupItem> menuItems) {
			this.menuItems = menuItems;
		}

		@Override
		public int getGroupCount() {
			return menuItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menuItems.get(groupPosition).getRevenueCenterList().size();
		}

		@Override
		public Object getGroup(int i) {
			return menuItems.get(i);
		}

		@Override
		public Object getChild(int i, int j) {
			return menuItems.get(i).getRevenueCenterList().get(j);
		}

		/**
		 * Ids are simply the positions, so they change when the list is swapped.
		 */
		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public long getChildId(int i, int j) {
			return j;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			// Clears isExpanded only when the collapsed group is the one show() would re-expand.
			if (groupPosition == lastClickedPosition)
				isExpanded = false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			isExpanded = true;
		}

		/**
		 * Toggles a group. If position 3 is tapped while 2 is open: 3 expands with its arrow
		 * starting at 0, 2 collapses with its arrow starting at 180 if visible, and the index
		 * becomes 3. Tapping 3 again skips the expand, collapses 3 and sets the index to -1.
		 */
		public void expandLocation(final int position) {
			lastClickedPosition = position;
			if (position != expandedButtonIndex) {
				list.expandGroup(position);
				expandRotations.put(position, 0.0f);
				scrollIfNeeded(position);
			}
			if (expandedButtonIndex != -1) {
				list.collapseGroup(expandedButtonIndex);
				int first = list.getFirstVisiblePosition();
				int last = list.getLastVisiblePosition();
				if (expandedButtonIndex >= first && expandedButtonIndex <= last) {
					expandRotations.put(expandedButtonIndex, 180.0f);
				}
			}
			expandedButtonIndex = (position == expandedButtonIndex ?	-1 : position);

			// Rebinding all rows lets getGroupView start the rotations just recorded.
			list.invalidateViews();
		}

		/**
		 * Estimates the flat position of the group's last child as group position plus child
		 * count, read from menuItemList. For group 4 with 3 children that is 7; if 7 is at or past
		 * the last visible row, the list scrolls to 8.
		 */
		public void scrollIfNeeded(final int position) {
			int lastVis = list.getLastVisiblePosition();
			int bottomChildPosition = position + menuItemList.get(position).getRevenueCenterList().size();

			if(bottomChildPosition >= lastVis){
				list.smoothScrollToPosition(bottomChildPosition + 1);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Reuses recycled rows through a holder; the expand button's tag holds the group it is
		 * bound to, -1 before its first bind.
		 */
		@Override
		public View getGroupView(final int position, boolean isExpanded,
				View rowView, ViewGroup parentView) {
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.slidemenu_right_group_cell,
						null);
				final MenuItemHolder viewHolder = new MenuItemHolder();
				viewHolder.name = (TextView) rowView.findViewById(R.id.location_name);
				
				viewHolder.current = (TextView) rowView.findViewById(R.id.location_current);
				viewHolder.alertIcon = (ImageView) rowView.findViewById(R.id.alert_icon);
				viewHolder.salesDirectionIcon = (ImageView) rowView.findViewById(R.id.location_up_down);
				viewHolder.expandButton = (ImageView) rowView.findViewById(R.id.expand_button);
				viewHolder.expandButton.setTag(-1);

				viewHolder.expandButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the tag, not a captured position, because a recycled row is
						// rebound to other groups.
						int thisPosition = (Integer) v.getTag();
						expandLocation(thisPosition);
					}
				});
				rowView.setTag(viewHolder);
			}
			
			final MenuItemHolder holder = (MenuItemHolder) rowView.getTag();

			holder.name.setText(menuItems.get(position).getName());
			
			final ViewTreeObserver observer= holder.name.getViewTreeObserver();
			// Truncation needs the laid-out width, which is known just before drawing; the
			// listener removes itself so it runs once per bind.
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			    @Override
			    public boolean onPreDraw() {
			        holder.name.getViewTreeObserver().removeOnPreDrawListener(this);
			        
			        truncateIfNeeded(holder.name);
			        return true;
			    }
			});

			holder.current.setText(menuItems.get(position).getCurrent());
			holder.alertIcon.setImageDrawable(getAlertDrawable(menuItems.get(
					position).getAlertIcon()));
			holder.salesDirectionIcon
					.setImageDrawable(getSalesDirectionDrawable(menuItems.get(
							position).getDirectionIcon()));
			// The button takes up space even when it is invisible, keeping rows aligned, and is
			// gone with one group, which show() expands.
			if (menuItems.size() > 1) {
				holder.expandButton
						.setVisibility((getChildrenCount(position) > 0) ? View.VISIBLE
								: View.INVISIBLE);
			} else {
				holder.expandButton.setVisibility(View.GONE);
			}
			holder.expandButton.clearAnimation();
			// A pending start angle animates the arrow toward 180 when expanded or 0 when
			// collapsed; otherwise the angle is set at once.
			if (expandRotations.get(position) != null) {
				final float startRotation = expandRotations.get(position);
				final float targetRotation = isExpanded ? 180 : 0;
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						holder.expandButton.setRotation(startRotation
								+ ((targetRotation - startRotation) * interpolatedTime));
						super.applyTransformation(interpolatedTime, t);
					}
				};
				long duration = 250;
				try {
					if (getResources() != null)
						duration = getResources().getInteger(
								R.integer.animation_transition_duration_ms);
				} catch (Resources.NotFoundException e) {
				}
				// Duration scales with the turn: a full 180 degree turn takes the whole duration,
				// 250 ms if the resource is missing, and no turn takes 0 ms.
				animation.setDuration((long) (duration * (Math
						.abs(targetRotation - startRotation) / 180.0f)));
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Dropping the entry makes later binds set the angle directly instead of
						// replaying the animation.
						expandRotations.remove(position);
					}
				});
				holder.expandButton.setAnimation(animation);
			} else {
				holder.expandButton.setRotation(isExpanded ? 180 : 0);
			}

			// Unregisters this recycled button from its old position before registering it under
			// the new one.
			expandButtons.remove((Integer) holder.expandButton.getTag());
			holder.expandButton.setTag(position);
			expandButtons.put(position, holder.expandButton);

			// With more than one group, the first row gets the all-stores colour and no icons.
			if (position == 0 && menuItems.size() > 1) {
				holder.alertIcon.setVisibility(View.GONE);
				holder.salesDirectionIcon.setVisibility(View.GONE);
				rowView.setBackgroundResource(R.color.menu_background_all_stores_cell);
			} else {
				holder.alertIcon.setVisibility(View.VISIBLE);
				holder.salesDirectionIcon.setVisibility(View.VISIBLE);
				rowView.setBackgroundResource(android.R.color.transparent);
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.current.getLayoutParams();

			// In hotel mode every group row hides its icons, narrows the current-value weight to
			// 20 (35 otherwise) and drops the all-stores background.
			if((mCurrentType.equals(SlideMenu.Type.HOTEL) && position==0)||
					(mCurrentType.equals(SlideMenu.Type.HOTEL))){
				holder.alertIcon.setVisibility(View.INVISIBLE);
				holder.salesDirectionIcon.setVisibility(View.GONE);
				
				params.weight=20;
				rowView.setBackgroundResource(android.R.color.transparent);
			}
			else
				params.weight=35;

			holder.current.setLayoutParams(params);

			return rowView;
		}
		    
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View rowView = convertView;

			if (rowView == null) {
				rowView = inflater.inflate(R.layout.slidemenu_right_child_cell,	null);
				final MenuItemHolder viewHolder = new MenuItemHolder();
				viewHolder.name = (TextView) rowView.findViewById(R.id.location_name);
				viewHolder.current = (TextView) rowView.findViewById(R.id.location_current);
				viewHolder.alertIcon = (ImageView) rowView.findViewById(R.id.alert_icon);

				// The custom font, if any, is applied only to child names.
				if (font != null) {
					viewHolder.name.setTypeface(font);
				}

				viewHolder.salesDirectionIcon = (ImageView) rowView
						.findViewById(R.id.location_up_down);

				rowView.setTag(viewHolder);
			}
			final MenuItemHolder holder = (MenuItemHolder) rowView.getTag();

			holder.name.setText(menuItems.get(groupPosition).getRevenueCenterList().get(childPosition).getName());
			
			final ViewTreeObserver observer= holder.name.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
			    public boolean onPreDraw() {
			        holder.name.getViewTreeObserver().removeOnPreDrawListener(this);
			        
			        truncateIfNeeded(holder.name);
			        return true;
			    }
			});
			
			holder.current.setText(menuItems.get(groupPosition).getRevenueCenterList().get(
							childPosition).getCurrent());

			if (menuItems.get(groupPosition).getRevenueCenterList()
					.get(childPosition).getAlertIcon() == AlertIcon.NONE) {
				holder.alertIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.alertIcon.setImageDrawable(getAlertDrawable(menuItems
						.get(groupPosition).getRevenueCenterList()
						.get(childPosition).getAlertIcon()));
				holder.alertIcon.setVisibility(View.VISIBLE);
			}
			holder.salesDirectionIcon
					.setImageDrawable(getSalesDirectionDrawable(menuItems
							.get(groupPosition).getRevenueCenterList()
							.get(childPosition).getDirectionIcon()));

			return rowView;
		}

		/**
		 * Returns null for NONE or when no resources are available, which clears the icon.
		 */
		private Drawable getAlertDrawable(AlertIcon type) {
			if (getResources() == null)
				type = AlertIcon.NONE;

			Drawable d = null;
			switch (type) {
			case RED:
				d = getResources().getDrawable(R.drawable.icon_alert_red);
				break;
			case YELLOW:
				d = getResources().getDrawable(R.drawable.icon_alert_yellow);
				break;
			default:
				d = null;
				break;
			}
			return d;
		}

		/**
		 * Same pattern as getAlertDrawable, for the sales direction arrow.
		 */
		private Drawable getSalesDirectionDrawable(DirectionIcon type) {
			if (getResources() == null)
				type = DirectionIcon.NONE;

			Drawable d = null;
			switch (type) {
			case UP:
				d = getResources().getDrawable(R.drawable.graph_green_up);
				break;
			case DOWN:
				d = getResources().getDrawable(R.drawable.graph_red_down);
				break;
			default:
				d = null;
				break;
			}
			return d;
		}

		class MenuItemHolder {
			public TextView name;
			public TextView current;
			public ImageView alertIcon;
			public ImageView salesDirectionIcon;
			public ImageView expandButton;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// Only swaps between the lists already parsed; no new request or parse happens.
		switch (v.getId()) {
		case R.id.segmented_button_fab:
			mCurrentType = SlideMenu.Type.FOOD_BEV;
			menuItemList = restaurantsItemList;
			break;
		case R.id.segmented_button_hotels:
			mCurrentType = SlideMenu.Type.HOTEL;
			menuItemList = hotelItemList;
			break;
		}
		// The last clicked group was a position in the list shown before, so show() must not
		// reopen it in this one.
		lastClickedPosition = 0;

		// Marks the switch dirty only when the chosen type differs from the current store's, so
		// hide() reports it.
		if (mCurrentType.valueOf() != Stores.currentStore().getType().valueOf()) {
			isLocationTypeChangeDirty = true;
		} else
			isLocationTypeChangeDirty = false;

		// The adapter keeps its own reference, so it must be given the swapped list before
		// rebinding.
		adapter.setMenuItems(menuItemList);
		adapter.notifyDataSetChanged();
		list.invalidate();
	}
	
	/**
	 * Shortens text that is wider than the view. It tries prefixes from length-1 down until one
	 * fits, then drops two more characters and appends the ellipsis string. For a 12-character
	 * name where the 9-character prefix fits, i ends at 8 and the result is the first 7 characters
	 * plus the ellipsis.
	 */
	private void truncateIfNeeded(final TextView textView){
		String text = textView.getText().toString();
		TextPaint tp = textView.getPaint();
		int width = textView.getWidth();
		
		int textWidth = (int) tp.measureText(text, 0, text.length());
		
		if(textWidth > width){
			int i=0;
			for(i=text.length() - 1; i>0; i--){
				String truncatedText = text.substring(0, i);
				textWidth = (int) tp.measureText(truncatedText, 0, truncatedText.length());
				if(textWidth <= width){
					i--;
					break;
				}
			}
			// If no prefix longer than one character fits, the loop ends with i at 0 or 1 and the
			// text is left as it was.
			if(i>1){
				String truncatedText = text.substring(0, i-1)+getContext().getString(R.string.ellipsis);
				textView.setText(truncatedText);
			}
		}
	}

}
