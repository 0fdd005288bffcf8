/*
 * Lets the user type a short note and post it for the current store's location. onCreate inflates
 * the layout, puts the action bar in CANCEL mode and shows the store name as a subtitle.
 * initComponents then wires the text field: a watcher updates a counter out of 50 and enables
 * submit only while there is text, and both the keyboard's Done action and the submit button call
 * postNote. postNote either asks for a store when the location id is negative, or shows a progress
 * dialog and sends the note with addNoteResponseHandler. That handler dismisses the dialog and
 * reports success or an error.
 */
package com.dalvaren.inmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.Response;
import com.dalvaren.inmotion.Api.Response.ResponseErrorHandler;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.LocalizedTextView;

import java.math.BigInteger;

/**
 * Fragment for adding new note
 */
public class AddNoteFragment extends BaseInMotionFragment {

    // Error from API server
    private final static String NOTE_POST_FAILED = "3";
    // UI components
    private EditText noteText;
    /**
     * Built once in onCreate and returned by both onCreateView and getView.
     */
    private ViewGroup view;
    private Activity activity;
    /**
     * The application context, handed to the API request in postNote.
     */
    private Context context;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);

        activity = getActivity();
        context = activity.getApplicationContext();

        // Setup add note response handler
        addNoteResponseHandler.setResponseErrorHandler(new ResponseErrorHandler() {
            // addNoteResponseHandler is a field set at construction, so it already exists when
            // onCreate runs; this error-code callback is empty, so codes delivered through it
            // change nothing on screen.
            @Override
            public void onCodeResult(int code) {
            }
        });

        // The null check skips all setup if inflation yields nothing, leaving view null for
        // getView.
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_add_note, null);
        if (view != null) {
            setupActionBar(view);
            setActionBarType(ActionBarType.CANCEL);

            setTitle(Localization.getLocalizedString(getResources().getString(R.string.new_note_title)));
            setupSubTitleTextBar(view);

            // Must follow setupSubTitleTextBar, since the subtitle setters do nothing until the
            // subtitle holder exists.
            setSubTitleToCurrentStore();
            initComponents();
        }
    }

    void initComponents() {
        noteText = (EditText) view.findViewById(R.id.fragment_add_note_text);
        final LocalizedTextView charactersRemaining = (LocalizedTextView) view.findViewById(R.id.fragment_add_note_characters_remaining);
        // The field starts empty, so the counter starts at the full 50.
        String remaining = Integer.toString(50) + " " + Localization.getLocalizedString("app.charactersRemaining");
        charactersRemaining.setText(remaining);
        final Button submitButton = (Button) view.findViewById(R.id.fragment_add_note_submit_button);

        noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, after typing 12 characters the counter reads 50 - 12 = 38 followed
                // by the localized suffix.
                int remainingLength = 50 - s.length();
                String remaining = Integer.toString(remainingLength) + " " +
                        Localization.getLocalizedString("app.charactersRemaining");
                charactersRemaining.setText(remaining);
                // Clearing the text disables submit again; any non-empty text enables it.
                submitButton.setEnabled(s.length() == 0 ? false : true);
            }
        });

        noteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and posts; returning true consumes it,
                // while false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftKeyboard(noteText);
                    postNote();
                    return true;
                }
                return false;
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(submitButton);
                postNote();
            }
        });
    }

    /**
     * Post note at API server
     */
    void postNote() {
        BigInteger locationId = Stores.currentStore().getLocationId();
        // BigInteger.compareTo returns -1 only for a negative id, so only that case counts as no
        // store chosen; zero and positive ids go on to posting.
        if (locationId.compareTo(BigInteger.ZERO) == -1) {
            Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.pleaseSelectaStore"),
                    Localization.getLocalizedString("app.locationForNotePosting"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainActivity) activity).showLocationMenu();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }, false);
        } else if (noteText.length() > 0) {
            // Reached only with non-empty text; with an empty field postNote does nothing.
            Utils.showProgressDialog(activity, Localization.getLocalizedString("app.postingNote"));
            String noteTextStr = noteText.getText().toString();
            MicrosAPIRequest noteRequest = new MicrosAPIRequest();
            // The result arrives in addNoteResponseHandler, which must dismiss the progress dialog
            // shown above.
            noteRequest.postNote(context, locationId, noteTextStr, addNoteResponseHandler);
        }
    }

    /**
     * Both confirming and cancelling the success dialog call onBackPressed, so the screen is left
     * either way.
     */
    void onSuccessfulPost() {
        Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.success"),
                Localization.getLocalizedString("app.notePosted"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        activity.onBackPressed();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.onBackPressed();
                    }
                }, false);
    }

    /**
     * Post note response handler
     */
    private final MicrosAPIRequest.ApiResponseHandler<Response> addNoteResponseHandler = new MicrosAPIRequest.ApiResponseHandler<Response>(new Response()) {
        // The progress dialog is dismissed first; the success dialog appears only when the result
        // is a Response, and any exception is logged instead of thrown.
        @Override
        public void onSuccess(Object response) {
            try {
                Utils.dismissProgressDialog();
                if (response instanceof Response) {
                    onSuccessfulPost();
                }
            } catch (Exception e) {
                Utils.print(AddNoteFragment.class.getSimpleName(), "Add Note Error: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            Utils.dismissProgressDialog();
            // The server's error string is matched against NOTE_POST_FAILED; null or any other
            // string gets the generic failure message.
            if (errorMessage != null && errorMessage.equals(NOTE_POST_FAILED))
                Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.error"),
                        Localization.getLocalizedString("app.noteCannotBePosted"));
            else
                Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.error"),
                        Localization.getLocalizedString("app.postingNoteFailed"));
        }
    };


	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView();
	}

	@Override public View getView() {
		return view;
	}

	@Override
	public void loadTableData() {}

    /**
     * Hides the keyboard before the base behaviour, which calls loadTableData (empty in this
     * class).
     */
    @Override
    public void backPressed() {
        Utils.hideSoftKeyboard(noteText);
        super.backPressed();
    }
}
