/*
 * Shows one note's details. onCreate reads the note id and location from the fragment arguments,
 * inflates the layout, sets up the action bar and then calls loadTableData to request the note. If
 * the request returns a response at once, it is rendered immediately. Otherwise
 * noteDetailsResponseHandler renders it when it arrives and, when the handler has a query string,
 * stores it in MainActivity's response cache. parseNoteDetails fills the subtitle and the date,
 * text and posted-by views through setTextViewValue, which falls back to a placeholder.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.NoteDetailResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoteDetailsFragment extends BaseInMotionFragment {
	private Activity activity = null;
	private ViewGroup view = null;

	private String noteId = null;
	private String location = null;

	//values "ID", "Location"
	public final static int NUMBER_OF_EXPECTED_VALUES = 2;
	/**
	 * These are positions in the values array. An array of length 1 sets only noteId and leaves
	 * location null.
	 */
	public final static int VALUE_NOTE_ID = 0;
	public final static int VALUE_LOCATION = 1;

	/**
	 * Stores the array in the arguments under "values", the key onCreate reads back, so callers
	 * must order it by VALUE_NOTE_ID and VALUE_LOCATION.
	 */
	public static BaseInMotionFragment newInstance(String[] values) {
		BaseInMotionFragment fragment = new NoteDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray("values", values);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		String[] values = bundle.getStringArray("values");
		if (values != null){
			// Each index is bounds-checked, so a short or missing array leaves the missing fields
			// null instead of throwing.
			if (values.length > VALUE_NOTE_ID) noteId = values[VALUE_NOTE_ID];
			if (values.length > VALUE_LOCATION) location = values[VALUE_LOCATION];
		}

		activity = getActivity();
		activity.getApplicationContext();
		if (activity instanceof MainActivity) {
			noteDetailsResponseHandler.setResponseErrorHandler((MainActivity) activity);
		}
		// The layout is inflated without a parent and must exist before loadTableData, because a
		// response returned at once is written into it straight away.
		view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.note_details, null);
		if (view != null) {
			loadTableData();
			setupActionBar(view);
			setActionBarType(ActionBarType.NOTE_DETAILS);
			setTitle(Localization.getLocalizedString(getResources().getString(R.string.note_title)));
			setupSubTitleTextBar(view);
			// The location from the arguments is shown first; parseNoteDetails later replaces it
			// with the location from the response.
			setSubTitleText(location);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Ignores the inflater and container and hands back the view built in onCreate.
		return getView();
	}

	@Override
	public View getView(){
		return view;
	}

	@Override
	public void loadTableData() {
		final String TAG = "Note Details";

		String queryParams = String.format("note_id=%s", noteId);

		MicrosAPIRequest microsApiRequest = new MicrosAPIRequest();
		// A NoteDetailResponse returned here means the data is already available, so the progress
		// dialog is dismissed and the note is rendered without waiting for the handler.
		Object object = microsApiRequest.getNoteDetail(activity, queryParams, noteDetailsResponseHandler);
		if (object != null && object instanceof NoteDetailResponse) { //Used cached data?
			Utils.dismissProgressDialog();
			parseNoteDetails((NoteDetailResponse) object);
		}
		Utils.print(TAG, String.format(Locale.getDefault(), "query_params:%s", queryParams));
	}

	private final MicrosAPIRequest.ApiResponseHandler<NoteDetailResponse> noteDetailsResponseHandler = new MicrosAPIRequest.ApiResponseHandler<NoteDetailResponse>(new NoteDetailResponse()) {
		@Override public void onSuccess(Object object) {
			if (object instanceof NoteDetailResponse) {
				// The handler's queryString is the cache key; when it is empty, caching is skipped
				// but the note is still rendered.
				if (queryString != null && queryString.length() > 0) {
					MainActivity mainActivity = (MainActivity)activity;
					mainActivity.getResponseCache().addToCache(queryString, object);
				}
				parseNoteDetails((NoteDetailResponse)object);
			}
		}
		@Override public void onFailure(String statusMessage) { }
	};

	//Placeholder if no valid entry exists
	void setTextViewValue(int aId, String aValue, String aPlaceHolder) {
		// The view is looked up in the inflated layout, and an id that is not found is skipped
		// silently.
		TextView aView = (TextView)view.findViewById(aId);
		if (aView != null) {
			String aOut = aPlaceHolder;
			if (aValue != null && aValue.length() > 0) aOut = aValue;
			aView.setText(aOut);
		}
	}

	void parseNoteDetails(NoteDetailResponse noteDetailsResponse) {
		if (noteDetailsResponse != null) {
			setSubTitleText(noteDetailsResponse.getNoteDetail().getLocation());
			String aDate =  noteDetailsResponse.getNoteDetail().getTimeStamp();
			// A null or empty timestamp leaves the date view as laid out.
			if (aDate != null && aDate.length() > 0) {
				try {
					SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat format2 = new SimpleDateFormat("EEE, MMM d yyyy h:mm a");
					// Replacing the T separator lets an ISO-style timestamp match the
					// space-separated pattern; the result is reformatted as weekday, month, day,
					// year and 12-hour time.
					Date noteDate = format1.parse(aDate.replace("T", " "));
					String aValue = format2.format(noteDate);
					setTextViewValue(R.id.note_details_date_text, aValue, "-");
				} catch (Exception ex) {
					// Any parse failure shows "-" in the date view.
					setTextViewValue(R.id.note_details_date_text, "-", "-");
				}
			}
			setTextViewValue(R.id.note_details_note_text, noteDetailsResponse.getNoteDetail().getDetail(), "-");
			setTextViewValue(R.id.note_details_posted_by_text, Localization.getLocalizedString("app.postedBy") + ": " + noteDetailsResponse.getNoteDetail().getPostedBy(), Localization.getLocalizedString("app.postedBy") + " -");
		}
	}
}
