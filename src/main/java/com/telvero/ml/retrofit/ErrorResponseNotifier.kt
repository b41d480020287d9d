/*
 * Runnable that passes a response's error body to AppHelper.showResponseMessage, or null when it
 * was given no response.
 */
package com.telvero.ml.retrofit

import android.app.Activity
import com.telvero.ml.common.AppHelper
import retrofit2.Response

internal class ErrorResponseNotifier(private val response: Response<*>?,
                                     private val activity: Activity):Runnable{
    override fun run() {
        val errResponse = response?.errorBody()
        AppHelper.showResponseMessage(errResponse, activity)
    }
}
