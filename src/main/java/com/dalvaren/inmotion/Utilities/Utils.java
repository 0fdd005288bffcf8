/*
 * Static helpers shared across the app: dialogs, string and number formatting, connectivity and
 * telephony checks, a background thread pool, typeface caching, and preference-backed state for
 * version upgrades and for the app-transfer dialog. Only a few pieces of state are shared: one
 * progress dialog, one executor and one typeface cache, all held in static fields and reused
 * across calls. The version helpers and transfer-dialog helpers read and write SharedPreferences
 * files, so the flags they set persist between launches. showTransferDialog and setNextDialogAlarm
 * cooperate through the same preference file that registered listeners observe.
 */
package com.dalvaren.inmotion.Utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dalvaren.inmotion.InMotionApplication;
import com.dalvaren.inmotion.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds only static members, so every caller shares the same progress dialog, executor and
 * typeface cache.
 */
public class Utils 
{
	/**
	 * Only the first occurrence of this marker is substituted by replaceLocalizedString.
	 */
	private static final String REPLACEMENT_MARKER = "?";
	/**
	 * Created lazily by executeOnThreadPool and reset to null by terminateExecutor, so a pool
	 * exists only between those calls.
	 */
	private static ExecutorService mExecutorService;

	/**
	 * Keyed by asset path; access is guarded by synchronizing on this table itself.
	 */
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	/**
	 * At most one progress dialog is tracked; null means none is held.
	 */
	private static ProgressDialog progressDialog = null;

	public static void print(String tag, String content)
	{
	}

	public static interface IEnumerator
	{
		/**
		 * Implementers return an int through this method.
		 */
		public int valueOf();
	}

    public static AlertDialog showSimpleAlertDialog(Activity context, String title, String message)
    {
        // Each shorter overload forwards to the full version with null listeners, no negative
        // button and the default caption.
        return showSimpleAlertDialog(context, title, message, null, null, false);
    }

    public static AlertDialog showSimpleAlertDialog(Activity context, String title, String message, String positiveButtonCaption)
    {
        return showSimpleAlertDialog(context, title, message, null, null, false, positiveButtonCaption);
    }

    public static AlertDialog showSimpleAlertDialog(Activity context, String title, String message,
                                                     DialogInterface.OnClickListener dismissAction, DialogInterface.OnCancelListener cancelListener,
                                                     boolean negativeButton)
    {
        return showSimpleAlertDialog(context, title, message, dismissAction, cancelListener, negativeButton, null);
    }

    public static AlertDialog showSimpleAlertDialog(Activity context, String title, String message,
                                               DialogInterface.OnClickListener dismissAction, DialogInterface.OnCancelListener cancelListener,
                                               boolean negativeButton, String positiveButtonCaption)
        {
            AlertDialog alertDialog = null;

            // A finishing activity cannot show a dialog, so nothing is built and the method
            // returns null; callers must handle that result.
            if (!context.isFinishing())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (title != null)
                {
                    builder.setTitle(title);
                }
                if (message != null)
                {
                    builder.setMessage(message);
                }
                if (cancelListener != null)
                {
                    builder.setOnCancelListener(cancelListener);
                }
                if (negativeButton)
                {
                    // Calling cancel() rather than dismiss() also fires any cancelListener set
                    // above, so Cancel and the back key behave alike.
                    builder.setNegativeButton(Localization.getLocalizedString("app.cancel"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                }

                // With no caption supplied, the localized OK string is used; dismissAction may be
                // null, in which case the button only closes the dialog.
                builder.setPositiveButton(
                        positiveButtonCaption == null ? Localization
                                .getLocalizedString(context.getString(R.string.dialog_ok))
                                : positiveButtonCaption, dismissAction);
                alertDialog = builder.create();
                alertDialog.show();
            }

            return alertDialog;
        }

	public static void showProgressDialog(Context context, String message)
	{
		// A second call while a dialog is held is ignored, so its message is not replaced;
		// dismissProgressDialog must run first.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public static void showProgressDialog(Context context, String message, DialogInterface.OnCancelListener cancelListener)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(message);
			// Unlike the two-argument overload, this dialog can be cancelled by the user, and
			// cancelListener is told when that happens.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(cancelListener);
			progressDialog.show();
		}
	}

	public static void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Cleared even if the dialog is no longer showing, so the next show call builds a
			// fresh dialog.
			progressDialog = null;
		}
	}

	public static String concatenate(String... strings)
	{
		StringBuilder stringBuilder = new StringBuilder();

		for (String str : strings)
		{
			stringBuilder.append(str);
		}

		return stringBuilder.toString();
	}

	public static boolean hasInternetConnectivity(Context context)
	{
		boolean status = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// All three checks must pass; a null result means there is no active network at all.
		if ((networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnected())
		{
			status = true;
		}

		return status;
	}

	public static String toOneDecimal(String numericString)
	{
		BigDecimal ret = new BigDecimal(0);

		// Null or empty input leaves ret at zero, giving "0.0". For "2,25" the comma becomes a
		// dot, 2.25 rounds half-up to 2.3, and the output is "2.3", or "2,3" in a locale that uses
		// a decimal comma.
		if (numericString != null && !numericString.isEmpty())
		{
			// Round the value half-up before formatting so that formatting does not apply a second rounding.
			ret = round(Float.valueOf(numericString.replace(',', '.')), 1);
		}

		return String.format(Locale.getDefault(), "%.1f", ret);
	}

	public static String StringListToCommaSeparatedString(List<String> stringList)
	{
		final StringBuilder result = new StringBuilder();

		// Each item is followed by a comma, and the last one is trimmed below: ["a","b"] builds
		// "a,b," and returns "a,b". An empty list returns "".
		for (String string : stringList)
		{
			result.append(string);
			result.append(",");
		}

		return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
	}

	public static boolean hasTelephony(Context context)
	{
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		int type = telephony.getPhoneType();

		// A device with no radio reports PHONE_TYPE_NONE; any other type counts as telephony.
		return type != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static String getFormatedTime()
	{
        // Uses the default locale, giving output such as "Jul 26, 8:00 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, h:mm a");

        Date currentDate = new Date();

        return sdf.format(currentDate.getTime());		
	}

	// Replace '?' in passed in string and return the new one...
	// if the string doesn't have '?' or there is no string to replace '?' return the original string...
	public static String replaceLocalizedString(String localizedString, String replacement)
	{
		if (localizedString != null && replacement != null)
		{
			// For example, "Total: ? items" with "5" yields "Total: 5 items". A marker at index 0
			// or at the end skips the matching substring step.
			int position = localizedString.indexOf(REPLACEMENT_MARKER);
			
			if (position >= 0)
			{
				StringBuilder finalString = new StringBuilder();
				
				if (position > 0)
				{	
					finalString.append(localizedString.substring(0, position));	
				}
				
				finalString.append(replacement);
				
				if (localizedString.length() > position + 1)
				{
					finalString.append(localizedString.substring(position + 1));	
				}	
			
				localizedString = finalString.toString();
			}
		}
		
		return localizedString;
	}

	private static BigDecimal round(float value, int decimalPlace)
	{
		// Convert the float via its String form so the BigDecimal holds the decimal value as printed.
		BigDecimal bd = new BigDecimal(Float.toString(value));

		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

		return bd;
	}

	public static float parseFloat(String toParse)
	{
		float res = 0.0f;

		try
		{
			// Accepts either a comma or a dot as decimal separator; text that cannot be parsed
			// returns 0.0.
			res = Float.parseFloat(toParse.replace(",", "."));
		}
		catch (NumberFormatException nfe)
		{
		}

		return res;
	}

	public static void executeOnThreadPool(Runnable runnable)
	{
		if (mExecutorService == null)
		{
			// A cached pool reuses idle threads and creates new ones when needed, so submitted
			// tasks do not wait on each other.
			mExecutorService = Executors.newCachedThreadPool();
		}

		mExecutorService.submit(runnable);
	}

	public static void terminateExecutor()
	{
		if (mExecutorService != null)
		{
			// shutdownNow interrupts running tasks and discards queued ones. Nulling the field
			// lets a later executeOnThreadPool start a fresh pool.
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
	}

	/**
	 * Checks whether the version code stored in the preference differs from
	 * the current build version code.
	 */
	public static boolean shouldLogout()
	{
		// Get our preference
		SharedPreferences updatePreference = InMotionApplication.getAppContext().getSharedPreferences("appUpdatePreference", Context.MODE_PRIVATE);

		// get version stored into SharedPreference
		int storedVersion = updatePreference.getInt("appUpdateManagedForAppBuildKey", 0);

		// get the build version code (from manifest)
		int applicationBuildVersionCode = getBuildVersionCode();

		// A missing stored value reads as 0, so on first launch this returns true for any non-zero
		// version code, and it stays true until completeAppVersionUpgrade records the current
		// code.
		return (storedVersion != applicationBuildVersionCode);
	}

	public static void completeAppVersionUpgrade()
	{
		// Get our preference
		SharedPreferences updatePreference = InMotionApplication.getAppContext().getSharedPreferences("appUpdatePreference", Context.MODE_PRIVATE);

		// Get the right version code
		int applicationBuildVersionCode = getBuildVersionCode();

		// The write happens only when the stored code differs; apply updates the in-memory values
		// at once and saves to disk asynchronously.
		if (updatePreference.getInt("appUpdateManagedForAppBuildKey", 0) != applicationBuildVersionCode)
		{

			// Store the current version code as the managed and the minor update version
			updatePreference.edit()

			.putInt("appUpdateManagedForAppBuildKey", applicationBuildVersionCode)

			.putInt("appUpdatedToMinorAppVersionPreference", applicationBuildVersionCode)

			.apply();
			
		}
	}

	private static int getBuildVersionCode()
	{
		int currentPackageVersion = 0;

		try
		{
			// Retrieve version code
			currentPackageVersion = InMotionApplication.getAppContext()
					.getPackageManager()
					.getPackageInfo(
							InMotionApplication.getAppContext()
									.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		// Returns 0 when the package lookup fails, which shouldLogout then compares against the
		// stored value.
		return currentPackageVersion;
	}
	
	/*
	 * Parse a date-time string such as "2013-07-26T08:00:00"
	 * and format it with the localized time format
	 */
	public static String parseOpenTime(String time, boolean fillZero)
	{
		// Returned unchanged when the input cannot be parsed, so callers get an empty string
		// rather than an exception.
		String convertedTime = "";
		SimpleDateFormat formatter;
		
		// fillZero is passed on to Localization.getTimeFormat to choose the output pattern.
		formatter = new SimpleDateFormat(Localization.getTimeFormat(fillZero), Locale.getDefault());
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try
		{
			Date date = fm.parse(time);
			convertedTime = formatter.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		return convertedTime;
	}
	
    // Utility function to read typeface data from assets folder
    public static Typeface getTypeface(Context context, String assetPath)
    {
        synchronized (typefaceCache)
        {
        	// A failed load is not cached, so later calls try again; successful loads are created
        	// once and reused.
        	if (!typefaceCache.containsKey(assetPath))
        	{
                try
                {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    typefaceCache.put(assetPath, t);
                }
                catch (Exception e)
                {
                    Log.e(Utils.class.getSimpleName(), "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // Returning inside the synchronized block releases the lock as normal.
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }
    
    public static String removeDecimalZero(String value)
    {
    	Float floatValue = Float.valueOf(value);
    	int intValue = floatValue.intValue();
    	// The int is widened to float for the comparison: "5.0" gives 5 == 5.0 and returns "5",
    	// while "5.5" gives 5 != 5.5 and returns the input unchanged.
    	return intValue == floatValue ? String.valueOf(intValue) : value;
    }
    
    public static void hideSoftKeyboard(View view)
    {
    	// A null view is ignored; otherwise the keyboard tied to the view's window is hidden.
    	if (view != null)
    	{
    		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
    		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
    }
    
    public static void showTransferDialog(final Activity activity)
    {
    	// The DIALOG_IS_VISIBLE flag stops a second copy from opening while one is already up; it
    	// is set after show() and cleared by either button.
    	if (!activity.getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).getBoolean("DIALOG_IS_VISIBLE", false))
    	{
    		AlertDialog dialog = new AlertDialog.
    			Builder(activity).
    				setTitle(Localization.getLocalizedString("app.alert")).
    				setMessage(Localization.getLocalizedString("app.inmotionMigrate")).
    				setPositiveButton(Localization.getLocalizedString("app.install"), new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// Both buttons clear the show and visible flags and start the timer
    						// for the next reminder, so the two paths leave the same preference
    						// state.
    						activity.getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).edit().
    							putBoolean("appShouldShowTransferDialog", false).
    							putBoolean("DIALOG_IS_VISIBLE", false).
    							apply();
    						setNextDialogAlarm();
    						// Opens the store listing for the app named in the market URI.
    						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
    						goToMarket.setData(Uri.parse("market://details?id=com.oracle.inmotion"));
    						activity.startActivity(goToMarket);
    					}
    				}).
    				setNegativeButton(Localization.getLocalizedString("app.cancel"), new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						activity.getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).edit().putBoolean("appShouldShowTransferDialog", false).
    						putBoolean("DIALOG_IS_VISIBLE", false).
    						apply();
    						setNextDialogAlarm();
    					}
    				}).
    				setCancelable(false).
    				show();
    		
    		activity.getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).edit().putBoolean("DIALOG_IS_VISIBLE", true).apply();
    		
			// The message view exists only after show(), which is why the links are added at this
			// point.
			Linkify.addLinks((TextView) dialog.findViewById(android.R.id.message), Linkify.ALL);
    	}
    }
    
    public static void setNextDialogAlarm()
    {
    	AlarmManager am = (AlarmManager) InMotionApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
    	Intent nextDialogIntent = new Intent("com.dalvaren.inmotion.TRANSFER_DIALOG_TIME_ELAPSED");
    	// Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
    	PendingIntent pi = PendingIntent.getBroadcast(InMotionApplication.getAppContext(), 0, nextDialogIntent, PendingIntent.FLAG_ONE_SHOT);
    	// Schedule the next transfer dialog one hour from now
    	am.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, pi);
    	// RTC does not wake a sleeping device; the alarm goes off at the next wake-up after the
    	// hour has passed. The flag records that a reminder is scheduled.
    	InMotionApplication.getAppContext().getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).edit().
    	putBoolean("TIMER_TICKING_FOR_NEXT_DIALOG", true).
    	apply();
    }
    
    public static void registerAppTransferDialogPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
    	// Listeners observe the same preference file that showTransferDialog and
    	// setNextDialogAlarm write, so they see the flag changes.
    	InMotionApplication.getAppContext().getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }
    
    public static void unregisterAppTransferDialogPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
    	// Pass the same listener instance that was registered, or nothing is removed.
    	InMotionApplication.getAppContext().getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
