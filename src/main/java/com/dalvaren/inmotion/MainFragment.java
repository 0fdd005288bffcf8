/*
 * Builds the home screen: a ViewPager of graph pages, each a RestaurantGraphViewController for one
 * graph id chosen for the current store, plus location and rank labels and two buttons that open
 * other fragments. onCreate loads the titles and colors from resources and picks the graph ids
 * with setGraphsToShow. It then either rebuilds everything through resetGraphsForStore (remove,
 * create, load data) or reuses the static adapter when the store's location id matches
 * lastStoreId. The controller list, adapter, last store id and last viewed position are static, so
 * they outlive one fragment instance and serve the next. The adapter reports a thousand times as
 * many positions as controllers and maps each back by modulo, so the pages wrap around in both
 * directions.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.Response.Store;
import com.dalvaren.inmotion.Graph.GraphViewController;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PagerIndicatorView;
import com.dalvaren.inmotion.restaurants.RestaurantGraphViewController;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainFragment extends BaseInMotionFragment  {

	private Activity activity;
	private Context context;
	private ViewGroup view;

	private ViewPager graphViewHolder;

	private TextView locationLabel;
	private TextView rankLabel;


	/**
	 * Static, so a later instance can reuse the controllers. createGraphs replaces it with a new
	 * list, and removeGraphs and refresh recycle and clear it.
	 */
	private static List<RestaurantGraphViewController> viewControllers = new ArrayList<>();


	/**
	 * Holds a raw pager position, not a list index; it is reduced modulo the controller count
	 * wherever it is used.
	 */
	private static int lastViewedGraph = 0;
	/**
	 * Compared in onCreate with the current store's location id to decide between reusing the
	 * adapter and a full rebuild.
	 */
	private static BigInteger lastStoreId = BigInteger.ZERO;
	private static boolean displayedAPID = false;

	private static GraphViewPagerAdapter graphViewPagerAdapter;

	//bottom pager indicator
	private PagerIndicatorView pagerIndicator= null;

	/**
	 * Starts at 7 but is overwritten with the size of graphsToShowArray each time the graph ids
	 * are chosen; createGraphs makes this many controllers.
	 */
	private int kNumberOfPages = 7;

	/**
	 * -1 means no last hour has been reported yet; loadAllGraphDataForStore resets it to -1 before
	 * the graphs refresh.
	 */
	private int maxLastHour = -1;
	
	/**
	 * graphColors, highlightColors and graphTitleArray are indexed by graph id, not by page
	 * position, in loadScrollViewWithPage.
	 */
	private List<Integer> graphColors;
	private List<Integer> highlightColors;
	private List<String> graphTitleArray;
	/**
	 * Graph ids for the current store in ascending order; page index i shows graph
	 * graphsToShowArray.get(i).
	 */
	private List<Integer> graphsToShowArray;

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return the highest last hour found across the graphs, or -1 if none yet
	 */
	public int getMaxLastHour() {
		return maxLastHour;
	}


	/**
	 * Calls parent class's on create(), inflates main fragment layout, sets up the labels,
	 * buttons, graph titles and colors, and the action bar, then builds or restores the graphs.
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentID = 100;
		setTitle("micros");
		activity = getActivity();
		// The application context is used for typefaces, connectivity checks and the list
		// adapters, not for dialogs, which take the activity.
		context = activity.getApplicationContext();

		// Inflated once here with no parent; onCreateView returns this same view.
		view = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.fragment_main, null);

		
		// just-in-case something went wrong
		if (view != null)
		{
			if (displayedAPID == false)
			{
			}
			
			graphViewHolder = (ViewPager) view.findViewById(R.id.graph_view_holder);


			locationLabel = (TextView) view.findViewById(R.id.location_label);
			locationLabel.setTypeface(Utils.getTypeface(context, "fonts/pts75f.ttf"));
			locationLabel.setText(Stores.currentStore().getName());
			
			rankLabel = (TextView) view.findViewById(R.id.rank_label);	
			rankLabel.setTypeface(Utils.getTypeface(context, "fonts/opensans-bold.ttf"));
			
			//Set up Floating Action Menu 
			 Button performanceButton=(Button)  view.findViewById(R.id.performance_button);
			 Button notesButton=(Button)  view.findViewById(R.id.notes_button);
			 
				 
			 	performanceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getInMotionActivity().startFragment(101);
					}
				 });
				 

				 notesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getInMotionActivity().startFragment(102);
						}
					 });
			 	




			
			graphTitleArray = new ArrayList<String>();
			String[] graphTitleArrayStrings = getResources().getStringArray(R.array.graph_titles_array);
			// Titles are localized in place in the resource array before being copied into the
			// list.
			localizeGraphTitles(graphTitleArrayStrings);
			Collections.addAll(graphTitleArray, graphTitleArrayStrings);

			
			graphColors = new ArrayList<Integer>();
			String[] graphColorsStrings = getResources().getStringArray(R.array.graph_colors_array);
			for(String color: graphColorsStrings)
			{
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so each array entry must be a valid color string.
				int resolvedColor = Color.parseColor(color);
				graphColors.add(resolvedColor);
			}

			highlightColors = new ArrayList<Integer>();	
			String[] highlightColorsStrings = getResources().getStringArray(R.array.highlight_colors_array);
			for(String color: highlightColorsStrings)
			{
				int resolvedColor = Color.parseColor(color);
				highlightColors.add(resolvedColor);
			}
			
			// Must come after rankLabel is found, because setGraphsToShow also writes the rank
			// text.
			setGraphsToShow(Stores.currentStore());   
			kNumberOfPages = graphsToShowArray.size();
			
			setupActionBar(view);
			setActionBarType(ActionBarType.LOGO);

			Bundle arguments = getArguments();
			if (arguments != null && arguments.getBoolean("login")) {
				// A true "login" argument forces one full rebuild. Clearing it sends a later
				// onCreate with the same arguments to the reuse or rebuild below.
				resetGraphsForStore(Stores.currentStore());
				arguments.putBoolean("login", false);
			}
			else
			{
				//We're treating all the graphs as a single page view, with a PagerAdapter
				pagerIndicator = (PagerIndicatorView) view.findViewById(R.id.pager_indicator);
				// Sized from the static list as it stands before any rebuild; createGraphs sets
				// the indicator up again when it runs.
				pagerIndicator.setupView(viewControllers.size(), 0, graphViewHolder);
				
				// Reuse only when the store is unchanged and an adapter exists; the pager is then
				// reattached at the adapter's middle start position.
				if (lastStoreId.equals(Stores.currentStore().getLocationId()) && 
						graphViewPagerAdapter != null) {
					setupGraphViewHolder(graphViewPagerAdapter.getStartPosition());
				} 
				else {
					resetGraphsForStore(Stores.currentStore());
				}
			}
			// Recorded after either path so the next onCreate can compare against it.
			lastStoreId = Stores.currentStore().getLocationId();

		}

	}
	
	/**
	 * Replaces each entry of the given array with its localized string, so the caller's array is
	 * changed.
	 */
	private void localizeGraphTitles(String[] titles)
	{
		for(int i=0; i < titles.length; i++)
		{
			String oldTitle = titles[i];
			String newTitle = Localization.getLocalizedString(oldTitle);
			titles[i] = newTitle;
		}
		
	}


	/**
	 * This function is called to have the fragment instantiate its user interface view.
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getView();
		
	}
	
	@Override
	public View getView() {
		return view;
	}

	@Override
    public void refresh (){
		// Does a full rebuild for the current store, then points the pager back at the middle
		// start position and the indicator at 0.
		locationLabel.setText(Stores.currentStore().getName());

		for(GraphViewController controller:viewControllers){
			controller.recycle();
		}
		viewControllers.clear();
		if (graphViewPagerAdapter != null) {
			graphViewPagerAdapter.notifyDataSetChanged();
		}
		resetGraphsForStore(Stores.currentStore());
		
		setGraphsToShow(Stores.currentStore());   
		kNumberOfPages = graphsToShowArray.size();
		
		graphViewHolder.setAdapter(graphViewPagerAdapter);
		
		graphViewPagerAdapter.notifyDataSetChanged();
		graphViewHolder.invalidate();
		graphViewHolder.setCurrentItem(graphViewPagerAdapter.getStartPosition());
		
		pagerIndicator.setupView(viewControllers.size(), 0, graphViewHolder);
	}

	/**
	 * Load table data.
	 */
	@Override
	public void loadTableData() {

	}



	void setGraphsToShow(Store store)
	{
		// Only a positive rank is shown, as "#5" for rank 5; zero or a negative rank clears the
		// label.
		if ( store.getRank().intValue() > 0 )
			rankLabel.setText(String.format("#%d", store.getRank())); 
		else
			rankLabel.setText("");
		
		// Graphs 0, 3 and 4 are always shown. For example, a non-QSR store with labor and no KDS
		// gets 0, 3, 4, 5, 1, 2, which the sort turns into 0..5, six pages.
		List<Integer> graphsForThisLocation = new ArrayList<Integer>(Arrays.asList(0,3,4));

		if ( !store.isQsr() )
		{
			graphsForThisLocation.add(5);
		}
		
		if ( store.isHasLabor() )
		{
			graphsForThisLocation.add(1);
			graphsForThisLocation.add(2);
		}

		if ( store.isHasKds() )
		{
			graphsForThisLocation.add(6);
		}

		// Plain ascending numeric order, so page order follows graph id rather than the order in
		// which the ids were added.
		Collections.sort(graphsForThisLocation, new Comparator<Integer>() { 
			public int compare(Integer int1, Integer int2) { 
				return int1<int2 ? -1 : (int1>int2 ? 1 : 0); 
			} 
		});
		
		graphsToShowArray = graphsForThisLocation;
		kNumberOfPages = graphsToShowArray.size();
	}
	

	/**
	 * Order matters: createGraphs reads kNumberOfPages and graphsToShowArray, and removeGraphs
	 * recycles the old controllers before new ones replace the list.
	 */
	void resetGraphsForStore(Store store)
	{
		setGraphsToShow(store);
		kNumberOfPages = graphsToShowArray.size();
		removeGraphs();
		createGraphs();		
		loadAllGraphDataForStore(store);
	}
	
	public void reloadGraphs(){
		loadAllGraphDataForStore(Stores.currentStore);
	}

	
	void loadAllGraphDataForStore(Store store)
	{
		// A location id of zero loads nothing and shows no dialog.
		if ( !store.getLocationId().equals(BigInteger.ZERO) )
		{
			//first test if the device is connected to a wifi hotspot, and not disconnected somehow
			Boolean isConnected = Utils.hasInternetConnectivity(context);
			if ( !isConnected )
			{
				//show a connection error, telling the user they're not connected. 
				Utils.showSimpleAlertDialog(
						activity, 
						Localization.getLocalizedString("app.networkUnavailable"), 
						Localization.getLocalizedString("app.deviceNotConnectedToWiFi"));
			}
			else
			{
				// Reset before the refreshes so compareLastHour starts from no known maximum.
				maxLastHour = -1;
				
				for(GraphViewController graphViewController: viewControllers)
				{
					// Each controller gets the store id and the new-location flag before
					// refreshGraph runs.
					graphViewController.locationId = store.getLocationId() ;
					graphViewController.isNewLocation = true;
					graphViewController.refreshGraph();
				}
			}
		}	
	}


	void clearAllGraphs()
	{
		for( GraphViewController graphViewController :viewControllers)
		{
			graphViewController.clearGraph();
		}
	}

	/**
	 * Recycles every controller and empties the shared list, then tells any existing adapter so
	 * the pager drops its pages.
	 */
	void removeGraphs()
	{
		for(GraphViewController controller:viewControllers){
			controller.recycle();
		}
		viewControllers.clear();
		if (graphViewPagerAdapter != null) {
			graphViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Makes one controller per page position from 0 up to kNumberOfPages - 1, starts each one's
	 * refresh action, wraps the new list in a new adapter and opens the pager at the middle start
	 * position.
	 */
	void createGraphs()
	{
		int numberOfGraphs = kNumberOfPages;

		viewControllers = new ArrayList<RestaurantGraphViewController>();

		for ( int pageToLoad = 0; pageToLoad < numberOfGraphs; pageToLoad++){
			
			viewControllers.add(loadScrollViewWithPage(pageToLoad));
		}

		for(  RestaurantGraphViewController graphViewController : viewControllers )
		{
			graphViewController.startRefreshButtonAction();
		}
	
		graphViewPagerAdapter = new GraphViewPagerAdapter(viewControllers);

		pagerIndicator = (PagerIndicatorView) view.findViewById(R.id.pager_indicator);
		pagerIndicator.setupView(viewControllers.size(), 0, graphViewHolder);
		
		setupGraphViewHolder(graphViewPagerAdapter.getStartPosition());
	}

	/**
	 * The adapter is attached before the listener and the current item, so the jump to
	 * selectedGraph already reaches the listener.
	 */
	private void setupGraphViewHolder(int selectedGraph) {
		graphViewHolder.setAdapter(graphViewPagerAdapter);
		graphViewPagerAdapter.notifyDataSetChanged();
		graphViewHolder.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pauses the animation of the controller at the previous position and resumes the
				// new one, both mapped by modulo. With 6 controllers, position 3001 maps to index
				// 1.
				if (position != pagerIndicator.getCurrentSelected()) {
					pagerIndicator.setCurrentSelected(position);
					GraphViewController currentController = viewControllers.get(lastViewedGraph%viewControllers.size());
					if (currentController!=null) {
						currentController.pauseAnimation();
					}
					GraphViewController newController = viewControllers.get(position%viewControllers.size());
					if (newController !=null) {
						newController.resumeAnimation();
					}
					lastViewedGraph = position;
				}
			}

		});
		graphViewHolder.setCurrentItem(selectedGraph);
	}


	/**
	 * Makes a finite list look endless. With 6 controllers, getCount is 6000 and the start
	 * position is 3000, and 3000 % 6 = 0 shows the first graph with about 3000 pages of room each
	 * way.
	 */
	public class GraphViewPagerAdapter extends PagerAdapter {
		
		final List<? extends GraphViewController> controllers;
		private final int PAGE_MULTIPLIER = 1000;
		
		public GraphViewPagerAdapter(List<? extends GraphViewController> controllers) {
			this.controllers = controllers;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Many positions share one controller, and therefore one layout view.
			position = position % controllers.size();
			// That view may still be attached at another position of the same controller, and a
			// view can have only one parent, so it is detached before it is added here.
			ViewGroup parent = (ViewGroup) controllers.get(position).getLayout().getParent();
			if (parent != null) {
				parent.removeView(controllers.get(position).getLayout());
			}
			container.addView(controllers.get(position).getLayout());
			return controllers.get(position).getLayout();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// ViewPager keeps the current page and one neighbour on each side by default. A
			// destroyed position's view may already be showing at one of them (always so with
			// three or fewer controllers, and after a jump to the start position), so it stays,
			// laid out again at its live position.
			int offset = controllers.size()>3 ? Math.abs(position - ((ViewPager) container).getCurrentItem()) % controllers.size() : 0;
			// With 7 controllers and current item 3500, destroying 3497 gives offset 3, so the
			// view is removed. Destroying 3506 gives offset 6 = size - 1; that is the same
			// controller as neighbour 3499, so the view is kept.
			if (offset > 1 && offset < controllers.size() - 1) {
				container.removeView((View)object);
			} else {
				container.requestLayout();
			}
		}

		@Override
		public int getCount() {
			return controllers.size()*PAGE_MULTIPLIER;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public int getStartPosition() {
			return controllers.size()*PAGE_MULTIPLIER/2;
		}
	}
	
	/**
	 * Maps the page index to a graph id, so the three resource arrays need an entry for every id
	 * up to 6.
	 */
	RestaurantGraphViewController loadScrollViewWithPage(int page)
	{
		page = graphsToShowArray.get(page);

		RestaurantGraphViewController restaurantGraphViewController = new RestaurantGraphViewController(this, graphViewHolder, page);

		restaurantGraphViewController.setGraphColor(graphColors.get(page));
		restaurantGraphViewController.setHighlightColor(highlightColors.get(page));
		restaurantGraphViewController.setGraphLabel(graphTitleArray.get(page));


		return restaurantGraphViewController;
	}


	/**
	 * Compare the last hour number across the graphs so the last hour data is displayed in a straight line 
	 * @param lastHour 
	 * @param locationName 
	 * @return
	 */
	public int compareLastHour(int lastHour, String locationName)
	{
		// For the current store's name, maxLastHour is set to lastHour even when that lowers it.
		// For another name, it only rises, and a rise is pushed to every controller. Example: with
		// a maximum of 14, another location reporting 16 makes every controller setLastHour(16)
		// and returns 16, while reporting 12 returns 14.
		int temp = 0;

		if ( locationName.compareTo(Stores.currentStore.getName()) == 0)
		{
			maxLastHour = lastHour;
			temp = maxLastHour;
		}
		else
		{
			if ( lastHour > maxLastHour )
			{
				maxLastHour = lastHour;
				for(RestaurantGraphViewController graphViewController:viewControllers){
					graphViewController.setLastHour(maxLastHour);
				}
			}
			temp = maxLastHour;
		}

		return temp;
	}

}
