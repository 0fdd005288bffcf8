/*
 * Builds the about screen once in onCreate by inflating its layout, putting the action bar in its
 * ABOUT mode with a localized title, and wiring two text views. One shows the privacy link as HTML
 * with clickable links. The other opens the license activity and marks that it was opened from
 * this page. onCreateView and getView both return the view built in onCreate, so the same instance
 * is reused.
 */
package com.dalvaren.inmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaren.inmotion.Utilities.Localization;

public class AboutFragment extends BaseInMotionFragment
	implements View.OnClickListener
{
    private ViewGroup view = null;
	
	@SuppressLint("InflateParams")
	@Override public void onCreate(Bundle activityBundle) {
		super.onCreate(activityBundle);
		
		Activity activity = getActivity();
		
		// Inflated with no parent because onCreateView returns this prebuilt view; the cast
		// expects the layout root to be a LinearLayout.
		view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_about, null);
		
		setupActionBar(view);
		setActionBarType(ActionBarType.ABOUT);
		
		setTitle(Localization.getLocalizedString(getResources().getString(R.string.about_title)));
		
		TextView privacyPolicyTextView = (TextView) view.findViewById(R.id.about_privacyLink_text);
		String privacyLinkCaption = Localization.getLocalizedString(getResources().getString(R.string.privacyLinkCaption));
		// The localized caption is substituted into the privacyLink format resource, and the
		// result is then parsed as HTML.
		String privacyLinkText = getResources().getString(R.string.privacyLink, privacyLinkCaption);
		privacyPolicyTextView.setText(Html.fromHtml(privacyLinkText));
		// Without LinkMovementMethod the HTML links would render but not respond to taps.
		privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView aboutLegalTermsText = (TextView) view.findViewById(R.id.about_legalTerms_text);
		aboutLegalTermsText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getInMotionActivity(), EulaActivity.class);
				intent.putExtra("com.dalvaren.inmotion.eulaFromAboutPage", true);
				startActivity(intent);
				// Slides the new activity in from the right; 0 gives the current one no exit
				// animation.
				getInMotionActivity().overridePendingTransition(R.anim.slide_left_from_right, 0);
			}
		});
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView();
	}
	
	@Override public View getView() {
		return view;
	}
	
	@Override public void onClick(View v) {
	}
	
	@Override public void loadTableData() {
	}
}
