/*
 * Fetches one event's details with a blocking Retrofit call and returns its event list. On a 401,
 * a 404 or any other outcome it posts the matching notifier to the UI thread and returns null.
 * Callers must run it off the UI thread, as EventDetailsTask does.
 */
package com.telvero.ml.retrofit

import android.app.Activity
import com.telvero.ml.common.AppHelper
import com.telvero.ml.utils.MlearningUtils
import com.telvero.ml.vo.event.EventDetails
import com.telvero.ml.vo.event.EventsItem
import java.io.IOException
import retrofit2.Response

class EventDetailsFetcher {

    /**
     * Fetch event details from the server
     *
     * @param activity
     * - Activity context
     * @param evntId
     * - Id of the event
     * @return the event items, or null when the request fails
     */
    @Throws(IOException::class)
    fun fetchEventDetails(activity: Activity, evntId: String): List<EventsItem>? {

        // The event id replaces eventIdKey in the template, and the parent path of the result
        // becomes the base URL.
        val URL = ApiUrls.getInstance().eventDetailsUrl.replace(AppHelper.eventIdKey, evntId)

        var retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(URL))
        val apiService = retrofit.create(ApiInterface::class.java)

        val call = apiService.getEventDetails(URL, evntId)

        var response : Response<EventDetails>?=null

        // execute() blocks until the server answers and throws IOException on a transport failure;
        // that exception is not caught here and reaches the caller.
        response= call?.execute()


        // A null response, from a null call, falls through to the error branch with null.
        return when{
            response?.code() == 200-> {
                if (response.isSuccessful) {
                    val data = response.body()
                    data?.data?.events
                }else{
                    null
                }
            }
            response?.code() == 401 -> {
                activity.runOnUiThread(DeletedEventNotifier(activity))
                null
            }
            response?.code() == 404 -> {
                activity.runOnUiThread(WrongUrlNotifier(activity))
                null
            }
            else -> {
                activity.runOnUiThread(ErrorResponseNotifier(response,activity))
                null
            }
        }

    }
}
