/*
 * Sets up process-wide state when the application starts. The app context, database handler and
 * response cache are kept in static fields and exposed through static getters, which return null
 * until onCreate has run. Urban Airship push is then started, and IntentReceiver is registered to
 * receive push intents.
 */
package com.dalvaren.inmotion;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.dalvaren.inmotion.Database.DatabaseHandler;
import com.dalvaren.inmotion.Utilities.ResponseCache;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class InMotionApplication extends Application {

  private static final String TAG = InMotionApplication.class.getName();
  private static Context appContext;
  private static DatabaseHandler databaseHandler;
  private static ResponseCache responseCache;

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();

    databaseHandler = new DatabaseHandler(this);
    responseCache = new ResponseCache();

    AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

    // takeOff must come before the PushManager calls below, because they rely on the started
    // Airship instance.
    UAirship.takeOff(this, options);
    PushManager.enablePush();
    PushManager.shared().setIntentReceiver(IntentReceiver.class);

    Logger.info("inMotion onCreate - App APID: " + PushManager.shared().getAPID());
    Log.d(TAG, "inMotion onCreate - App APID: " + PushManager.shared().getAPID());

  }

  /**
   * Returns the push APID as an identifier for this device. It may be null before push
   * registration completes.
   */
  public static String getDeviceId_2() {
    return PushManager.shared().getAPID();
  }

  public static Context getAppContext() {
    return appContext;
  }

  public static DatabaseHandler getDatabaseHandler() {
    return databaseHandler;
  }

  public static ResponseCache getResponseCache() { return responseCache; }
}
