/*
 * Lists the notes for the current store in a pull-to-refresh list, with a static section header
 * that follows scrolling. onCreate inflates the layout, measures the header text and calls
 * loadTableData, which requests notes by the store's location id. A response returned at once is
 * parsed immediately; otherwise notesResponseHandler parses it and caches it later. parseNotesData
 * turns each note into a row of strings in the shared values array, labels each row today,
 * yesterday or a formatted date, and flags the first row of each later label as a new section.
 * setupListView reads those rows while scrolling so the static header shows the label of the
 * section at the top.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.NotesListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.NotesResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NotesFragment extends BaseInMotionFragment {
	private Context context;
	private Activity activity;

	private ViewGroup view = null;

	private ProgressBar progressSpinner = null;

	private PullToRefreshListView listView = null;

	private String lastUpdated = null;

	private TextView headerText = null;
	/**
	 * This is the measured height of the static header text, used by onScroll as the threshold for
	 * switching labels.
	 */
	private Integer headerHeight = null;
	/**
	 * Holds the label currently shown in the static header, so onScroll can skip setting the same
	 * text again.
	 */
	private String headerString = null;

	//time, detail, location, date, noteId, newSection
	private String[][] values = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		context = activity.getApplicationContext();
		if (activity instanceof MainActivity) {
			notesResponseHandler.setResponseErrorHandler((MainActivity) activity);
		}
		view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_notes, null);
		if (view != null){
			listView = (PullToRefreshListView) view.findViewById(R.id.notes_list);
			listView.setOnRefreshListener(refreshListener);
			progressSpinner = (ProgressBar)view.findViewById(R.id.notes_Progress_spinner);
			// The spinner stays visible until the handler reports success or failure, or until a
			// response is returned at once.
			progressSpinner.setVisibility(View.VISIBLE);
			headerText = (TextView) view.findViewById(R.id.notes_list_static_header_text);
			// Measuring with an unspecified size before the layout pass makes headerHeight known
			// before any scrolling happens.
			headerText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); 
			headerHeight = headerText.getMeasuredHeight(); 
			loadTableData();
			setupActionBar(view);
			setActionBarType(ActionBarType.NOTES);
			setTitle(Localization.getLocalizedString(getResources().getString(R.string.notes_title)));
			setupSubTitleTextBar(view);
			setSubTitleToCurrentStore();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView();
	}

	@Override
	public View getView(){
		return view;
	}

	private final PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override public String onRefresh() {
			return refreshTable();
		}
	};

	/**
	 * Returns lastUpdated as it stands after loadTableData. It changes only when the request
	 * returns a response at once, so a response that arrives later through the handler leaves it
	 * unchanged.
	 */
	private String refreshTable() {
		loadTableData();
		return lastUpdated;
	}

	@Override
	public void loadTableData() {
		final String TAG = "Notes";

		// Locale.ENGLISH keeps the location id in ASCII digits whatever the device locale.
		String queryParams = String.format(Locale.ENGLISH, "location_id=%d", Stores.currentStore.getLocationId());

		MicrosAPIRequest microsApiRequest = new MicrosAPIRequest();
		Object object = microsApiRequest.getNotes(activity, queryParams, notesResponseHandler);
		// A NotesResponse returned here means the data is available now, so the list is filled
		// without waiting for the handler.
		if (object != null && object instanceof NotesResponse) { //Used cached data?
			progressSpinner.setVisibility(View.GONE);
			NotesResponse notesResponse = (NotesResponse) object;
			parseNotesData(notesResponse);
			lastUpdated = notesResponse.getLastupdated();
		}
		Utils.print(TAG, String.format(Locale.getDefault(), "query_params:%s", queryParams));
	}

	private final MicrosAPIRequest.ApiResponseHandler<NotesResponse> notesResponseHandler = new MicrosAPIRequest.ApiResponseHandler<NotesResponse>(new NotesResponse()) {
		@Override public void onSuccess(Object object) {
			progressSpinner.setVisibility(View.GONE);
			// Success and failure both hide the spinner and end the pull-to-refresh state, so the
			// list never stays in refreshing mode.
			listView.onRefreshComplete();
			if (object instanceof NotesResponse) {
				// The response is cached under the handler's queryString only when that key is
				// non-empty and the host is a MainActivity.
				if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity)activity;
					mainActivity.getResponseCache().addToCache(queryString, object);
				}
				parseNotesData((NotesResponse)object);
			}
		}
		@Override public void onFailure(String statusMessage) {
			progressSpinner.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
	};

	void parseNotesData(NotesResponse notesResponse) {
		List<NotesResponse.Notes> aNotesList = notesResponse.getNotesList();
		// A null or empty list leaves the previous adapter and values in place.
		if (aNotesList != null && aNotesList.size() > 0) {
			// The static header is reset to today first; the first label found among the notes
			// then replaces it.
			headerText.setText(Localization.getLocalizedString("app.today"));
			values = new String[aNotesList.size()][];
			int i = 0; 
			// aSet holds the labels already seen. The first label goes to the static header, and
			// each later new label marks its row "True". For example, labels today, today,
			// yesterday give rows 0 and 1 "False", row 2 "True", and the header today.
			Set<String> aSet = new HashSet<String>();
			boolean firstHeader = true;
			for (NotesResponse.Notes aNote : aNotesList) {
				// A note with a null timestamp leaves the time, header and display-header
				// columns null.
				values[i] = new String[NotesListAdapter.NUMBER_OF_VALUES];
				try {
					if (aNote.getTimeStamp() != null) {
						String aDate = aNote.getTimeStamp();
						String aTime = aNote.getTimeStamp();
						SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat format2 = new SimpleDateFormat("EEE, MMM d yyyy");
						SimpleDateFormat timeFormat = new SimpleDateFormat(Localization.getTimeFormat(false));
						// If parsing fails, the date label stays "today" and the time column keeps
						// the raw timestamp string.
						String aDateAsString = Localization.getLocalizedString("app.today");
						try {
							Calendar previousDayCal = Calendar.getInstance(); 
							// Yesterday is found by comparing the year and day of year with now
							// minus one day, so the first day of a year correctly matches the last
							// day of the year before.
							previousDayCal.add(Calendar.DATE, -1);  
							Date noteDate = format1.parse(aDate.replace("T", " "));
							Calendar noteCal =Calendar.getInstance();
							noteCal.setTime(noteDate);
							// Timestamps later than now also count as today.
							if (DateUtils.isToday(noteDate.getTime()) || noteDate.getTime() > new Date().getTime()) { 
								aDateAsString = Localization.getLocalizedString("app.today");
							} else if (noteCal.get(Calendar.YEAR) == previousDayCal.get(Calendar.YEAR) && noteCal.get(Calendar.DAY_OF_YEAR) == previousDayCal.get(Calendar.DAY_OF_YEAR)) {
								aDateAsString = Localization.getLocalizedString("app.yesterday");
							} else {
								aDateAsString = format2.format(noteDate);
							}
						} catch (Exception ex) {}
						try {
							// Only the time part is kept, in the pattern from
							// Localization.getTimeFormat.
							aTime = timeFormat.format(format1.parse(aTime.replace("T", " ")));
						} catch (Exception ex) {} 
						values[i][NotesListAdapter.ARRAY_VALUE_NOTE_TIME] = aTime;
						values[i][NotesListAdapter.ARRAY_VALUE_NOTE_HEADER] = aDateAsString;
						values[i][NotesListAdapter.ARRAY_VALUE_DISPLAY_HEADER] = "False";

						if (!aSet.contains(aDateAsString)) {
							if (firstHeader) {
								firstHeader = false;
								headerString = aDateAsString;
								headerText.setText(aDateAsString);
							} else {
								//new Section
								values[i][NotesListAdapter.ARRAY_VALUE_DISPLAY_HEADER] = "True";
							}
							aSet.add(aDateAsString);
						}
					}
					values[i][NotesListAdapter.ARRAY_VALUE_NOTE_TEXT] = aNote.getDetail();
					values[i][NotesListAdapter.ARRAY_VALUE_NOTE_COMPANY] = aNote.getLocation();
					values[i][NotesListAdapter.ARRAY_VALUE_NOTE_ID] = aNote.getNoteId().toString();
				} catch (Exception ex) {
					Utils.print("NotesFragment","Exception in Notes Fragment: " + ex.getMessage());
				}
				i++;
			}
			NotesListAdapter adapter = new NotesListAdapter(context, values, getInMotionActivity());

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);

			//Set up scroll listener to alter the header
			setupListView();
		}
	}

	/**
	 * Replaces any earlier scroll listener each time data is parsed, so the listener always reads
	 * the current values array.
	 */
	void setupListView() {
		if (listView != null) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
				@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					//change the headerString - basic operation
					if (firstVisibleItem > 0) {
						// When the row above is a section start, the label depends on how far it
						// has scrolled. With headerHeight 30, a top of -40 is below -30, so the
						// header switches to the new section's label; at -10 it keeps the label of
						// the row at firstVisibleItem - 2.
						if ("True".equals(values[firstVisibleItem - 1][NotesListAdapter.ARRAY_VALUE_DISPLAY_HEADER])) {
							View item = listView.getChildAt(0);
							int itemTop = item.getTop();
							if (itemTop < -headerHeight) {
								headerString = values[firstVisibleItem - 1][NotesListAdapter.ARRAY_VALUE_NOTE_HEADER];
								headerText.setText(headerString);
							} else {
								headerString = values[firstVisibleItem - 2][NotesListAdapter.ARRAY_VALUE_NOTE_HEADER];
								headerText.setText(headerString);
							}
						} else {
							// TextUtils.equals handles null labels and skips setText when the
							// label has not changed.
							if (!TextUtils.equals(headerString, values[firstVisibleItem - 1][NotesListAdapter.ARRAY_VALUE_NOTE_HEADER])) {
								headerString = values[firstVisibleItem - 1][NotesListAdapter.ARRAY_VALUE_NOTE_HEADER];
								headerText.setText(headerString);
							}					
						}
					}
				}
			});
		}
	}
}
