package com.dalvaren.inmotion.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvaren.inmotion.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * All Database related functions
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHandler.class.getSimpleName();

    /**
     * Sentinel the write methods return when no database is obtained; it equals the value
     * SQLiteDatabase.insert returns when the insert fails.
     */
    private static final int DATABASE_ERROR = -1;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "apiResponseManager";

    //Responses Cache table
    private static final String TABLE_RESPONSE_CACHE = "responseCache";
    //Response Cache table column names
    private static final String KEY_ID = "id";
    private static final String KEY_REQUEST = "request";
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_LAST_UPDATED = "updated";

    /**
     * Constructor taking and passing values to the parent constructor
     * @param context Application context
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Utils.print(TAG,"->[constructor]");
    }

    /**
     * Create the response cache table
     * @param db Database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Utils.print(TAG, "->onCreate()");
        // The request column is not UNIQUE, so addResponse can store several rows for one request.
        // Update and delete then act on all of them, and getResponse returns the first found.
        String CREATE_RESPONSES_TABLE = "CREATE TABLE " + TABLE_RESPONSE_CACHE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_REQUEST + " TEXT,"
                + KEY_RESPONSE + " TEXT, " + KEY_LAST_UPDATED + " TEXT" + ")";
        db.execSQL(CREATE_RESPONSES_TABLE);
    }

    /**
     * Upgrade the database
     * @param db Database
     * @param oldVersion part of parent implementation
     * @param newVersion part of parent implementation
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table instead of migrating it, so every cached response is
        // lost; raising DATABASE_VERSION is enough to trigger this.
        Utils.print(TAG, "->onUpgrade()");
        //Drop older table if it exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESPONSE_CACHE);
        //Create tables again
        onCreate(db);
    }

    /**
     * Add a new Response to the table TABLE_RESPONSE_CACHE
     * @param responseCache a response object
     * @return value of 0 > means success, value=-1 is failure
     */
    public long addResponse(ResponseCache responseCache) {
        Utils.print(TAG, "->addResponse()");
        long result = DATABASE_ERROR;
        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            ContentValues values = new ContentValues();

            values.put(KEY_REQUEST, responseCache.getRequest());
            values.put(KEY_RESPONSE, responseCache.getResponse());
            // The timestamp is taken at write time; any lastUpdated already set on the object is
            // ignored, and so is its id.
            values.put(KEY_LAST_UPDATED, Utils.getFormatedTime());

            result = db.insert(TABLE_RESPONSE_CACHE, null, values);
            db.close();
        }
        return result;
    }

    /**
     * Update an object of Response cache
     * @param responseCache object contains the datatype should be updated
     * @return value of 0 > means success, value=-1 is failure
     */
    public int updateResponse(ResponseCache responseCache) {
        Utils.print(TAG, "->updateResponse()");
        // update returns the number of rows changed, so 0 means no row had this request; -1 only
        // means no database.
        int result = DATABASE_ERROR;
        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            ContentValues values = new ContentValues();

            // Only the response and timestamp change; the request is the match key. String.valueOf
            // turns a null request into the text "null".
            values.put(KEY_RESPONSE, responseCache.getResponse());
            values.put(KEY_LAST_UPDATED,Utils.getFormatedTime());

            // updating row and get the confirmation
            result = db.update(TABLE_RESPONSE_CACHE, values, KEY_REQUEST + " = ?",
                    new String[] { String.valueOf(responseCache.getRequest()) });
            db.close();
        }
        return result;
    }

    /**
     * Delete a row from the table TABLE_RESPONSE_CACHE return value
     * @param responseCache a response object
     * @return value of 0 > means success, value=-1 is failure
     */
    public int deleteResponse(ResponseCache responseCache) {
        Utils.print(TAG, "->deleteResponse()");
        // Returns the number of rows removed; every row with this request is deleted.
        int result = DATABASE_ERROR;
        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            result = db.delete(TABLE_RESPONSE_CACHE, KEY_REQUEST + " = ?",
                    new String[] { String.valueOf(responseCache.getRequest()) });
            db.close();
        }
        return result;
    }

    /**
     * Get a response object of the request
     * @param requestName request string
     * @return a response object
     */
    public ResponseCache getResponse(String requestName) {
        Utils.print(TAG, "->getResponse()");
        ResponseCache response = null;
        Cursor cursor;
        SQLiteDatabase db = this.getReadableDatabase();

        // A null requestName returns null without querying, so hasResponse reports false for it.
        if(db != null && requestName != null) {
            cursor = db.query(TABLE_RESPONSE_CACHE, new String[]{KEY_ID,
                            KEY_REQUEST, KEY_RESPONSE, KEY_LAST_UPDATED}, KEY_REQUEST + "=?",
                    new String[]{requestName}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Indices follow the projection above: id, request, response, updated.
                response = new ResponseCache(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3));
                cursor.close();
                db.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return response;
    }

    /**
     * @param requestName  request string
     * @return true if response is already cached
     */
    public boolean hasResponse(String requestName) {
        Utils.print(TAG, "->hasResponse()");
        return getResponse(requestName) != null;
    }

    /**
     * Return all the responses in the table TABLE_RESPONSE_CACHE
     * @return a list of response objects
     */
    public List<ResponseCache> getAllResponses() {
        Utils.print(TAG, "->getAllResponses()");
        List<ResponseCache> responseList = null;
        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            responseList = new ArrayList<>();
            String selectQuery = "SELECT  * FROM " + TABLE_RESPONSE_CACHE;
            Cursor cursor = db.rawQuery(selectQuery, null);

            // An empty table gives an empty list; null is returned only when no database was
            // obtained. Indices rely on SELECT * returning columns in creation order.
            if (cursor.moveToFirst()) {
                do {
                    ResponseCache responseCache = new ResponseCache();
                    responseCache.setID(cursor.getInt(0));
                    responseCache.setRequest(cursor.getString(1));
                    responseCache.setResponse(cursor.getString(2));
                    responseCache.setLastUpdated(cursor.getString(3));
                    responseList.add(responseCache);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        return responseList;
    }

    /**
     * Get number of rows in the table
     * @return number of rows found
     */
    public int getRowCount() {
        Utils.print(TAG, "->getRowCount()");
        // -1 only when no database is obtained; an empty table gives 0.
        int count = -1;
        SQLiteDatabase db = this.getReadableDatabase();

        if(db != null) {
            String countQuery = "SELECT  * FROM " + TABLE_RESPONSE_CACHE;
            Cursor cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Delete all the records if it's needed
     */
    public void clearCache() {
        Utils.print(TAG,"->drop()");
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null) {
            // Removes every row but keeps the table, so later inserts need no onCreate.
            db.delete(TABLE_RESPONSE_CACHE, null, null);
        }
    }
}
