/*
 * Gson adapter that fills one pre-built graph response object from a JSON reply. deserialize
 * copies the response_code and show_upgrade_message header fields when present. It then picks the
 * JSON key holding the graph data from the runtime class of that object and hands it to the
 * inherited getDeserialized. When the key is missing, that method falls back to zero-filled series
 * of the configured length. The same object is filled and returned on every call.
 */
package com.dalvaren.inmotion.Api.Response.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dalvaren.inmotion.Api.Response.ChecksResponse;
import com.dalvaren.inmotion.Api.Response.GraphDSResponse;
import com.dalvaren.inmotion.Api.Response.GraphLCResponse;
import com.dalvaren.inmotion.Api.Response.GraphSHResponse;
import com.dalvaren.inmotion.Api.Response.GraphTTResponse;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.Api.Response.GuestsResponse;
import com.dalvaren.inmotion.Api.Response.SalesResponse;
import com.dalvaren.inmotion.hotel.response.GraphArrivalsResponse;
import com.dalvaren.inmotion.hotel.response.GraphDeparturesResponse;
import com.dalvaren.inmotion.hotel.response.GraphHouseKeepingResponse;
import com.dalvaren.inmotion.hotel.response.HouseKeepingResponse;

import java.lang.reflect.Type;

public class GraphDeserializer<T extends GraphTypeResponse> extends GraphResponseDeserializer implements JsonDeserializer<T> {

    /**
     * Length of each zero-filled series used when the graph key is missing or null, so 24 gives
     * lists of 24 zeros.
     */
    private final int kDefaultArraySize;
    /**
     * Shared across calls: a second parse writes into the same object, and header fields absent
     * from the new JSON keep their earlier values.
     */
    private T mResponse;

    public GraphDeserializer(T response, int defaultArraySize) {
        this.kDefaultArraySize = defaultArraySize;
        this.mResponse = response;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The top-level element must be a JSON object, and any other kind fails this cast with
        // ClassCastException.
        JsonObject jObject = (JsonObject) json;

        if (jObject.get("response_code") != null && !jObject.get("response_code").isJsonNull()) {
            mResponse.setResponseCode(jObject.get("response_code").getAsInt());
        }

        if (jObject.get("show_upgrade_message") != null && !jObject.get("show_upgrade_message").isJsonNull()) {
            mResponse.setShowUpgradeMessage(jObject.get("show_upgrade_message").getAsInt());
        }

        // The first matching class wins, so a type that extends an earlier one in this chain would
        // take that earlier key. A class matching none keeps only the header fields.
        if (mResponse instanceof GraphDSResponse) {
            ((GraphDSResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("DS"), kDefaultArraySize));
        } else if (mResponse instanceof GraphTTResponse) {
            ((GraphTTResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("TT"), kDefaultArraySize));
        } else if (mResponse instanceof GraphSHResponse) {
            ((GraphSHResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("SH"), kDefaultArraySize));
        } else if (mResponse instanceof GraphLCResponse) {
            ((GraphLCResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("LC"), kDefaultArraySize));
        } else if (mResponse instanceof ChecksResponse) {
            ((ChecksResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("checks"), kDefaultArraySize));
        } else if (mResponse instanceof GuestsResponse) {
            ((GuestsResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("guests"), kDefaultArraySize));
        } else if (mResponse instanceof SalesResponse) {
            ((SalesResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("sales"), kDefaultArraySize));
        } else if (mResponse instanceof GraphArrivalsResponse) {
            ((GraphArrivalsResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("arrivals"), kDefaultArraySize));
        } else if (mResponse instanceof GraphDeparturesResponse) {
            ((GraphDeparturesResponse) mResponse).setGraphResponse(getDeserialized(jObject.get("departures"), kDefaultArraySize));
        } else if (mResponse instanceof GraphHouseKeepingResponse) {
            // Passing a HouseKeepingResponse prototype makes Gson parse into that subclass and
            // makes the zero fallback fill that instance.
            HouseKeepingResponse response = getDeserialized(jObject.get("housekeeping"), kDefaultArraySize, new HouseKeepingResponse());
            ((GraphHouseKeepingResponse) mResponse).setGraphResponse(response);
        }

        return mResponse;
    }
}
