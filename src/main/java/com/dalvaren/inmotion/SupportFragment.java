/*
 * Shows the support screen, fetches the help desk number from the API when created, and opens the
 * phone dialer with it when the call button is tapped. onCreate builds the view itself, shows a
 * progress dialog and starts the request. The response handler stores the number and dismisses the
 * dialog, and onClick reads that stored number.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.Response;
import com.dalvaren.inmotion.Api.Response.SupportConfigResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

/**
 * 
 * Shows the support screen and lets the user call the help desk.
 * 
 */
public class SupportFragment extends BaseInMotionFragment implements View.OnClickListener {
	private ViewGroup view = null;
	private String helpDeskNumber=null;
	
	@Override
	public void onCreate(Bundle activityBundle) {
		super.onCreate(activityBundle);

		Activity activity = getActivity();
        Context context = activity.getApplicationContext();
		// The layout is inflated here rather than in onCreateView; onCreateView and getView just
		// hand back this view.
		view = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.fragment_support, null);
		Button makeCallButton= (Button) view
				.findViewById(R.id.call_help_desk_button);
		makeCallButton.setOnClickListener(this);
		// The dialog stays up until the handler reports success or failure.
		Utils.showProgressDialog(activity,
				Localization.getLocalizedString("app.retrievingHelpDeskNumber"));
		MicrosAPIRequest request = new MicrosAPIRequest();
		request.getSupportConfig(context, "", handler);
		setupActionBar(view);
		setActionBarType(ActionBarType.TITLE);
		setTitle(Localization.getLocalizedString(getResources().getString(
				R.string.support_title)));
		setupSubTitleTextBar(view);
		setSubTitleToCurrentStore();
	}

    @Override
    public void loadTableData() { }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getView();
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * Only a SupportConfigResponse sets helpDeskNumber for onClick; any other response is just
	 * logged. Either way the progress dialog is dismissed.
	 */
	private final MicrosAPIRequest.ApiResponseHandler<SupportConfigResponse> handler = new MicrosAPIRequest.ApiResponseHandler<SupportConfigResponse>(
			new SupportConfigResponse()) {

		@Override
		public void onSuccess(Object resultData) {
			if (resultData instanceof SupportConfigResponse) {
				Utils.print("SUPPORT FRAGMENT is config",
						((SupportConfigResponse) resultData).getResponseJson());
				helpDeskNumber=((SupportConfigResponse) resultData).getHelpDeskNumber();
				Utils.dismissProgressDialog();
			} else {
				Utils.print("SUPPORT FRAGMENT is not config",
						((Response) resultData).getResponseJson());
				Utils.dismissProgressDialog();

			}
		}

		@Override
		public void onFailure(String errorMessage) {
			Utils.dismissProgressDialog();
			Log.e(SupportFragment.class.getSimpleName(), errorMessage);
		}
	};

	/**
	 * Taps before the number arrives, or after a failed request, are ignored. ACTION_DIAL opens
	 * the dialer with the number filled in and leaves placing the call to the user. trim drops
	 * surrounding whitespace from the server value.
	 */
	@Override
	public void onClick(View v) {
		//Launch phone dialer
		if(helpDeskNumber!=null){
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+helpDeskNumber.trim()));
			startActivity(intent);
		}
	}
}
