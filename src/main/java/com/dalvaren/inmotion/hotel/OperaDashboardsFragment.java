package com.dalvaren.inmotion.hotel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.dalvaren.inmotion.BaseInMotionFragment;
import com.dalvaren.inmotion.Graph.GraphViewController;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.View.PagerIndicatorView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dashboard of three swipeable graphs. Pages 0 and 1 are OperaGraphViewController; page 2 is
 * housekeeping.
 */
public class OperaDashboardsFragment extends BaseInMotionFragment {

    private List<String> graphTitleArray;
    private List<Integer> graphColors;
    private TextView locationLabel;

    /**
     * These are static, so they are shared by every instance of the fragment. Controllers must be
     * recycled before the list is replaced, or their timers keep running.
     */
    private static List<GraphViewController> viewControllers = new ArrayList<>(); // Hold GraphViewController objects
    private static int lastViewedGraph = 0;
    private static GraphViewPagerAdapter graphViewPagerAdapter;

    private ViewGroup view;
    public Context getContext() {
        return context;
    }
    private Context context;
    private ViewPager graphViewHolder;
    private PagerIndicatorView pagerIndicator = null;

    /**
     * This must not exceed the length of the title and color resource arrays.
     */
    private int kNumberOfPages = 3; // Count of view controller/graphs

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fragmentID = 1600;
        this.setTitle("micros");

        Activity activity = this.getActivity();
        this.context = activity.getApplicationContext();
        // The view is inflated once here with no parent. onCreateView and getView return this same
        // instance.
        this.view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_opera_dashboard, null);

        if (this.view != null) {
            this.graphViewHolder = (ViewPager) this.view.findViewById(R.id.graph_view_holder);

            this.locationLabel = (TextView) this.view.findViewById(R.id.location_label);
            this.locationLabel.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/pts75f.ttf"));
            this.locationLabel.setText(Stores.currentStore().getName());

            Button todayRevenueButton = (Button) this.view.findViewById(R.id.todays_revenue_button);
            Button todayRoomsButton = (Button) this.view.findViewById(R.id.todays_rooms_button);
            todayRevenueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInMotionActivity().startFragment(1700);
                }
            });
            todayRoomsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInMotionActivity().startFragment(1800);
                }
            });

            this.graphTitleArray = new ArrayList<>();
            String[] titles = this.getResources().getStringArray(R.array.opera_graph_titles_array);
            // Titles are localized in place before copying, so the list holds display strings
            // rather than keys.
            localizeGraphTitles(titles);
            Collections.addAll(this.graphTitleArray, titles);

            this.graphColors = new ArrayList<>();
            String[] colorStringArray = this.getResources().getStringArray(R.array.opera_graph_colors_array);
            for (String color : colorStringArray) {
                this.graphColors.add(Color.parseColor(color)); // convert to color int representation
            }

            this.setupActionBar(this.view);
            this.setActionBarType(ActionBarType.NO_ALERTS_LOGO);

            // This must run after graphTitleArray and graphColors are filled, since
            // loadScrollViewWithPage indexes both by page number.
            this.resetGraphsForStore(Stores.currentStore());
        }
    }

    private void localizeGraphTitles(String[] titles) {
        for (int i = 0; i < titles.length; i++ ) {
            titles[i] = Localization.getLocalizedString(titles[i]);
        }
    }

    /******************
     * METHOD onCreateView
     * Returns the view inflated in onCreate.
     ******************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.getView();
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static controllers are recycled and let go with the screen, and the adapter with
        // them, so they no longer hold this fragment and its views. The next onCreate builds new
        // ones.
        removeGraphs();
        graphViewPagerAdapter = null;
    }

    @Override
    public void loadTableData() {}

    @Override
    public void refresh() {

        this.locationLabel.setText(Stores.currentStore().getName());

        // Recycle graph view controllers to clean up their timers
        for (GraphViewController controller : viewControllers) {
            controller.recycle();
        }

        viewControllers.clear();
        this.resetGraphsForStore(Stores.currentStore());

        // Re-generate the pager adapter containing the graph view controllers
        this.graphViewHolder.setAdapter(OperaDashboardsFragment.graphViewPagerAdapter);
        OperaDashboardsFragment.graphViewPagerAdapter.notifyDataSetChanged();

        // Redraw pager view
        this.graphViewHolder.invalidate();

        // Set the selected item to the start position of pager adapter
        this.graphViewHolder.setCurrentItem(OperaDashboardsFragment.graphViewPagerAdapter.getStartPosition());

        // Trigger pager indicator re-rendering
        this.pagerIndicator.setupView(viewControllers.size(), 0, this.graphViewHolder);
    }

    /*****************
     * METHOD: resetGraphsForStore
     *****************/
    void resetGraphsForStore(Store store) {
        removeGraphs();
        createGraphs();
        loadAllGraphDataForStore(store);
    }

    public void reloadGraphs() {
        loadAllGraphDataForStore(Stores.currentStore());
    }

    /*****************
     * METHOD: loadAllGraphDataForStore
     *****************/
    void loadAllGraphDataForStore(Store store) {
        // A zero location id skips loading for every graph.
        if (!store.getLocationId().equals(BigInteger.ZERO)) {
            for (GraphViewController graphViewController : viewControllers) {
                graphViewController.locationId = store.getLocationId();
                // This makes each controller treat the next load as a first load for this
                // location.
                graphViewController.isNewLocation = true;
                graphViewController.refreshGraph();
            }
        }
    }

    /*****************
     * METHOD: clearAllGraphs
     *****************/
    void clearAllGraphs() {
        for (GraphViewController graphViewController : viewControllers) {
            graphViewController.clearGraph();
        }
    }

    /*****************
     * METHOD: removeGraphs
     *****************/
    void removeGraphs() {
        for (GraphViewController controller : viewControllers) {
            controller.recycle();  // Call the recycle method for view controllers to invalidate/cleanup timers etc.
        }
        viewControllers.clear();
    }

    /*****************
     * METHOD: createGraphs
     *****************/
    void createGraphs() {
        // A fresh list is used, and createGraphs builds a new adapter around it. The previous
        // adapter keeps the old list.
        viewControllers = new ArrayList<>();
        for (int pageToLoad = 0; pageToLoad < this.kNumberOfPages; ++pageToLoad) {
            viewControllers.add(loadScrollViewWithPage(pageToLoad));
        }

        for (GraphViewController graphViewController : viewControllers) {
            graphViewController.startRefreshButtonAction();
        }

        // Set the adapter on the pager responsible for the graph views
        graphViewPagerAdapter = new GraphViewPagerAdapter(viewControllers);

        this.pagerIndicator = (PagerIndicatorView) this.view.findViewById(R.id.pager_indicator);
        this.pagerIndicator.setupView(viewControllers.size(), 0, this.graphViewHolder);  // Create the pager indicator

        // Initialize the pager view
        this.setupGraphViewHolder(graphViewPagerAdapter.getStartPosition());
    }

    private void setupGraphViewHolder(int selectedGraph) {
        this.graphViewHolder.setAdapter(graphViewPagerAdapter); // add the pages to the scroll view
        this.graphViewHolder.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // Pause and resume run only on a real change of page, not on a repeated selection
                // of the current one.
                if (i != pagerIndicator.getCurrentSelected()) {
                    pagerIndicator.setCurrentSelected(i);
                    // Pause the animation on the last selected graph
                    GraphViewController lastController = viewControllers.get(lastViewedGraph % viewControllers.size());
                    if (lastController != null) {
                        lastController.pauseAnimation();
                    }
                    // Resume animation on the currently selected graph
                    GraphViewController currentController = viewControllers.get(i % viewControllers.size());
                    if (currentController != null) {
                        currentController.resumeAnimation();
                    }
                    lastViewedGraph = i;
                }
            }
        });
        this.graphViewHolder.setCurrentItem(selectedGraph);
    }

    /******************
     * METHOD loadScrollViewWithPage
     * Load the corresponding graph view and set the appropriate parameters.
     *
     * @param page Page number to load, starting at 0
     ******************/
    GraphViewController loadScrollViewWithPage(int page) {
        GraphViewController controller;

        // Every page, including this one, indexes graphColors and graphTitleArray by page. Each
        // array needs at least kNumberOfPages entries.
        if (page == 2) {
            HousekeepingGraphViewController housekeepingGraphViewController =
                    new HousekeepingGraphViewController(this, this.graphViewHolder, page);
            List<Integer> housekeepingGraphColors = new ArrayList<>();
            String[] colorStringArray = this.getResources().getStringArray(R.array.housekeeping_graph_colors_array);
            for (String color : colorStringArray) {
                housekeepingGraphColors.add(Color.parseColor(color)); // convert to color int representation
            }
            housekeepingGraphViewController.setColorList(housekeepingGraphColors);
            controller = housekeepingGraphViewController;
        } else {
            controller = new OperaGraphViewController(this, this.graphViewHolder, page);
            controller.setHighlightColor(this.graphColors.get(page));
        }

        // Set graph color of the controller
        controller.setGraphColor(this.graphColors.get(page));

        // Set the graph page label
        controller.setGraphLabel(this.graphTitleArray.get(page));

        return controller;
    }

    /************************************************************
     * INNER CLASS: GraphViewPagerAdapter
     *
     * Implementation of the PagerAdapter for Graph Views
     * This adapter is an infinite scroller, we don't want the user to
     * get stuck on one of the "edges".
     ************************************************************/
    public class GraphViewPagerAdapter extends PagerAdapter {

        // The adapter reports # of controllers * PAGE_MULTIPLIER pages to create an "infinite scroll".
        // Each position is mapped to a controller by taking it mod # of controllers.
        // The pager starts in the middle of this large range so the user can scroll either way.
        private final int PAGE_MULTIPLIER = 1000;
        final List<GraphViewController> controllers;

        public GraphViewPagerAdapter(List<GraphViewController> controllers) {
            this.controllers = controllers;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A virtual position maps to a controller by modulo, e.g. 1501 % 3 = 2, the
            // housekeeping page.
            position = position % this.controllers.size(); // Used for page number
            // Before we add the view to the cell,
            // It may already be part of the view hierarchy,
            // so we need to remove it, if it is
            ViewGroup parent = (ViewGroup) this.controllers.get(position).getLayout().getParent();
            if (parent != null) {
                parent.removeView(this.controllers.get(position).getLayout());
            }
            container.addView(this.controllers.get(position).getLayout());
            return this.controllers.get(position).getLayout();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are only removed when there are more than three controllers
            if (this.controllers.size() > 3) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            // This is 3 * 1000 = 3000 virtual pages for three controllers, enough that neither
            // edge is practically reachable.
            return this.controllers.size() * PAGE_MULTIPLIER;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Our start position in the adapter
        public int getStartPosition() {
            // return our 'controller count'*(PAGE_MULTIPLIER/2).
            // Therefore, we start in the middle of our really large list of pages
            return this.controllers.size()*(500);
        }
    }
}
