/*
 * Holds one cached request/response row: the numeric id, the request string that serves as the
 * lookup key, the response text and the last-updated time text, each with a plain getter and
 * setter.
 */
package com.dalvaren.inmotion.Database;

/**
 * Model class to encapsulate the response of a request.
 */
public class ResponseCache {
    private int id;
    private String request;
    private String response;
    private String lastUpdated;

    public ResponseCache(){}

    public ResponseCache(int id, String request, String response, String lastUpdated){
        this.id = id;
        this.request = request;
        this.response = response;
        this.lastUpdated = lastUpdated;
    }

    /**
     * Builds a record that has not been stored yet, so id stays 0 and lastUpdated stays null until
     * they are set.
     */
    public ResponseCache(String request, String response){
        this.request = request;
        this.response = response;
    }

    public int getID(){
        return id;
    }

    public String getRequest(){
        return request;
    }

    public String getResponse(){
        return response;
    }

    public String getLastUpdated(){
        return lastUpdated;
    }

    public void setID(int id){
        this.id = id;
    }

    public void setRequest(String request){
        this.request = request;
    }

    public void setResponse(String response){
        this.response = response;
    }

    public void setLastUpdated(String lastUpdated){
        this.lastUpdated = lastUpdated;
    }
}
