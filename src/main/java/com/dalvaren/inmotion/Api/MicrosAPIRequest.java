package com.dalvaren.inmotion.Api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalvaren.inmotion.Api.Response.AlertListResponse;
import com.dalvaren.inmotion.Api.Response.AlertNoSettleResponse;
import com.dalvaren.inmotion.Api.Response.CancelledResponse;
import com.dalvaren.inmotion.Api.Response.CheckDetailsResponse;
import com.dalvaren.inmotion.Api.Response.CheckLookupResponse;
import com.dalvaren.inmotion.Api.Response.ChecksListResponse;
import com.dalvaren.inmotion.Api.Response.ChecksResponse;
import com.dalvaren.inmotion.Api.Response.DeviceTokenResponse;
import com.dalvaren.inmotion.Api.Response.DiscountByTypeResponse;
import com.dalvaren.inmotion.Api.Response.DiscountsResponse;
import com.dalvaren.inmotion.Api.Response.EPResponse;
import com.dalvaren.inmotion.Api.Response.EmpDetailResponse;
import com.dalvaren.inmotion.Api.Response.EmpReturnsResponse;
import com.dalvaren.inmotion.Api.Response.EmpVoidsResponse;
import com.dalvaren.inmotion.Api.Response.GraphDSResponse;
import com.dalvaren.inmotion.Api.Response.GraphLCResponse;
import com.dalvaren.inmotion.Api.Response.GraphSHResponse;
import com.dalvaren.inmotion.Api.Response.GraphTTResponse;
import com.dalvaren.inmotion.Api.Response.GuestsResponse;
import com.dalvaren.inmotion.Api.Response.LCResponse;
import com.dalvaren.inmotion.Api.Response.LoginResponse;
import com.dalvaren.inmotion.Api.Response.NoSalesResponse;
import com.dalvaren.inmotion.Api.Response.NoteDetailResponse;
import com.dalvaren.inmotion.Api.Response.NotesResponse;
import com.dalvaren.inmotion.Api.Response.OrderTypeChecksByTypeResponse;
import com.dalvaren.inmotion.Api.Response.OrderTypesResponse;
import com.dalvaren.inmotion.Api.Response.PerfResponse;
import com.dalvaren.inmotion.Api.Response.ReopenedResponse;
import com.dalvaren.inmotion.Api.Response.Response;
import com.dalvaren.inmotion.Api.Response.ResponseErrorHandler;
import com.dalvaren.inmotion.Api.Response.ReturnsResponse;
import com.dalvaren.inmotion.Api.Response.SCByTypeResponse;
import com.dalvaren.inmotion.Api.Response.SCResponse;
import com.dalvaren.inmotion.Api.Response.SalesResponse;
import com.dalvaren.inmotion.Api.Response.StoreResponse;
import com.dalvaren.inmotion.Api.Response.SupportConfigResponse;
import com.dalvaren.inmotion.Api.Response.TenderByTypeResponse;
import com.dalvaren.inmotion.Api.Response.TendersResponse;
import com.dalvaren.inmotion.Api.Response.TransfersResponse;
import com.dalvaren.inmotion.Api.Response.VoidResponse;
import com.dalvaren.inmotion.Database.DatabaseHandler;
import com.dalvaren.inmotion.Database.ResponseCache;
import com.dalvaren.inmotion.InMotionApplication;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Constants;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.hotel.response.GraphArrivalsResponse;
import com.dalvaren.inmotion.hotel.response.GraphDeparturesResponse;
import com.dalvaren.inmotion.hotel.response.GraphHouseKeepingResponse;
import com.dalvaren.inmotion.hotel.response.HotelPerformanceResponse;
import com.dalvaren.inmotion.hotel.response.TodaysRevenueResponse;
import com.dalvaren.inmotion.hotel.response.TodaysRoomsResponse;

import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * This is the class to interact with the network layer for all web services.
 */
public class MicrosAPIRequest {

    private static final String TAG = MicrosAPIRequest.class.getName();
    private static final String DATABASE_LOG = "DATABASE_LOG";
    private static final Gson gson = new Gson();
    private static final int TIMEOUT = 75000; //75 seconds
    private static final ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
    private static BasicNameValuePair languageHeaderPair = null;
    private static String authToken = null;

    static {
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        headers.add(new BasicNameValuePair("app.appVersionForAPI", String.valueOf(4)));
    }

    private static String getCacheServerVersionForAPIHeader() {
        int cachedServerVersion = Constants.CACHE_SERVER_VERSION_FOR_API;
        if (cachedServerVersion == 0)
            cachedServerVersion = -1;

        if (cachedServerVersion == -1)
            cachedServerVersion = InMotionApplication.getAppContext()
                    .getSharedPreferences("appUpdatePreference", Context.MODE_PRIVATE)
                    .getInt("app.cachedServerVersion", -1);

        Constants.CACHE_SERVER_VERSION_FOR_API = cachedServerVersion == -1 ? 0 : cachedServerVersion;

        return cachedServerVersion == -1
                ? "" : String.valueOf(cachedServerVersion);
    }

    /**
     * Finds an index to use for given header name in headers list
     * @param headerName - name of the header
     * @return index of header (-1 if not found)
     */
    private static int findHeaderIndex(String headerName) {
        int index = -1;

        for (int i = 0; i < headers.size(); i++) {
            if (headerName.equals(headers.get(i).getName())) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static void updateHeaders() {
        int headerIndex = findHeaderIndex("app.cachedServerVersion");
        if (headerIndex == -1) {
            headers.add(new BasicNameValuePair("app.cachedServerVersion",
                    getCacheServerVersionForAPIHeader()));
        } else if(!headers.get(headerIndex).getValue().equals(getCacheServerVersionForAPIHeader())) {
            headers.remove(headerIndex);
            headers.add(new BasicNameValuePair("app.cachedServerVersion",
                    getCacheServerVersionForAPIHeader()));
        }
    }

    public static void addLanguageVersionToHeaders(String languageVersion) {
        if (languageHeaderPair != null)
            headers.remove(languageHeaderPair);

        languageHeaderPair = new BasicNameValuePair("language_version", languageVersion);
        headers.add(languageHeaderPair);
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String authToken) {
        // remove previous auth_token header
        for (int i = 0; i < headers.size(); i++) {
            if ("auth_token".equals(headers.get(i).getName()))
                headers.remove(i);
        }

        MicrosAPIRequest.authToken = authToken;
        headers.add(new BasicNameValuePair("auth_token", authToken));
    }

    /**
     * Appends revenue_center_id into current query string parameters
     *
     * @param queryString - query string paramters to append to
     * @return new string with appended revenue_center_id query string parameter
     */
    private static String appendRevenueCentreQueryStringParameter(String queryString) {
        if (!TextUtils.isEmpty(queryString) && !queryString.contains("&revenue_center_id=")) {
            BigInteger revenueCentreID = Stores.currentStore().getRevenueCentreId();
            if (revenueCentreID == null) {
                revenueCentreID = BigInteger.ZERO;
            }

            queryString = String.format(Locale.ENGLISH, "%s&revenue_center_id=%d", queryString, revenueCentreID);
        }

        Utils.print(TAG, "QUERY STRING = " + queryString);

        return queryString;
    }

    /**
     * Method to generate a valid URI encoded URL string
     *
     * @param url        - Plain URL without query string parameters
     * @param parameters - List of NameValuePairs corresponding to the query string parameters
     * @return -   URI encoded utf-8 url string
     */
    private static String generateEncodedUrlString(String url, List<NameValuePair> parameters) {
        if (url == null)
            return null;

        String actualUrl = "";
        if (parameters != null && parameters.size() > 0 && !url.endsWith("?") && parameters != null && parameters.size() > 0) {
            actualUrl = actualUrl + '?';
            actualUrl = actualUrl + URLEncodedUtils.format(parameters, "utf-8");
        }

        actualUrl = url + actualUrl;
        return actualUrl;
    }

    /**
     * This method is required to call webservice to send deviceToken
     *
     * @param context                 - the activity context
     * @param apiResponseResultHandle - the final handle
     */
    public void sendDeviceToken(Context context, final ApiResponseHandler<DeviceTokenResponse> apiResponseResultHandle) {
        //******************************************************
        //construct url
        //******************************************************
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("deviceType", Integer.valueOf(3 /* 3 = android */).toString()));
        queryParams.add(new BasicNameValuePair("deviceToken", Constants.DEVICE_TOKEN));
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(queryParams, HTTP.UTF_8);


            String baseUrl = Constants.API_BASE_URL;
            String apiPath = "/api/services/security/sendDeviceToken";
            String url = baseUrl + apiPath;
            //******************************************************
            // Execute HTTP Post Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, formEntity, queryParams, headers, WebRequest.HTTP_REQUEST_TYPE_POST);
            executeWebRequest(webRequest);
        } catch (Exception ex) {
            Log.d(TAG, "Error sendDeviceToken: " + ex.getMessage());
        }
    }

    /**
     * This method is required to call webservice in order to let the front end to request for login
     *
     * @param context                 - Context to be used
     * @param userName                - user name for the web server for this user
     * @param password                - password of the user
     * @param organizationName        - the organization name
     * @param apiBaseUrl              - the base url of the server to log in to
     * @param apiResponseResultHandle - the handle to process the final result of this request
     */
    public void loginWithUsername(Context context, String userName, String password, String organizationName, String apiBaseUrl, final ApiResponseHandler<LoginResponse> apiResponseResultHandle) {
        //******************************************************
        //construct url
        //******************************************************
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("organizationName", organizationName));
        queryParams.add(new BasicNameValuePair("deviceType", Integer.valueOf(3 /* 3 = android */).toString()));
        queryParams.add(new BasicNameValuePair("deviceToken", Constants.DEVICE_TOKEN));

        try {
            ArrayList<NameValuePair> defaultHeaders = new ArrayList<NameValuePair>(headers);
            defaultHeaders.add(new BasicNameValuePair("Authorization", "Basic " + userName + ":" + password));
            defaultHeaders.add(new BasicNameValuePair("Authorization2", "Basic " + Base64.encodeToString(userName.getBytes(), Base64.NO_WRAP) + ":" + Base64.encodeToString(password.getBytes(), Base64.NO_WRAP)));

            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(queryParams, HTTP.UTF_8);
            String baseUrl = apiBaseUrl;
            String apiPath = "/api/services/security/login";
            String url = baseUrl + apiPath;
            //******************************************************
            // Execute HTTP Post Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, formEntity, queryParams, defaultHeaders, WebRequest.HTTP_REQUEST_TYPE_POST);
            executeWebRequest(webRequest);
        } catch (Exception ex) {
            Log.d(TAG, "Error loginInUsername: " + ex.getMessage());
        }
    }


    /**
     * This method is required to call webservice in order to let the front end to request for logout
     *
     * @param context                 - Context to be used
     * @param apiResponseResultHandle - the handle to process the final result of this request
     */
    public void logout(Context context, final ApiResponseHandler<Response> apiResponseResultHandle) {
        //******************************************************
        //construct url
        //******************************************************
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("deviceToken", Constants.DEVICE_TOKEN));
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(queryParams, HTTP.UTF_8);
            String baseUrl = Constants.API_BASE_URL;
            String apiPath = "/api/services/security/logout";
            String url = baseUrl + apiPath;
            //******************************************************
            // Execute HTTP Post Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, formEntity, queryParams, headers, WebRequest.HTTP_REQUEST_TYPE_POST);
            executeWebRequest(webRequest);
        } catch (Exception ex) {
            Log.d(TAG, "Error logout: " + ex.getMessage());
        }

        Localization.reinitialize(context);
        Stores.setCurrentStore(null);
        Stores.setLatestAlertTimeStamp(0L);
        Stores.setLatestIndicatorTimeStamp(0L);
    }


    /**
     * Method to get data for SLS Graph control in order to get data to display graph of sales for current day
     *
     * @param context                 - the application context
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @param queryParams             - query string parameter
     * @return instance of SalesResponse as cached or null
     */
    public Object getGraphSales(Context context, String queryParams, final ApiResponseHandler<SalesResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);

        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/getGraphSales";
        String url = baseUrl + apiPath;

        //******************************************************
        // Execute HTTP Get Request
        //******************************************************
        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), SalesResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error getGraphSales: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Get data request to provide data for SCDG Graph Control View
     *
     * @param context                 - the current application context
     * @param queryParams             - the query string parameter
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @return data as cached or null to represent web service request has been started
     */
    public Object getGraphChecks(Context context, String queryParams, final ApiResponseHandler<ChecksResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/getGraphChecks";
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), ChecksResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error getGraphChecks: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Get data to be used for DS Graph
     *
     * @param context                 - the current application context
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @param queryParams             - the query string parameters
     * @return DSGraph as cached or null
     */
    public Object getGraphDS(Context context, String queryParams, final ApiResponseHandler<GraphDSResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getGraphDS";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), GraphDSResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get data in order to fill Checks data fot Guests
     *
     * @param context                 - the current application context
     * @param queryParams             - the Query Parameters
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @return GuestsResponse as cached or null
     */
    public Object getGraphGuests(Context context, String queryParams, final ApiResponseHandler<GuestsResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getGraphGuests";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), GuestsResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Wrapper for webservice call for LC Graph
     *
     * @param context                 - the current application context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @return GraphLCResponse as cached or null
     */
    public Object getGraphLC(Context context, String queryParams, final ApiResponseHandler<GraphLCResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getGraphLC";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), GraphLCResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Wrapper for webservice call for SH Graph
     *
     * @param context                 - the current application context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @return GraphSHResponse as cached or null
     */
    public Object getGraphSH(Context context, String queryParams, final ApiResponseHandler<GraphSHResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getGraphSH";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), GraphSHResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Wrapper for webservice call for TT Graph
     *
     * @param context                 - the current application context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the api response handler for when response comes back
     * @return GraphTTResponse as cached or null
     */
    public Object getGraphTT(Context context, String queryParams, final ApiResponseHandler<GraphTTResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getGraphTT";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/dashboard/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), GraphTTResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * This method is required to call webservice to get support configuration
     *
     * @param context                 - current context
     * @param queryParams             - query string parameters
     * @param apiResponseResultHandle - the final handle
     */
    public void getSupportConfig(Context context, String queryParams, final ApiResponseHandler<SupportConfigResponse> apiResponseResultHandle) {
        //******************************************************
        //construct url
        //******************************************************
        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        try {
            String baseUrl = Constants.API_BASE_URL;
            String apiPath = "/api/services/support/getSupportConfig";
            String url = baseUrl + apiPath;

            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
        } catch (Exception ex) {
            Log.d(TAG, "Error loginInUsername: " + ex.getMessage());
        }
    }

    /**
     * This method is used to call webservice to get Stores (Revenue centres)
     *
     * @param context                 - current context
     * @param queryParams             - query string parameters
     * @param apiResponseResultHandle - the final handle
     * @return instance of data cached or null
     */
    public Object getStores(Context context, String queryParams, final ApiResponseHandler<StoreResponse> apiResponseResultHandle) {
        //******************************************************
        //construct url
        //******************************************************
        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        try {
            String baseUrl = Constants.API_BASE_URL;
            String apiPath = "/api/services/store/getStores";
            String url = baseUrl + apiPath;
            apiResponseResultHandle.setQueryString(url + queryParams);

            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);

            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                StoreResponse response = gson.fromJson(responseCache.getResponse(), StoreResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error getStores: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Get the response object from cache or network for the method 'getEP'
     *
     * @param context                 - the current android context
     * @return - the instance of response object estracted fro cache or null
     */
    public Object getEP(Context context, String queryParams, final ApiResponseHandler<EPResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getEP";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/labor/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                EPResponse response = gson.fromJson(responseCache.getResponse(), EPResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get data to be used for EmpDetailController
     *
     * @param context                 - the current android context
     * @param apiResponseResultHandle - the response to be used
     * @param queryParams             - the query string parameters
     * @return EmpDetailResponse as cached or null
     */
    public Object getEmpDetail(Context context, String queryParams, final ApiResponseHandler<EmpDetailResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getEmpDetail";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/labor/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                EmpDetailResponse response = gson.fromJson(responseCache.getResponse(), EmpDetailResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get data to be used by EmpChecks data in EmpDetailController
     *
     * @param context                 - the cuurrent android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api result handle
     * @return ChecksListResponse as cached or null
     */
    public Object getEmpChecks(Context context, String queryParams, final ApiResponseHandler<ChecksListResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getEmpChecks";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/check/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                ChecksListResponse response = gson.fromJson(responseCache.getResponse(), ChecksListResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method used to call webservice and get data to fill EmpDetailController Fragment
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - The custom api handler to be used
     * @return EmpReturnsResponse as cached or null
     */
    public Object getEmpReturns(Context context, String queryParams, final ApiResponseHandler<EmpReturnsResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getEmpReturns";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/employee/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                EmpReturnsResponse response = gson.fromJson(responseCache.getResponse(), EmpReturnsResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }
        return null;
    }

    /**
     * Method to generate call to the webservice getEmpVoids in order to get data for EmpDataDetailController
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api handler to be used
     * @return EmpVoidsResponse as cached or null
     */
    public Object getEmpVoids(Context context, String queryParams, final ApiResponseHandler<EmpVoidsResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getEmpVoids";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/employee/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                EmpVoidsResponse response = gson.fromJson(responseCache.getResponse(), EmpVoidsResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }
        return null;
    }

    /**
     * Method to call the web service in order to get all notes data from service
     *
     * @param context                 - the current android context
     * @param apiResponseResultHandle - custom async handler to be used for api call
     * @param queryParams             - the query string parameters
     * @return NotesResponse as cached or null
     */
    public Object getNotes(Context context, String queryParams, final ApiResponseHandler<NotesResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getNotes";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notes/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                NotesResponse response = gson.fromJson(responseCache.getResponse(), NotesResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }
        return null;
    }

    /**
     * Method to call the web service by passing noteId to get details of a particular note
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - custom async handler to be used from api call
     * @return NoteDetailResponse as casched or null
     */
    public Object getNoteDetail(Context context, String queryParams, final ApiResponseHandler<NoteDetailResponse> apiResponseResultHandle) {
        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getNoteDetail";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notes/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                NoteDetailResponse response = gson.fromJson(responseCache.getResponse(), NoteDetailResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }
        return null;
    }

    /**
     * Method to call web service to fill the data for checkinformation in activity fragment
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api response handler to be used
     * @return - the data response from checkdetails object as cached or null
     */
    public Object getCheckDetail(Context context, String queryParams, final ApiResponseHandler<CheckDetailsResponse> apiResponseResultHandle) {
        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getCheckDetail";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/check/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                CheckDetailsResponse response = gson.fromJson(responseCache.getResponse(), CheckDetailsResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }
        return null;
    }


    /**
     * Method to get tenders data from service
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api response handler to be used
     * @return instance of TendersResponse as cached or null
     */
    public Object getTenders(Context context, String queryParams, final ApiResponseHandler<TendersResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getTenders";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/tenders/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                TendersResponse response = gson.fromJson(responseCache.getResponse(), TendersResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to call web service to fill data for liechart view on clicking a particular tender
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - custom async api response for this
     * @return instance of TenderByTypeResponse as cached or null is returned
     */
    public Object getTenderByType(Context context, String queryParams, final ApiResponseHandler<TenderByTypeResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getTenderByType";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/tenders/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                TenderByTypeResponse response = gson.fromJson(responseCache.getResponse(), TenderByTypeResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get instance of LCResponse from the api
     *
     * @param context                 - the current android context instance
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api handler for when response comes
     * @return - the instance of LCResponse as cached or null
     */
    public Object getLC(Context context, String queryParams, final ApiResponseHandler<LCResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getLC";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/labor/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                LCResponse response = gson.fromJson(responseCache.getResponse(), LCResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get the PEr Response data from server
     *
     * @param context                 - The current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api handler to be used for response handling
     * @return the instance of data as cached or null
     */
    public Object getPerf(Context context, String queryParams, final ApiResponseHandler<PerfResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getPerf";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/performance/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                PerfResponse response = gson.fromJson(responseCache.getResponse(), PerfResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get ServiceCharges object an return to calling controller
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom async api call response handler
     * @return - instance of ServiceCharges as cached or null
     */
    public Object getSC(Context context, String queryParams, final ApiResponseHandler<SCResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getSC";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/servicecharges/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                SCResponse response = gson.fromJson(responseCache.getResponse(), SCResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get <link>SCByTypeResponse</link> from service to show its details in controller
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the custom api call response handler
     * @return - instance of SCByTypeResponse as cached or null
     */
    public Object getSCByType(Context context, String queryParams, final ApiResponseHandler<SCByTypeResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getSCByType";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/servicecharges/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                SCByTypeResponse response = gson.fromJson(responseCache.getResponse(), SCByTypeResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to fill check information in controller first activity fragment of check lookup activity
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters for this call
     * @param apiResponseResultHandle - the custom api response handler to handle the response
     * @return instance of CheckLookupResponse as cached or null
     */
    public Object getCheckSearch(Context context, String queryParams, final ApiResponseHandler<CheckLookupResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = null;
        if (!TextUtils.isEmpty(queryParams))
            nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);

        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/check/getCheckSearch";
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                CheckLookupResponse response = gson.fromJson(responseCache.getResponse(), CheckLookupResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error loginInUsername: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get OrderTypeResponse in activity fragment of checklookup activity checks by order type
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters for the api call
     * @param apiResponseResultHandle - the cutom async api response result handler
     * @return - instance of OrderTypesResponse as cached or null
     */
    public Object getOrderTypes(Context context, String queryParams, final ApiResponseHandler<OrderTypesResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getOrderTypes";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/orderTypes/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                OrderTypesResponse response = gson.fromJson(responseCache.getResponse(), OrderTypesResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get OrderTypeChecksByType response from service in order to fill graph control with data in Activity checklook fragment
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - instance of OrderTypeChecksByTyeResponse as cached or null
     */
    public Object getOrderTypeChecksByType(Context context, String queryParams, final ApiResponseHandler<OrderTypeChecksByTypeResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getOrderTypesByType";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/orderTypes/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                OrderTypeChecksByTypeResponse response = gson.fromJson(responseCache.getResponse(), OrderTypeChecksByTypeResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to fill Activity fragment data in DiscountsController
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters for this call
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return -the instance of data as cached or null
     */
    public Object getDiscounts(Context context, String queryParams, final ApiResponseHandler<DiscountsResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getDiscounts";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                DiscountsResponse response = gson.fromJson(responseCache.getResponse(), DiscountsResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get DiscountByType response from service to fill graph data in DiscountsController
     * Activity area
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - instance of discounts by type response as cached or null
     */
    public Object getDiscountsByType(Context context, String queryParams, final ApiResponseHandler<DiscountByTypeResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getDiscountsByType";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/discounts/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                DiscountByTypeResponse response = gson.fromJson(responseCache.getResponse(), DiscountByTypeResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error loginInUsername: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to fill no sale response data for nosales
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - the instance of nosale response or null
     */
    public Object getNoSales(Context context, String queryParams, final ApiResponseHandler<NoSalesResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getNoSales";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                NoSalesResponse response = gson.fromJson(responseCache.getResponse(), NoSalesResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get Cancelled Response to fill alert data to table
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters for this call
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - instance of Cancelled response as cached or null
     */
    public Object getCancelled(Context context, String queryParams, final ApiResponseHandler<CancelledResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getCancelled";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                CancelledResponse response = gson.fromJson(responseCache.getResponse(), CancelledResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get void response from services to fill alert table data
     *
     * @param context                 - current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - instance of  VoidResponse as cached or null
     */
    public Object getVoid(Context context, String queryParams, final ApiResponseHandler<VoidResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getVoid";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                VoidResponse response = gson.fromJson(responseCache.getResponse(), VoidResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Return a custom return response for given query parameters in custom async api response handler object
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - instance of ReturnsResponse object instance as when cached or null
     */
    public Object getReturns(Context context, String queryParams, final ApiResponseHandler<ReturnsResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getReturns";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                ReturnsResponse response = gson.fromJson(responseCache.getResponse(), ReturnsResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get Transfers response object in async element to fill controller data from service
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - the instance of TransfersResponse as cached or Null
     */
    public Object getTransfers(Context context, String queryParams, final ApiResponseHandler<TransfersResponse> apiResponseResultHandle) {
        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getTransfers";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                TransfersResponse response = gson.fromJson(responseCache.getResponse(), TransfersResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to get Reopened Response object from servic in async task to fill alerts data in table
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameter
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - the instance of ReopenedResponse as Cached or Null
     */
    public Object getReopened(Context context, String queryParams, final ApiResponseHandler<ReopenedResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getReopened";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                ReopenedResponse response = gson.fromJson(responseCache.getResponse(), ReopenedResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }


    /**
     * Method to get AlertNoSettleResponse instance with data from service
     *
     * @param context                 - the current android context
     * @param queryParams             - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return - the instance of AlertNoSettleResponse as cached or null
     */
    public Object getAlertNoSettle(Context context, String queryParams, final ApiResponseHandler<AlertNoSettleResponse> apiResponseResultHandle) {
        queryParams = appendRevenueCentreQueryStringParameter(queryParams);

        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String methodName = "getAlertNoSettle";
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/notification/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseResultHandle.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            if (MainActivity.databaseHandler.getResponse(url + queryParams) != null) {
                return gson.fromJson(MainActivity.databaseHandler.getResponse(url + queryParams).getResponse(), AlertNoSettleResponse.class);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + ": " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method to post a note for the given location
     *
     * @param context                 - the current android context
     * @param locationId              - the location id
     * @param text                    - the text to be used for note
     * @param apiResponseResultHandle - the async result handler for this post event
     */
    public void postNote(Context context, BigInteger locationId, String text, final ApiResponseHandler<Response> apiResponseResultHandle) {
        //******************************************************
        //construct url
        //******************************************************
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("location_id", locationId.toString()));
        queryParams.add(new BasicNameValuePair("note_text", text));

        BigInteger revenueCenterId = Stores.currentStore().getRevenueCentreId();
        if (revenueCenterId == null)
            revenueCenterId = BigInteger.ZERO;
        queryParams.add(new BasicNameValuePair("revenue_center_id", revenueCenterId.toString()));

        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(queryParams, HTTP.UTF_8);
            String baseUrl = Constants.API_BASE_URL;
            String apiPath = "/api/services/notes/postNote";
            String url = baseUrl + apiPath;
            //******************************************************
            // Execute HTTP Post Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, formEntity, queryParams, headers, WebRequest.HTTP_REQUEST_TYPE_POST);
            executeWebRequest(webRequest);
        } catch (Exception ex) {
            Log.d(TAG, "Error postNote: " + ex.getMessage());
        }
    }

    /**
     * Method to Get List of alerts regarding server response
     *
     * @param context                  - the current android context
     * @param locationId               - the location Id of store to use
     * @param latestTimeStamp          - the timestamp for the events to be used
     * @param apiResponseResultHandle- -the cutom async api response handler object
     * @param includeTimeStamp         - whether the timestamp is sent with the request
     * @return                         - the instance of AlertListResponse as cached or null
     */
    public Object getAlertListForLocation(Context context, BigInteger locationId, long latestTimeStamp, final ApiResponseHandler<AlertListResponse> apiResponseResultHandle, boolean includeTimeStamp) {
        //******************************************************
        //construct url
        //******************************************************
        String queryString = String.format(Locale.ENGLISH, "location_id=%d", locationId);
        if (includeTimeStamp) {
            queryString = String.format(Locale.ENGLISH, "location_id=%d&time_stamp=%d", locationId, latestTimeStamp);
        }

        if (!locationId.equals(BigInteger.valueOf(-2))) {
            queryString = appendRevenueCentreQueryStringParameter(queryString);
        } else {
            queryString += "&revenue_center_id=0";
        }
        List<NameValuePair> queryParams = queryStringToPairs(queryString);

        try {
            String methodName = "getAlertList";
            String baseUrl = Constants.API_BASE_URL;
            String apiPath = "/api/services/notification/" + methodName;
            String url = baseUrl + apiPath;
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            apiResponseResultHandle.setQueryString(url + queryString);
            WebRequest webRequest = new WebRequest(context, url, apiResponseResultHandle, null, queryParams, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryString);
            if (responseCache != null) {
                AlertListResponse response = gson.fromJson(responseCache.getResponse(), AlertListResponse.class);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error getNotes: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Method used to get data of HotelPerformance Response
     *
     * @param context                 - the current android context
     * @param queryParams             - the querystring arameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return                        - instance of HotelPerformanceResponse as cached or null
     */
    public Object getHotelPerformance(Context context, String queryParams, final ApiResponseHandler<HotelPerformanceResponse> apiResponseResultHandle) {
        return getOperaResponses("getPerformance", HotelPerformanceResponse.class, context, queryParams, apiResponseResultHandle);
    }

    /**
     * Method to get Todays revenue response data from service
     *
     * @param context                 - the current android context
     * @param queryParams             - the querystring arameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return                        - instance of TodaysRevenueResponse as cached or null
     */
    public Object getTodaysRevenue(Context context, String queryParams, final ApiResponseHandler<TodaysRevenueResponse> apiResponseResultHandle) {
        return getOperaResponses("getRevenue", TodaysRevenueResponse.class, context, queryParams, apiResponseResultHandle);
    }

    /**
     * Method to get Todays rooms response from service
     * @param context              - the current android context
     * @param queryParams          - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return                     - instance of TodaysRoomsResponse as cached or null
     */
    public Object getTodaysRooms(Context context, String queryParams, final ApiResponseHandler<TodaysRoomsResponse> apiResponseResultHandle) {
        return getOperaResponses("getRooms", TodaysRoomsResponse.class, context, queryParams, apiResponseResultHandle);
    }

    /**
     * Method to get Arrivals Graph data from api
     *
     * @param context              - the current android context
     * @param queryParams          - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return                     - instance of GraphArrivalsResponse as cached or null
     */
    public Object getArrivals(Context context, String queryParams, final ApiResponseHandler<GraphArrivalsResponse> apiResponseResultHandle) {
        return getOperaResponses("getGraphArrivals", GraphArrivalsResponse.class, context, queryParams, apiResponseResultHandle);
    }

    /**
     * Method to get edpartures response for a particular time frame from api
     *
     * @param context              - the current android context
     * @param queryParams          - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return                     - instance of GraphDeparturesResponse as cached or null
     */
    public Object getDepartures(Context context, String queryParams, final ApiResponseHandler<GraphDeparturesResponse> apiResponseResultHandle) {
        return getOperaResponses("getGraphDepartures", GraphDeparturesResponse.class, context, queryParams, apiResponseResultHandle);
    }

    /**
     * Method to get HouseKeerping Gril response from API
     *
     * @param context              - the current android context
     * @param queryParams          - the query string parameters
     * @param apiResponseResultHandle - the cutom async api response handler object
     * @return                     - instance of GraphHouseKeepingResponse as cached or null
     */
    public Object getHousekeeping(Context context, String queryParams, final ApiResponseHandler<GraphHouseKeepingResponse> apiResponseResultHandle) {
        return getOperaResponses("getGraphHousekeeping", GraphHouseKeepingResponse.class, context, queryParams, apiResponseResultHandle);
    }


    /**
     * Method to get objectResponse from the generic class for given class object and end point url
     * @param methodName           - the name of the opera service method to call
     * @param clazz                - the Generic Class Type of Instance to fill values on deserialization
     * @param context              - the current android context
     * @param queryParams          - the query string parameters
     * @param apiResponseHandler   - the cutom async api response handler object
     * @return                     - the cached response instance or null
     */
    private Object getOperaResponses(String methodName, Class clazz, Context context, String queryParams, final ApiResponseHandler<?> apiResponseHandler) {
        ArrayList<NameValuePair> nameValuePairs = (ArrayList<NameValuePair>) queryStringToPairs(queryParams);
        String baseUrl = Constants.API_BASE_URL;
        String apiPath = "/api/services/opera/" + methodName;
        String url = baseUrl + apiPath;

        try {
            apiResponseHandler.setQueryString(url + queryParams);
            //******************************************************
            // Execute HTTP Get Request
            //******************************************************
            WebRequest webRequest = new WebRequest(context, url, apiResponseHandler, null, nameValuePairs, headers, WebRequest.HTTP_REQUEST_TYPE_GET);
            executeWebRequest(webRequest);
            ResponseCache responseCache = MainActivity.databaseHandler.getResponse(url + queryParams);
            if (responseCache != null) {
                Response response = (Response) gson.fromJson(responseCache.getResponse(), clazz);
                response.setLastupdated(responseCache.getLastUpdated());
                return response;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error " + methodName + " : " + ex.getMessage());
        }

        return null;
    }

    //Helper method
    List<NameValuePair> queryStringToPairs(String queryString) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (queryString == null)
            return pairs;

        String[] each = queryString.split("&");
        for (String eachString : each) {
            // check for empty string
            if (eachString.length() == 0)
                continue;

            // split at the first '=' only, so an empty value or one holding '=' stays whole
            String[] nameValue = eachString.split("=", 2);
            pairs.add(new BasicNameValuePair(nameValue[0], nameValue[1]));
        }

        return pairs;
    }

    /**
     * Starts the given web request asynchronously
     *
     * @param webRequest - the instance of WebRequest to be executed
     */
    private void executeWebRequest(WebRequest webRequest) {
        webRequest.execute();
    }

    /**
     * All web requests are done by this request class. This class uses the HTTPClient and Executes its requests
     * asynchronously.
     */
    public static class WebRequest extends AsyncTask<Void, Void, Object> {
        public static final int HTTP_REQUEST_TYPE_GET = 0;    // status for GET method
        public static final int HTTP_REQUEST_TYPE_POST = 1;   // status for POST method
        private final int httpRequestType;  // Type of HTTP Request for this instance
        private final boolean isHttpPost;   // boolean to keep control of  Type of HTTP Request
        private final ApiResponseHandler<?> handler;
        private final UrlEncodedFormEntity formEntity;
        private final List<NameValuePair> pairs;
        private final List<NameValuePair> headers;  // a copy, as the shared list may change while this runs
        private final int page;
        private final int limit;
        private final String url;
        private final Context context;  // Android Context

        public WebRequest(Context context, String url, ApiResponseHandler<?> handler, int httpRequestType) {
            this(context, url, handler, -1, -1, null, httpRequestType);
        }

        public WebRequest(Context context, String url, ApiResponseHandler<?> handler, UrlEncodedFormEntity formEntity, List<NameValuePair> pairs, List<NameValuePair> headers, int httpRequestType) {
            this(context, url, handler, -1, -1, formEntity, pairs, headers, httpRequestType);
        }

        public WebRequest(Context context, String url, ApiResponseHandler<?> handler, int page, int limit, List<NameValuePair> headers, int httpRequestType) {
            this.context = context;
            this.url = url;
            this.handler = handler;
            this.page = page;
            this.limit = limit;
            this.httpRequestType = httpRequestType;
            this.isHttpPost = httpRequestType == HTTP_REQUEST_TYPE_POST;
            this.formEntity = null;
            this.pairs = null;
            this.headers = headers == null ? null : new ArrayList<NameValuePair>(headers);
        }

        public WebRequest(Context context, String url, ApiResponseHandler<?> handler, int page, int limit, UrlEncodedFormEntity formEntity, List<NameValuePair> pairs, List<NameValuePair> headers, int httpRequestType) {
            this.context = context;
            this.url = url;
            this.handler = handler;
            this.page = page;
            this.limit = limit;
            this.httpRequestType = httpRequestType;
            this.isHttpPost = httpRequestType == HTTP_REQUEST_TYPE_POST;
            this.formEntity = formEntity;
            this.pairs = pairs;
            this.headers = headers == null ? null : new ArrayList<NameValuePair>(headers);
        }

        /**
         * Method to create httpClient object to execute http requests
         *
         * @return instance of httpClient initialized for get/post request
         */
        public static HttpClient createHttpClient() {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // connection manager parameters
            final HttpParams params = new BasicHttpParams();
            params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
            params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
            params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            return new DefaultHttpClient(ccm, params);
        }

        @Override
        protected Object doInBackground(Void... args) {
            String methodUrl = null;
            if (this.formEntity == null) {
                methodUrl = generateEncodedUrlString(url, this.pairs);
            } else {
                methodUrl = this.url;
            }

            Log.d(TAG, methodUrl);
            HttpClient httpclient = createHttpClient();

            Object result = null;
            try {
                // Build the HTTP request
                HttpUriRequest httpRequest = isHttpPost ? buildHttpPost(methodUrl, formEntity) : new HttpGet(methodUrl);

                // Set the custom headers
                if (headers != null) {
                    for (NameValuePair nvp : headers) {
                        httpRequest.addHeader(nvp.getName(), nvp.getValue());
                    }
                }

                // Execute the HTTP call
                HttpResponse res = httpclient.execute(httpRequest);

                // Get the response
                result = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
            } catch (IOException ex) {
                result = ex;
                if (!Utils.hasInternetConnectivity(context)) {
                    result = new IOException("Cannot connect to the server, check to make sure you have an active network connection and try again.");
                }
            } catch (IllegalArgumentException ex) {
                result = new UnknownHostException("Unable to resolve host " + methodUrl + ": No address associated with hostname");
            } catch (Exception ex) {
                result = ex;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof String) {
                try {
                    gson.fromJson((String) result, Response.class);
                } catch (JsonSyntaxException ex) {
                    handler.onRequestSuccess("{\"response_code\": -1003}");
                    return;
                }

                if (handler != null) handler.onRequestSuccess((String) result);
            } else if (result instanceof UnknownHostException || result instanceof SocketException || result instanceof SocketTimeoutException || result instanceof SSLHandshakeException) {
                handler.onRequestSuccess("{\"response_code\": -1003}");
            } else if (result instanceof ConnectTimeoutException) {
                handler.onRequestSuccess("{\"response_code\": -1010}");
            } else if (result instanceof IOException) {
                handler.onRequestSuccess("{\"response_code\": -1009}");
            } else if (result instanceof Exception) {
                if (handler != null)
                    handler.onRequestFailure(((Exception) result).getMessage());
            }
        }

        private HttpPost buildHttpPost(String methodUrl, UrlEncodedFormEntity formEntity) {
            HttpPost httpPost = new HttpPost(methodUrl);
            if (formEntity != null)
                httpPost.setEntity(formEntity);

            return httpPost;
        }
    }

    public static abstract class ApiResponseHandler<T extends Response> {
        private final T mResponse;
        private final Class clazz;
        protected String queryString = null;
        ResponseErrorHandler responseErrorHandler = null;

        // Response to be used for deserialized data of response
        public ApiResponseHandler(T response) {
            this.mResponse = response;
            this.clazz = response.getClass();
        }

        public ApiResponseHandler(T response, ResponseErrorHandler handler) {
            this.mResponse = response;
            this.clazz = response.getClass();
            this.responseErrorHandler = handler;
        }

        //Method to set the handler for the websetvice call in case
        public void setResponseErrorHandler(ResponseErrorHandler responseErrorHandler) {
            this.responseErrorHandler = responseErrorHandler;
        }

        public void setQueryString(String queryString) {
            this.queryString = queryString;
        }

        /**
         * Deserializes the json string, caches it and notifies success or failure
         *
         * @param jsonString json string of the response
         */
        public void onRequestSuccess(String jsonString) {
            String thrower = "Thrown by fromJson. ";
            try {
                jsonString = jsonString.replace("\"\"", "\"0\"");
                Object resultObject = mResponse.getDeserializer().fromJson(jsonString, clazz);
                if (resultObject instanceof Response) {
                    ((Response) resultObject).setResponseJson(jsonString);
                }
                final DatabaseHandler handler = InMotionApplication
                        .getDatabaseHandler();
                thrower = "Thrown by onSuccess. ";
                if (responseErrorHandler != null && resultObject instanceof Response && ((Response) resultObject).getResponseCode() != 0) {
                    responseErrorHandler.onCodeResult(((Response) resultObject).getResponseCode());
                    onFailure("" + ((Response) resultObject).getResponseCode());
                } else {
                    if (handler != null && queryString != null) {
                        if (handler.hasResponse(queryString)) {
                            handler.updateResponse(new ResponseCache(queryString,
                                    jsonString));
                        } else {
                            handler.addResponse(new ResponseCache(queryString,
                                    jsonString));
                        }
                    }
                    onSuccess(resultObject);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                onFailure(thrower + ex.getMessage());
            }
        }

        public void onRequestFailure(String response) {
            onFailure(response);
        }

        public Class<T> getResponseType() {
            return clazz;
        }

        /**
         * Method to handle out response for fail cases in post execute % do in background
         *
         * @param error error string
         */
        public abstract void onFailure(String error);

        /**
         * Method to handle the result of a successful request
         *
         * @param result instance of response object
         */
        public abstract void onSuccess(Object result);
    }
}
