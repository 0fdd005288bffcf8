/*
 * Base class for the API replies. It holds the numeric response code, a last-updated string and a
 * stored copy of the reply JSON, and it turns the code into a readable message. It also supplies
 * the Gson used to parse the reply. Subclasses add their own payload fields and may override
 * getDeserializer.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Response {

    /**
     * Primitive int, so a reply without this key reads as 0, which the description maps to
     * "Success".
     */
    @SerializedName("response_code")
    private int responseCode;

    /**
     * No SerializedName here, so Gson matches these by field name, "lastupdated" and
     * "responseJson".
     */
    private String lastupdated;

    private String responseJson;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(String lastupdated) {
        this.lastupdated = lastupdated;
    }

    /**
     * Maps codes 0 to 11 to fixed messages; any other value, such as 12 or -1, falls to the
     * default text.
     */
    public String getResponseCodeDescription() {
        String responseString;
        switch (responseCode) {
            case 0:
                responseString = "Success";
                break;
            case 1:
                responseString = "Unauthenticated";
                break;
            case 2:
                responseString = "User not found";
                break;
            case 3:
                responseString = "Server error";
                break;
            case 4:
                responseString = "No recent update";
                break;
            case 5:
                responseString = "Invalid credentials";
                break;
            case 6:
                responseString = "Invalid organization name";
                break;
            case 7:
                responseString = "User account locked";
                break;
            case 8:
                responseString = "User account suspended";
                break;
            case 9:
                responseString = "User account not active";
                break;
            case 10:
                responseString = "Unknown client";
                break;
            case 11:
                responseString = "No location in scope";
                break;
            default:
                responseString = "Not a recognized code";

        }
        return responseString;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    /**
     * Plain Gson with no adapters; the graph replies override this to register their own
     * deserializer.
     */
    public Gson getDeserializer() {
        return new Gson();
    }
}
