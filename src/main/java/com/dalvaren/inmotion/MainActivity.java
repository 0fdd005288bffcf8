/*
 * Hosts the app's screens as fragments in one content frame, with a left navigation slide menu, a
 * right location slide menu and an overlay view that closes them. Menu items, action-bar buttons
 * and push extras pass numeric screen IDs to startFragment. startFragment builds the fragment and
 * either replaces the frame or adds it on the back stack with a slide animation. fragmentStack
 * mirrors what was placed, so back navigation, refresh and alert badges can reach the live
 * fragments. A handler polls the alert list every two minutes, and API error codes arrive through
 * onCodeResult, several of them ending in logout, which clears stored state and returns to the
 * login screen.
 */
package com.dalvaren.inmotion;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.AlertListResponse;
import com.dalvaren.inmotion.Api.Response.Response;
import com.dalvaren.inmotion.Api.Response.ResponseErrorHandler;
import com.dalvaren.inmotion.Api.Response.Store;
import com.dalvaren.inmotion.Database.DatabaseHandler;
import com.dalvaren.inmotion.SlideMenu.LocationSlideMenu;
import com.dalvaren.inmotion.SlideMenu.SlideMenu;
import com.dalvaren.inmotion.SlideMenu.SlideMenuInterface;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.ResponseCache;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.hotel.HotelPerformanceFragment;
import com.dalvaren.inmotion.hotel.OperaDashboardsFragment;
import com.dalvaren.inmotion.hotel.TodaysRevenueFragment;
import com.dalvaren.inmotion.hotel.TodaysRoomsFragment;
import com.dalvaren.inmotion.listener.AlertListener;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Stack;

/**
 * Receives API response codes through ResponseErrorHandler and listens for the app-transfer
 * preference flag, but only while registered between onStart and onStop.
 */
public class MainActivity extends FragmentActivity implements ResponseErrorHandler, SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = MainActivity.class.getName();

    /**
     * Localization key for the title of the error dialogs in onCodeResult; the network-unavailable
     * dialog is the one case that uses its own title instead.
     */
    public static final String ERROR_KEY = "app.error";

    /**
     * Alert polling period in milliseconds: 120 * 1000 = 120000 ms, two minutes between requests.
     */
    private static final int TIMER_INTERVAL = 120*1000;

    /**
     * Static so other classes can reach it; reassigned from the application object in each
     * onCreate and emptied through clearCache during logout.
     */
    public static DatabaseHandler databaseHandler = null;

    private static Gson gson = new Gson();

    /**
     * Tracks the fragments placed in the content frame, with the visible one on top. Created in
     * onCreate, so it is null before that. Replacements swap the top entry, add transitions push a
     * new one, and back presses pop one.
     */
    private Stack<Fragment> fragmentStack = null;

    private ResponseCache responseCache = null;

    /**
     * Set after the first logout-forcing dialog so that several failing responses arriving
     * together show one dialog instead of a pile of them; nothing resets it, and logout finishes
     * the activity.
     */
    private boolean forcedLogout = false;

    /**
     * Maps a response code from the API layer to a dialog. Codes 1, 7, 8 and 9 drop cached
     * responses and show a dialog whose button and cancel both log out. Codes 14 and 16 log out
     * from the button only. Code 15 sends the user to the store listing. The remaining listed
     * codes only inform, and codes not listed do nothing.
     */
    @Override
    public void onCodeResult(int responseCode) {

        // Looked up once up front because nearly every case below uses the same title.
        String error = Localization.getLocalizedString(ERROR_KEY);

        switch (responseCode) {
            case -1009:
                Utils.showSimpleAlertDialog(MainActivity.this, Localization.getLocalizedString("app.networkUnavailable"), Localization.getLocalizedString("app.deviceNotConnectedToWiFi"));
                break;
            case 1:
                // Runs before the guard, so the cache is cleared on every code-1 response, even
                // after the dialog has already been shown once.
                getResponseCache().clearCache();

                if (!forcedLogout) {
                    Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.errorNoUserAuth"), errorLogoutDialogClickListener, errorLogoutDialogCancelListener, false);
                    forcedLogout = true;
                }
                break;
            case 3:
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.serverError"));
                break;
            case 7:
                getResponseCache().clearCache();

                if (!forcedLogout) {
                    Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.accountLocked"), errorLogoutDialogClickListener, errorLogoutDialogCancelListener, false);
                    forcedLogout = true;
                }
                break;
            case 8:
                getResponseCache().clearCache();

                if (!forcedLogout) {
                    Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.accountSuspended"), errorLogoutDialogClickListener, errorLogoutDialogCancelListener, false);
                    forcedLogout = true;
                }
                break;
            case 9:
                getResponseCache().clearCache();

                if (!forcedLogout) {
                    Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.notActiveAccount"), errorLogoutDialogClickListener, errorLogoutDialogCancelListener, false);
                    forcedLogout = true;
                }
                break;
            case 10:
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.unKnownClient"));
                break;
            case 11:
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.noAssignedLocation"));
                break;
            case 12:
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.noDataPostedForOrganization"));
                break;
            case 13:
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.passwordExpired"));
                break;
            // Unlike codes 1, 7, 8 and 9, this path keeps the response cache and passes no cancel
            // listener, so only the dialog button leads to logout.
            case 14:

                if (!forcedLogout) {
                    Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.newLanguageResource"), errorLogoutDialogClickListener, null, false);
                    forcedLogout = true;
                }
                break;
            case 15:
                // The click handler tries the store app's market URI first; when no activity can
                // handle it, ActivityNotFoundException switches to the web listing. It then
                // finishes the activity, so an unsupported version does not stay on this screen.
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.unsupportedAppVersion"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalvaren.inmotion")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dalvaren.inmotion")));
                        }

                        finish();
                    }
                }, null, false);
                break;
            // There is no forcedLogout guard here, so each code-16 response shows its own dialog.
            case 16:
                Utils.showSimpleAlertDialog(MainActivity.this, error, Localization.getLocalizedString("app.logoutMessageForUpgrade"), errorLogoutDialogClickListener, null, false);
                break;
        }
    }

    /**
     * Polls with the timestamp flag set, then reposts itself, so after onCreate's first post it
     * repeats every TIMER_INTERVAL until onDestroy removes it. It refers to alertsUpdateHandler,
     * which is declared later; that resolves at run time because construction is complete before
     * the first post.
     */
    private final Runnable alertsUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateAlertsCount(true);
            alertsUpdateHandler.postDelayed(this, TIMER_INTERVAL);
        }
    };

    /**
     * Created during construction on the main thread, so the runnable and the UI work it triggers
     * run on the main thread.
     */
    private final Handler alertsUpdateHandler = new Handler();

    /**
     * Listeners
     */
    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The overlay follows the menu, so taps outside the open menu land on hiddenView and
            // close it.
            if (navigationMenu.isShowing()) {
                navigationMenu.hide();
                hiddenView.setVisibility(View.GONE);
            } else {
                navigationMenu.show();
                hiddenView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Shared by the close, back, cancel and notes buttons. It hides the keyboard so it does not
     * stay open over the previous screen, then goes through onBackPressed so menus and
     * fragmentStack are handled exactly as with the hardware back key.
     */
    private final View.OnClickListener closeAndBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(v);
            onBackPressed();
        }
    };
    private final View.OnClickListener addNoteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the add-note screen, ID 104, which slides up on the back stack over the
            // current screen.
            startFragment(104);
        }
    };
    /**
     * RunTime Objects
     */
    private SlideMenu navigationMenu = null;
    /**
     * Used for the button on logout-forcing error dialogs and also on the user's own logout
     * confirmation from the navigation menu.
     */
    private final DialogInterface.OnClickListener errorLogoutDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            logout();
        }
    };
    /**
     * Callbacks
     */
    private final SlideMenuInterface.OnSlideMenuItemClickListener navigationCallback = new SlideMenuInterface.OnSlideMenuItemClickListener() {

        // Maps a navigation item to a screen ID. Discounts passes the "menuNavigation" marker so
        // startFragment replaces the frame instead of stacking. Logout returns early, leaving the
        // menu open behind the confirmation dialog; every other item, including unknown IDs,
        // closes the menu and overlay.
        @Override
        public void onSlideMenuItemClick(int itemId) {

            switch (itemId) {

                case R.id.navigation_main:
                    startFragment(100);
                    break;
                case R.id.navigation_hotel_perf:
                    startFragment(1900);
                    break;
                case R.id.navigation_labor_control:
                    startFragment(200);
                    break;
                case R.id.navigation_employee_performance:
                    startFragment(300);
                    break;
                case R.id.navigation_tenders:
                    startFragment(400);
                    break;
                case R.id.navigation_service_charges:
                    startFragment(500);
                    break;
                case R.id.navigation_discounts:
                    startFragment(1200, new String[] {"menuNavigation"});
                    break;
                case R.id.navigation_order_types:
                    startFragment(1500);
                    break;
                case R.id.navigation_check_lookup:
                    startFragment(600);
                    break;
                case R.id.navigation_support:
                    startFragment(1000);
                    break;
                case R.id.navigation_about:
                    startFragment(2000);
                    break;
                case R.id.navigation_logout:
                    Utils.showSimpleAlertDialog(MainActivity.this, Localization.getLocalizedString("app.logout"), Localization.getLocalizedString("app.logoutConfirmation"), errorLogoutDialogClickListener, null,
                            true);
                    return;
                default:
                    break;
            }

            navigationMenu.hide();
            hiddenView.setVisibility(View.GONE);
        }
    };
    /**
     * Makes dismissing a forced-logout dialog still log out, so the user cannot remain in the app
     * after codes 1, 7, 8 or 9.
     */
    private final DialogInterface.OnCancelListener errorLogoutDialogCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            logout();
        }
    };
    /**
     * Receives the parsed alert list from each poll through doExtras; a null result leaves the
     * badges and the location menu untouched.
     */
    private final MicrosAPIRequest.ApiResponseHandler<AlertListResponse> alertListResponseHandler = new AlertListener() {

        @Override
        public void doExtras(AlertListResponse resultData) {

            if (resultData != null) {

                updateAllAlertTopBarBadges();

                // Setting the list's current adapter again makes the open location menu redraw its
                // rows with the new alert data.
                if (locationMenu.isShowing())
                    locationMenu.getListView().setAdapter(locationMenu.getListView().getExpandableListAdapter());
            }
        }

    };
    /**
     * Stays null until onCreate reaches createMenu, which runs after the first screen is placed;
     * the null checks elsewhere cover calls made before then.
     */
    private LocationSlideMenu locationMenu = null;
    private final View.OnClickListener locationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens in ALL_STORES_SELECTABLE mode, unlike showLocationMenu, which uses
            // ALL_STORES_NOT_SELECTABLE and leaves the overlay hidden.
            if ((locationMenu != null) && locationMenu.isShowing()) {
                locationMenu.hide();
                hiddenView.setVisibility(View.GONE);
            } else if (locationMenu != null) {
                locationMenu.show(LocationSlideMenu.ALL_STORES_SELECTABLE);
                hiddenView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Closes both menus first, then opens the indicators screen, ID 103, sliding up on the back
     * stack.
     */
    private final View.OnClickListener alertsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if ((locationMenu != null) && locationMenu.isShowing()) {
                locationMenu.hide();
                hiddenView.setVisibility(View.GONE);
            }

            if(navigationMenu.isShowing()){
                navigationMenu.hide();
                hiddenView.setVisibility(View.GONE);
            }

            startFragment(103);
        }
    };

    /**
     * One overlay serves both menus: it is shown while either is open, touching it closes both,
     * and hiding either menu hides it.
     */
    private FrameLayout hiddenView = null;

    /**
     * Created on the first visit to check lookup, ID 600, and reused on later visits instead of
     * building a new instance.
     */
    private CheckLookupFragment lookupFragment = null;

    /**
     * The screen most recently started, or returned to through back; the location callback calls
     * loadTableData on it after a store change.
     */
    private BaseInMotionFragment fragment = null;

    private final SlideMenuInterface.onLocationSlideMenuItemClickListener locationCallback = new SlideMenuInterface.onLocationSlideMenuItemClickListener() {

        // Switches the current store. itemId indexes the restaurant list for FOOD_BEV and the
        // hotel list otherwise. When the store type changes, the matching home screen opens: 100
        // for food and beverage, 1600 for hotels. When it stays the same, each tracked fragment
        // refreshes in place. For example, moving from a restaurant to a hotel opens
        // OperaDashboardsFragment.
        @Override
        public void onSlideMenuItemClick(int itemId, Store.Type type) {

            boolean isStoreTypeChanged = false;
            // Read before setCurrentStore replaces the store; reading it afterwards would always
            // equal type and no screen change would happen.
            final Store.Type prevStoreType = Stores.currentStore().getType();
            if(prevStoreType != type){
                isStoreTypeChanged = true;
            }
            Stores.setCurrentStore(type == Store.Type.FOOD_BEV ? Stores.getRestaurants().get(itemId) : Stores.getHotels().get(itemId));
            locationMenu.hide();
            hiddenView.setVisibility(View.GONE);
            if(isStoreTypeChanged) {
                startFragment(type == Store.Type.FOOD_BEV ? 100 : 1600);
            }
            else {
                refresh();
            }
            // After a type change startFragment has already pointed fragment at the new home
            // screen, so the reload targets that screen.
            if (fragment != null) {
                fragment.loadTableData();
            }
        }
    };

    /**
     * Closes whichever menus are open and hides the overlay; used by the overlay's touch and click
     * handlers.
     */
    private void hideMenus() {
        if ((navigationMenu != null) && navigationMenu.isShowing()) {
            navigationMenu.hide();
        }

        if ((locationMenu != null) && locationMenu.isShowing()) {
            locationMenu.hide();
        }

        hiddenView.setVisibility(View.GONE);
    }

    /**
     * Wires the menus and overlay, places the first screen, handles a push destination and starts
     * alert polling. The order matters: navigationMenu and hiddenView must exist before any
     * fragment call, since startFragment touches them. fragmentStack must also exist before the
     * first replaceFragment pushes onto it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        databaseHandler = InMotionApplication.getDatabaseHandler();
        responseCache = InMotionApplication.getResponseCache();
        // Divides the pixel dimension by screen density to get dp; for example, 600 px at density
        // 2.0 gives 300.
        final int menuWidthDp = (int) (getResources().getDimension(R.dimen.slide_menu_width) / getResources().getDisplayMetrics().density);
        final int animationDuration = getResources().getInteger(R.integer.animation_transition_duration_ms);

        navigationMenu = (SlideMenu) findViewById(R.id.left_menu);
        navigationMenu.createMenu(this, R.menu.navigation, navigationCallback, menuWidthDp, animationDuration, SlideMenu.SlideFrom.LEFT);

        hiddenView = (FrameLayout) findViewById(R.id.hiddenView);
        // A drag that leaves the overlay horizontally, with x below 0 or beyond its width, closes
        // the menus. Returning false passes the event on, so the click listener below still
        // receives taps.
        hiddenView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (event.getX() < 0 || event.getX() > v.getWidth()) {
                        hideMenus();
                    }
                }

                return false;
            }
        });

        hiddenView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenus();
            }
        });

        final Bundle extras = getIntent().getExtras();

        fragmentStack = new Stack<Fragment>();

        // A fresh launch with no extras starts on the main fragment, marked as coming from login,
        // or on the Opera dashboards when the current store is a hotel.
        // A restored instance relies on the fragment manager to bring its fragments back.
        if ((savedInstanceState == null) && (extras == null)) {

            MainFragment mainFragment = new MainFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("login", true);
            mainFragment.setArguments(bundle);
            // On a fresh create the navigation menu is not open and locationMenu is still null,
            // because it is created further down.
            if ((navigationMenu != null) && navigationMenu.isShowing()) {
                navigationMenu.hide();
                hiddenView.setVisibility(View.GONE);
            }
            if ((locationMenu != null) && locationMenu.isShowing()) {
                locationMenu.hide();
                hiddenView.setVisibility(View.GONE);
            }
            // Hotel stores start on OperaDashboardsFragment, so mainFragment and its login flag
            // are used only for other store types.
            replaceFragment(getSupportFragmentManager(), Stores.currentStore().getType().equals(Store.Type.HOTEL) ? new OperaDashboardsFragment() : mainFragment);
        }

        locationMenu = (LocationSlideMenu) findViewById(R.id.right_menu);
        locationMenu.createMenu(this, Stores.getAllStores(), locationCallback, menuWidthDp, animationDuration, LocationSlideMenu.SlideFrom.RIGHT);

        if (extras != null) {

            // Only "Indicators" is acted on. MainFragment is placed as the base and the indicators
            // screen slides on top of it, so back returns to main. Null, empty and other values
            // are ignored.
            String pushDestination = extras.getString("destination");

            if ((pushDestination != null) && (pushDestination.length() > 0)) {

                if (pushDestination.equals("Indicators")) {
                    replaceFragment(getSupportFragmentManager(), new MainFragment());
                    startFragment(103);
                }
            }
        }
        // The first request goes out immediately without the timestamp flag; later polls come from
        // the runnable every TIMER_INTERVAL.
        Stores.showAlertBadge = true;
        updateAlertsCount(false);
        alertsUpdateHandler.postDelayed(alertsUpdateRunnable, TIMER_INTERVAL);
    }

    /**
     * Registration pairs with onStop, so preference changes only raise the transfer dialog while
     * the activity is started. A missing flag defaults to true and shows the dialog. Otherwise the
     * next-dialog alarm is set only when the ticking flag is not already true, so a second alarm
     * is not scheduled.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.registerAppTransferDialogPreferenceChangeListener(this);
        final SharedPreferences sharedPreferences = getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", MODE_PRIVATE);
        if(sharedPreferences.getBoolean("appShouldShowTransferDialog", true)){
            Utils.showTransferDialog(this);
        }
        else {
            if(!sharedPreferences.getBoolean("TIMER_TICKING_FOR_NEXT_DIALOG", false)){
                Utils.setNextDialogAlarm();
            }
        }
        // The analytics session started here is ended in onStop.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.unregisterAppTransferDialogPreferenceChangeListener(this);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Applies the saved "app_locale" preference, defaulting to "en", on every resume, so a
     * language changed elsewhere takes effect on return. The code also stores it in
     * Localization.language and makes it the JVM default locale.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */);
        Localization.language = sp.getString("app_locale", "en");
        Locale locale = new Locale(Localization.language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the base context's resources makes later resource lookups in this activity use
        // the chosen locale.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Removes the pending poll so the handler stops calling into an activity that is going away.
     */
    @Override
    protected void onDestroy() {
        alertsUpdateHandler.removeCallbacks(alertsUpdateRunnable);
        Utils.terminateExecutor();
        super.onDestroy();
    }

    public void startFragment(int fragmentID) {
        startFragment(fragmentID, null);
    }

    /**
     * Closes any open menu, then builds the screen for fragmentID. Top-level screens use
     * replaceFragment and get no back stack entry. Overlays such as notes, indicators, revenue and
     * rooms slide up through verticalFragmentTransition. For the ID-with-values screens, null
     * values replace the frame, while non-null values slide the screen in on the back stack.
     * Unknown IDs only close the menus.
     */
    public void startFragment(int fragmentID, String[] values) {

        // if menu is currently showing, hide it
        if (navigationMenu.isShowing()) {
            navigationMenu.hide();
            hiddenView.setVisibility(View.GONE);
        }

        if ((locationMenu != null) && locationMenu.isShowing()) {
            locationMenu.hide();
            hiddenView.setVisibility(View.GONE);
        }

        // replace the fragment in the container
        switch (fragmentID) {

            // MAIN
            case 100:
                // The home screen depends on the current store type, so ID 100 with a hotel
                // selected opens the Opera dashboards.
                if(Stores.currentStore().getType().equals(Store.Type.HOTEL)) {
                    fragment = new OperaDashboardsFragment();
                }
                else {
                    fragment = new MainFragment();
                }
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            // PERFORMANCE
            case 101:
                fragment = new PerformanceFragment();
                verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // NOTES
            case 102:
                fragment = new NotesFragment();
                verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // INDICATORS
            case 103:
                fragment = new IndicatorsFragment();
                verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // ADD NOTE
            case 104:
                fragment = new AddNoteFragment();
                verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // NOTE DETAILS
            case 105:
                fragment = NoteDetailsFragment.newInstance(values);

                // For example, startFragment(105, null) replaces the frame, while
                // startFragment(105, someValues) slides in from the right and back returns to the
                // screen below.
                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // LABOR CONTROL
            case 200:
                fragment = LaborControlFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Employee Performance
            case 300:
                fragment = new EmployeePerformanceFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            case 301:
                fragment = EmployeeDetailsFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Checks List
            case 302:
                fragment = ChecksListFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Tenders
            case 400:
                fragment = new TendersFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            // Tenders Checks List
            case 401:
                fragment = TendersChecksListFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Service Charges
            case 500:
                fragment = new ServiceChargesFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            // Service Charges Checks List
            case 501:
                fragment = ServiceChargesChecksListFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Check Lookup
            case 600:

                // Reuses one instance across visits; it is not assigned to the fragment field.
                if (lookupFragment == null)
                    lookupFragment = new CheckLookupFragment();

                replaceFragment(getSupportFragmentManager(), lookupFragment);
                break;

            case 601:
                fragment = CheckDetailsFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            case 602:
                fragment = CheckLookupListFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;


            // Returns
            case 700:
                fragment = ReturnsFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            case 701:
                fragment = EmployeeReturnsFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;


            // Voids
            case 800:
                fragment = VoidsFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            case 801:
                fragment = EmployeeVoidsFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;


            // Cancelled
            case 900:
                fragment = CancelledFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // SUPPORT
            case 1000:
                fragment = new SupportFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            // No Sales
            case 1100:
                fragment = NoSalesFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Discounts
            case 1200:
                fragment = DiscountsFragment.newInstance(values);

                // The values[0] read only happens for non-null values. The "menuNavigation" marker
                // from the side menu makes discounts a top-level replacement, while any other
                // first value slides it in horizontally.
                if ((values == null) || "menuNavigation".equals(values[0]))
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            case 1201:
                fragment = DiscountsCheckListFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Reopened
            case 1300:
                fragment = ReopenedFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Not Settled
            case 1400:
                fragment = NotSettled.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Order Types
            case 1500:
                fragment = new OrderTypesFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            case 1501:
                fragment = OrderTypesChecksListFragment.newInstance(values);

                if (values == null)
                    replaceFragment(getSupportFragmentManager(), fragment);
                else
                    horizontalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Opera Dashboard
            case 1600:
                fragment = new OperaDashboardsFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            // Revenue
            case 1700:
                fragment = new TodaysRevenueFragment();
                verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;
            // Rooms
            case 1800:
                fragment = new TodaysRoomsFragment();
                verticalFragmentTransition(getSupportFragmentManager(), fragment);
                break;

            // Hotel Performance
            case 1900:
                fragment = new HotelPerformanceFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            // About
            case 2000:
                fragment = new AboutFragment();
                replaceFragment(getSupportFragmentManager(), fragment);
                break;

            default:
                break;
        }
    }

    /**
     * Adds on top instead of replacing, so the screen below stays in the frame and reappears on
     * back. The new screen slides up on enter and down on pop, and the screen underneath has no
     * animation. Pushing onto fragmentStack keeps it in step with the back stack entry.
     */
    private void verticalFragmentTransition(FragmentManager fragmentManager, BaseInMotionFragment fragment) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up_from_bottom, 0, 0, R.anim.slide_down_from_top);
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();

        fragmentStack.push(fragment);
    }

    /**
     * Same as the vertical version, but the new screen enters from the right and leaves toward the
     * right on pop.
     */
    private void horizontalFragmentTransition(FragmentManager fragmentManager, BaseInMotionFragment fragment) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_from_right, 0, 0, R.anim.slide_right_from_left);
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();

        fragmentStack.push(fragment);
    }

    /**
     * Replaces the content frame without a back stack entry and swaps the top of fragmentStack, so
     * the stack size stays the same, or becomes 1 when it starts empty. For example, [Main]
     * becomes [Tenders].
     */
    private void replaceFragment(FragmentManager fragmentManager, BaseInMotionFragment fragment) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();

        if(!fragmentStack.empty()){
            fragmentStack.pop();
        }
        fragmentStack.push(fragment);
    }

    /**
     * Back first closes an open menu. With more than one tracked fragment, it drops the top entry,
     * lets the framework pop the back stack, then makes the new top the current fragment and calls
     * backPressed on it. With one entry or none, the default behavior runs, which finishes the
     * activity once the back stack is empty.
     */
    @Override
    public void onBackPressed() {

        if ((navigationMenu != null) && navigationMenu.isShowing()) {
            navigationMenu.hide();
            hiddenView.setVisibility(View.GONE);
        } else if ((locationMenu != null) && locationMenu.isShowing()) {
            locationMenu.hide();
            hiddenView.setVisibility(View.GONE);
        } else if (fragmentStack.size() > 1) {
            fragmentStack.pop();
            super.onBackPressed();
            Fragment frag = fragmentStack.peek();
            if (frag instanceof BaseInMotionFragment) {
                fragment = (BaseInMotionFragment) frag;
                ((BaseInMotionFragment) frag).backPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by a fragment with its action bar views so their buttons use this activity's
     * listeners; four of the buttons share closeAndBackClickListener. A null holder is ignored.
     */
    public void updateFragmentActionBarViewListeners(BaseInMotionFragment.ActionBarViewHolder holder) {

        if (holder != null) {
            holder.navigationButton.setOnClickListener(navigationClickListener);
            holder.locationButton.setOnClickListener(locationClickListener);
            holder.alertsButton.setOnClickListener(alertsClickListener);
            holder.closeButton.setOnClickListener(closeAndBackClickListener);
            holder.backButton.setOnClickListener(closeAndBackClickListener);
            holder.addNoteButton.setOnClickListener(addNoteClickListener);
            holder.cancelButton.setOnClickListener(closeAndBackClickListener);
            holder.notesButton.setOnClickListener(closeAndBackClickListener);
        }
    }

    /**
     * Sends the server logout request and, without waiting for its result, tears down local state:
     * auto login is turned off, alert timestamps and counts are zeroed, the alert list and both
     * caches are cleared, then LoginActivity opens and this activity finishes. onSuccess does
     * nothing; only onFailure shows an alert.
     */
    void logout() {

        // hide the slide out menu
        navigationMenu.hide();
        hiddenView.setVisibility(View.GONE);

        MicrosAPIRequest request = new MicrosAPIRequest();

        Utils.showProgressDialog(MainActivity.this, Localization.getLocalizedString("app.loggingOut"));

        request.logout(getApplicationContext(), new MicrosAPIRequest.ApiResponseHandler<Response>(new Response()) {

            @Override
            public void onSuccess(Object resultData) {
            }

            @Override
            public void onFailure(String errorDescription) {
                Utils.dismissProgressDialog();
                Utils.showSimpleAlertDialog(MainActivity.this, Localization.getLocalizedString("app.logoutFailed"), errorDescription);
            }
        });

        // Disable auto login
        SharedPreferences loginPreferences = getSharedPreferences("LOGIN_PREFERENCES",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = loginPreferences.edit();
        editor.putBoolean("loginCredentialsAutoLogin", false);
        // commit writes synchronously, so the flag is already off when LoginActivity reads the
        // preferences.
        editor.commit();

        // Zeroed and saved so the max taken in updateAlertsCount starts the next session from 0
        // instead of the previous session's latest alert.
        Stores.setLatestIndicatorTimeStamp(0);
        Stores.setLatestAlertTimeStamp(0);
        Stores.saveTimestamps();

        Stores.setNumberOfAlerts(0);

        if (Stores.alertsList != null)
            Stores.alertsList.clear();

        responseCache.clearCache();
        databaseHandler.clearCache();

        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        Utils.dismissProgressDialog();
        MainActivity.this.finish();
    }

    /**
     * Called from outside the activity. It opens the right menu in the not-selectable mode, and
     * does nothing if the menu is already open or not yet created. Unlike the location button, it
     * leaves the overlay hidden.
     */
    public void showLocationMenu() {

        if ((locationMenu != null) && !locationMenu.isShowing()) {
            locationMenu.show(LocationSlideMenu.ALL_STORES_NOT_SELECTABLE);
        }
    }

    /**
     * Refreshes every tracked fragment, including screens below the top, after a store switch that
     * keeps the type. The cast holds because only the three placement helpers push onto the stack,
     * and they take BaseInMotionFragment.
     */
    void refresh() {
        for (Fragment f : fragmentStack) {
            ((BaseInMotionFragment) f).refresh();
        }
    }

    public ResponseCache getResponseCache() {
        return responseCache;
    }

    /**
     * Runs after each non-null poll result, so stacked screens also show the new count when they
     * come back on top.
     */
    public void updateAllAlertTopBarBadges() {
        // update top bar alert badges in all fragments
        for (Fragment eachFragment : fragmentStack) {
            if (eachFragment instanceof BaseInMotionFragment) {
                ((BaseInMotionFragment) eachFragment).setAlertBadge();
            }
        }
    }

    /**
     * Requests alerts newer than the later of the last alert and last indicator timestamps; with
     * an alert at 1500 and an indicator at 1800, it asks from 1800. includeTimeStamp is false for
     * the first request in onCreate and true for timed polls.
     */
    void updateAlertsCount(boolean includeTimeStamp) {
        final long timeStamp = Math.max(Stores.getLatestAlertTimeStamp(), Stores.getLatestIndicatorTimeStamp());
        MicrosAPIRequest request = new MicrosAPIRequest();
        request.getAlertListForLocation(this, BigInteger.valueOf(-2), timeStamp, alertListResponseHandler, includeTimeStamp);
    }

    /**
     * Acts only when the transfer flag becomes true while the activity is started; the flag
     * turning false, or changes to other keys, are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("appShouldShowTransferDialog".equals(key) && sharedPreferences.getBoolean(key, false)) {
            Utils.showTransferDialog(this);
        }
    }
}
