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

    /**
     * Parses into the runtime class of response using a plain Gson with no custom adapters. The
     * given instance is used only when the element is null or JSON null.
     */
    protected <T extends GraphResponse> T getDeserialized(JsonElement element, int defArraySize, T response) {
        T mResponse = new Gson().fromJson(element, (Class<T>) response.getClass());
        if (mResponse == null) {
            mResponse = response;

            mResponse.setAverage("0");
            mResponse.setCurrent("0");
            mResponse.setFcstPctCng("0");
            mResponse.setLastHour(0);
            mResponse.setLwPctCng("0");
            mResponse.setLyPctCng("0");
            mResponse.setPctCng("0");
            mResponse.setStartHour(0);
            mResponse.setThreshold(0f);
            mResponse.setTimeStamp("0");
            mResponse.setTimeStampAverage("0");
            // The series are copied into ArrayLists because nCopies is immutable. With
            // defArraySize 24, each series holds 24 zeros.
            mResponse.setForecast(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            mResponse.setFutureTrend(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            mResponse.setLastWeek(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            mResponse.setLastYear(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            mResponse.setToday(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));
            mResponse.setTrend(new ArrayList<>(Collections.nCopies(defArraySize, 0f)));

        }

        return mResponse;
    }
}
