/*
 * Shared base for the app's fragments that manages the action bar and the store subtitle bar
 * inside each fragment's layout. A subclass calls setupActionBar with its inflated view, which
 * wraps the action bar views in a holder, passes it to MainActivity to attach listeners, and
 * refreshes the alert badge. setActionBarType then shows or hides buttons for a chosen mode.
 * setupSubTitleTextBar must run before the subtitle setters, which otherwise do nothing; they show
 * a store name from Stores and hide the bar when there is none. The activity is tracked from
 * onAttach to onDetach, and backPressed reloads data through the abstract loadTableData.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.Response.Store;

import java.math.BigInteger;

/**
 * Base Fragment to inherit common functionality by
 * all InMotion fragments
 */
public abstract class BaseInMotionFragment extends Fragment {

    // Action bar holder
    ActionBarViewHolder holder = null;
    // Activity
	private Activity mActivity;
    // Subtitle bar
 	private SubTitleBarHolder subTitleBarHolder = null;
    // Fragment ID
	protected int fragmentID;

	/**
	 * The text view is null-checked before use in setSubTitleText, but the layout is used directly
	 * to show or hide the bar.
	 */
	public static class SubTitleBarHolder {
		public TextView subTitleTextView = null;
		ViewGroup subTitleLayout = null;

		public SubTitleBarHolder(ViewGroup layout) {
			subTitleLayout = layout;
			subTitleTextView = (TextView) layout.findViewById(R.id.store_subheading_title);
		}
	}

	/**
	 * Holder for action bar elements
	 */
	public static class ActionBarViewHolder {
		/**
		 * Typed as View so layouts can use any widget; setTitle and setBackButtonText check the
		 * type before setting text, and EMAIL mode casts locationButton to ImageButton.
		 */
		public final View navigationButton;
		public final View locationButton;
		public final View cancelButton;
		public final View notesButton;
        public final View addNoteButton;
		public final View alertsButton;
		public final View closeButton;
		public final View backButton;
		public final View logo;
		public final View title;
		/**
		 * The badge is drawn from left, center and right pieces plus a text; setAlertBadge resizes
		 * the center piece to fit the text.
		 */
		public final View alertBadgeLeft;
		public final RelativeLayout alertBadgeCenter;
		public final View alertBadgeRight;
		public final TextView alertBadgeText;

        /**
         * setActionBarType and setAlertBadge call methods on these without null checks, so the
         * layout passed in is expected to contain every id.
         */
        public ActionBarViewHolder(ViewGroup layout) {
            navigationButton = layout.findViewById(R.id.actionbar_navigation_menu);
            locationButton = layout.findViewById(R.id.actionbar_location_menu);
            cancelButton = layout.findViewById(R.id.actionbar_cancel_button);
            notesButton = layout.findViewById(R.id.actionbar_Notes_button);
            addNoteButton = layout.findViewById(R.id.actionbar_add_note);
            alertsButton = layout.findViewById(R.id.actionbar_alerts);
            closeButton = layout.findViewById(R.id.actionbar_close_button);
            backButton = layout.findViewById(R.id.actionbar_back_button);
            logo = layout.findViewById(R.id.actionbar_micros_logo);
            title = layout.findViewById(R.id.actionbar_title);
            alertBadgeLeft = layout.findViewById(R.id.alert_badge_left);
            alertBadgeCenter = (RelativeLayout) layout.findViewById(R.id.alert_badge_center);
            alertBadgeRight = layout.findViewById(R.id.alert_badge_right);
            alertBadgeText = (TextView) layout.findViewById(R.id.alert_badge_text);
        }
    }

    /**
     * Load table data
     */
	public abstract void loadTableData();

    /**
     * Set alert badge
     */
	public void setAlertBadge() {
		// Does nothing until setupActionBar has created the holder.
		if (holder != null) {
			// The badge is shown only when there is at least one alert and the
			// Stores.showAlertBadge flag is set.
			if ((Stores.getNumberOfAlerts() > 0) && Stores.showAlertBadge) {
				// The badge pieces copy the alerts button's visibility, so modes that hide that
				// button hide the badge too, even with alerts pending.
				holder.alertBadgeLeft.setVisibility(holder.alertsButton.getVisibility());
				holder.alertBadgeCenter.setVisibility(holder.alertsButton.getVisibility());
				holder.alertBadgeRight.setVisibility(holder.alertsButton.getVisibility());
				holder.alertBadgeText.setVisibility(holder.alertsButton.getVisibility());
				holder.alertBadgeText.setText(Integer.valueOf(Stores.getNumberOfAlerts()).toString());
				// measure(0, 0) passes UNSPECIFIED specs, so the measured width read next is the
				// text's natural width.
				holder.alertBadgeText.measure(0, 0);

				int width = holder.alertBadgeText.getMeasuredWidth();
				RelativeLayout.LayoutParams params;
				// Reuses the center piece's existing params when present, otherwise creates new
				// ones.
				if (holder.alertBadgeCenter.getLayoutParams() != null)
					params = (android.widget.RelativeLayout.LayoutParams) holder.alertBadgeCenter.getLayoutParams();
				else
					params = new RelativeLayout.LayoutParams(width , RelativeLayout.LayoutParams.WRAP_CONTENT);
				// For example, if "12" measures 24 px, the center piece becomes 24 px wide, so the
				// badge widens as the count gains digits.
				params.width = width;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				holder.alertBadgeCenter.setLayoutParams(params);
			} else {
				// With no alerts or the flag off, all four badge views are removed from layout.
				holder.alertBadgeLeft.setVisibility(View.GONE);
				holder.alertBadgeCenter.setVisibility(View.GONE);
				holder.alertBadgeRight.setVisibility(View.GONE);
				holder.alertBadgeText.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Set subtitle text
     * @param text the subtitle
     */
    void setSubTitleText(String text) {
		// Does nothing before setupSubTitleTextBar has run.
		if (subTitleBarHolder != null) {
			if (subTitleBarHolder.subTitleTextView != null) {
				subTitleBarHolder.subTitleTextView.setText(text);
			}
			// A null or empty text hides the whole subtitle bar; any other text shows it.
			if (text == null || text.length() == 0)
				subTitleBarHolder.subTitleLayout.setVisibility(View.GONE);
			else
				subTitleBarHolder.subTitleLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Set subtitle to current store
     */
    protected void setSubTitleToCurrentStore() {
		// With no current store the name is null, which hides the bar.
		if (subTitleBarHolder != null)
			setSubTitleText(Stores.currentStore == null ? null : Stores.currentStore.getName());
	}

    /**
     * Setup subtitle
     * @param revenueCenterId store revenue center id
     * @param locationId store location id
     * @param view the current view
     */
    void setupSubHeading(BigInteger revenueCenterId, BigInteger locationId, View view) {
		// Rebinds the subtitle holder to this view before any text is set.
		setupSubTitleTextBar(view);
		Store currentStore = null;
		// A non-null, non-zero revenue center id takes priority; for example, revenueCenterId 0
		// with locationId 12 looks the store up by location instead.
		if (revenueCenterId != null && BigInteger.ZERO.equals(revenueCenterId) == false) {
			currentStore = Stores.storeByRevenueCenterId(revenueCenterId);
			setSubTitleText(currentStore == null ? null : currentStore.getName());
		} else if (locationId != null) {
			currentStore = Stores.storeByLocationId(locationId);
			setSubTitleText(currentStore == null ? null : currentStore.getName());
		}
		// When neither lookup finds a store, or both ids are absent, the current store's name is
		// used instead.
		if (currentStore != null)
			setSubTitleText(currentStore.getName());
		else
			setSubTitleToCurrentStore();
	}

    /**
     * Return InMotion activity
     * @return the InMotion parent activity
     */
    public MainActivity getInMotionActivity() {
		// Prefers the activity saved in onAttach and falls back to getActivity; returns null when
		// the host is not a MainActivity.
		Activity activity = (mActivity == null ? getActivity() : mActivity);
		return (MainActivity) (activity instanceof MainActivity ? activity : null);
	}

    /**
     * Set the title
     * @param title the action bar title
     */
    protected void setTitle(String title) {
		// Does nothing before setupActionBar has run, or when the title view is not a TextView.
		if (holder != null) {
            if (holder.title instanceof TextView)
                ((TextView) holder.title).setText(title);
		}
	}
	
	/**
	 * Set back button text
     * @param text button text
	 */
	void setBackButtonText(String text) {
		if (holder != null) {
			// Same guards as setTitle, applied to the back button.
			if (holder.backButton instanceof Button) {
				((Button) holder.backButton).setText(text);
			}
		}		
	}
	
	protected void setupActionBar(View view) {
        // The view must contain fragment_action_bar.
        holder = new ActionBarViewHolder((ViewGroup) view.findViewById(R.id.fragment_action_bar));
        // The result is dereferenced directly, so this must run while the fragment is attached to
        // a MainActivity.
        getInMotionActivity().updateFragmentActionBarViewListeners(holder);
        setAlertBadge();
    }
	
	protected void setupSubTitleTextBar(View view) {
		// Creating this holder is what enables setSubTitleText and setSubTitleToCurrentStore.
		subTitleBarHolder = new SubTitleBarHolder((ViewGroup) view.findViewById(R.id.fragment_store_subheading));
	}
	
	protected void setActionBarType(ActionBarType actionBarType) {		
		if (holder != null) {
			// Each handled mode sets all ten buttons' visibility; NO_LOGO_TITLE has no case, so it
			// falls to default and leaves the current visibility unchanged.
			switch (actionBarType) {
				// Main mode: navigation, location, alerts and the logo, with the title hidden.
				case LOGO:
					holder.navigationButton.setVisibility(View.VISIBLE);
					holder.locationButton.setVisibility(View.VISIBLE);
					holder.alertsButton.setVisibility(View.VISIBLE);
					holder.logo.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.GONE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// Like LOGO, but the title replaces the logo.
				case TITLE:
					holder.navigationButton.setVisibility(View.VISIBLE);
					holder.locationButton.setVisibility(View.VISIBLE);
					holder.alertsButton.setVisibility(View.VISIBLE);
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// BACK and EMAIL share one layout with only the title and back button; EMAIL is
				// adjusted after the switch.
				case BACK:
				case EMAIL:
					holder.navigationButton.setVisibility(View.GONE);
					holder.locationButton.setVisibility(View.GONE);
					holder.alertsButton.setVisibility(View.GONE);
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.VISIBLE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				case CLOSE:
					holder.navigationButton.setVisibility(View.GONE);
					holder.locationButton.setVisibility(View.GONE);
					holder.alertsButton.setVisibility(View.GONE);
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.VISIBLE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// Title with close and add-note buttons.
				case NOTES:
					holder.navigationButton.setVisibility(View.GONE);
					holder.locationButton.setVisibility(View.GONE);
					holder.alertsButton.setVisibility(View.GONE);
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.VISIBLE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// Only the title and a cancel button, used while writing a note.
				case CANCEL:
					holder.navigationButton.setVisibility(View.GONE);
					holder.locationButton.setVisibility(View.GONE);
					holder.alertsButton.setVisibility(View.GONE);		
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
                    holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// Title with add-note and notes buttons.
				case NOTE_DETAILS:
					holder.navigationButton.setVisibility(View.GONE);
					holder.locationButton.setVisibility(View.GONE);
					holder.alertsButton.setVisibility(View.GONE);		
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.VISIBLE);
					break;
				// Like LOGO without the alerts button.
				case NO_ALERTS_LOGO:
					holder.navigationButton.setVisibility(View.VISIBLE);
					holder.locationButton.setVisibility(View.VISIBLE);
					holder.alertsButton.setVisibility(View.GONE);
					holder.logo.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.GONE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// Like TITLE without the alerts button.
				case NO_ALERTS_TITLE:
					holder.navigationButton.setVisibility(View.VISIBLE);
					holder.locationButton.setVisibility(View.VISIBLE);
					holder.alertsButton.setVisibility(View.GONE);
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				// Only navigation and title.
				case ABOUT:
					holder.navigationButton.setVisibility(View.VISIBLE);
					holder.locationButton.setVisibility(View.GONE);
					holder.alertsButton.setVisibility(View.GONE);
					holder.logo.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.closeButton.setVisibility(View.GONE);
					holder.backButton.setVisibility(View.GONE);
					holder.addNoteButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.notesButton.setVisibility(View.GONE);
					break;
				default: break;
			}
			// EMAIL reuses the location slot as a share button by swapping its image and making it
			// visible again; this needs that view to be an ImageButton.
			if (actionBarType == ActionBarType.EMAIL) {
				ImageButton imageButton = (ImageButton) holder.locationButton;
				imageButton.setImageResource(R.drawable.icon_share);
				holder.locationButton.setVisibility(View.VISIBLE);
			}
			// Runs last so the badge follows the alerts button visibility just set above.
			setAlertBadge();
		}
	}

	/**
	 * Re-reads the current store's name, but only once the subtitle bar has been set up.
	 */
	public void refresh() {
		if (subTitleBarHolder != null) {
			setSubTitleToCurrentStore();
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so getInMotionActivity can return the activity without relying on getActivity.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so getInMotionActivity falls back to getActivity after detaching.
        mActivity = null;
    }

	/**
	 * By default, going back reloads this fragment's data; subclasses may add steps before calling
	 * this.
	 */
	public void backPressed() {
		loadTableData();
	}

	/**
	 * One value per action bar layout chosen in setActionBarType.
	 */
	public enum ActionBarType {
		LOGO,
		TITLE,
		BACK,
		CLOSE,
		NOTES,
		EMAIL,
		CANCEL,
		NOTE_DETAILS,
		NO_ALERTS_TITLE,
		NO_LOGO_TITLE,
		NO_ALERTS_LOGO,
		ABOUT
	}

}
