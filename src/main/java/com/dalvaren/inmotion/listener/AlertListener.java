/*
 * Handles an alert-list API response: a non-empty list may raise the alert badge, then replaces
 * the shared list in Stores and refreshes the indicator timestamps and alert count. Both success
 * and failure end in doExtras, an empty hook that subclasses can override; failure passes null and
 * first dismisses the progress dialog.
 */
package com.dalvaren.inmotion.listener;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.AlertListResponse;
import com.dalvaren.inmotion.IndicatorsFragment;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.List;

public class AlertListener extends MicrosAPIRequest.ApiResponseHandler<AlertListResponse> {

    public AlertListener() {
        super(new AlertListResponse());
    }

    @Override
    public void onSuccess(Object resultData) {
        // Results of any other type are ignored, and doExtras is not called.
        if (resultData instanceof AlertListResponse) {
            List<AlertListResponse.Alert> alertList = ((AlertListResponse) resultData).getAlertList();

            // A null or empty list leaves the stored alerts and count unchanged, but still reaches
            // doExtras.
            if(alertList != null && !alertList.isEmpty()){
                // Any alert not in the stored list raises the badge; the check must happen before
                // the assignment below replaces the stored list.
                if(null != Stores.alertsList){
                    for (int i = 0; i < alertList.size(); i++) {
                        if(!Stores.alertsList.contains(alertList.get(i))){
                            Stores.showAlertBadge = true;
                            break;
                        }
                    }
                }

                Stores.alertsList = alertList;
                IndicatorsFragment.setTimeStamps(Stores.alertsList);
                Stores.setNumberOfAlerts(alertList.size());
            }

            doExtras((AlertListResponse) resultData);
        }
    }

    @Override
    public void onFailure(String error) {
        Utils.dismissProgressDialog();
        doExtras(null);
    }

    public void doExtras(AlertListResponse list){

    }
}
