/*
 * Reports a status update for one request to the server and, once the server answers, deletes that
 * request's cached card rows from the local content provider. The work happens only while a
 * network connection is available; without one, the method does nothing and no rows are removed.
 */
package com.telvero.ml.retrofit;

import android.app.Activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestUpdater {
    private static final RequestUpdater instance = new RequestUpdater();

    public static RequestUpdater getInstance() {
        return instance;
    }

    private RequestUpdater() {

    }

    public void sendUpdate(final Activity activity, String notificationType, String requestId){
        if (AppHelper.isNetworkAvailable(activity)) {

            // String.replace swaps every occurrence of the literal tokens "requestId" and
            // "NOTIFOCATION_TYPE"; with requestId "42", each "requestId" in the template becomes
            // "42".
            String url = ApiConstants.appNotifyStatusUrl.replace("requestId",requestId).replace("NOTIFOCATION_TYPE",notificationType);

            com.telvero.ml.rest.ApiInterface apiService = RetrofitClient.createRetrofit().create(com.telvero.ml.rest.ApiInterface.class);
            Call<JsonObject> call = apiService.updateRequest(url);
            Call<JsonObject> finalCall = call.clone();

            finalCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try{
                        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.homeCardBuzzUri,"requestId=?",new String[]{requestId});
                    }
                    catch (Exception ex){
                        // A failed delete is only logged, so an error in the content provider does
                        // not escape the callback.
                        ThrowableExtension.printStackTrace(ex);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        }
    }
}
