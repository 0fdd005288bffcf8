/*
 * Turns one graph JSON element into a GraphResponse or a subclass, and supplies placeholder zeros
 * when the element is absent. The two-argument form uses a plain GraphResponse as the prototype,
 * and the three-argument form parses into the prototype's runtime class.
 */
package com.dalvaren.inmotion.Api.Response.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dalvaren.inmotion.Api.Response.GraphResponse;

import java.util.ArrayList;
import java.util.Collections;

public class GraphResponseDeserializer {

    protected GraphResponse getDeserialized(JsonElement element, int defArraySize) {
        return getDeserialized(element, defArraySize, new GraphResponse());
    }

    protected <T extends GraphResponse> T getDeserialized(JsonElement element, int defArraySize, T response) {
        // A fresh Gson parses into the runtime class of the prototype, and a null or JSON null
        // element yields null.
        T result = new Gson().fromJson(element, (Class<T>) response.getClass());
        // Only in that case is the prototype itself returned, with zero texts and numbers and six
        // new lists of defArraySize zeros, so 24 gives 24 entries each.
        if (result == null) {
            result = response;

            result.setAverage("0");
            result.setCurrent("0");
            result.setFcstPctCng("0");
            result.setLastHour(0);
            result.setLwPctCng("0");
            result.setLyPctCng("0");
            result.setPctCng("0");
            result.setStartHour(0);
            result.setThreshold(0f);
            result.setTimeStamp("0");
            result.setTimeStampAverage("0");
            result.setForecast(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            result.setFutureTrend(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            result.setLastWeek(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            result.setLastYear(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            result.setToday(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            result.setTrend(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));

        }

        return result;
    }
}
