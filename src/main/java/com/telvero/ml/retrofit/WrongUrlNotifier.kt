/*
 * Shows a "Wrong url" toast, posted through runOnUiThread so it can be run from any thread.
 */
package com.telvero.ml.retrofit

import android.app.Activity
import com.telvero.ml.utils.MlearningUtils

internal class WrongUrlNotifier(private val activity: Activity) : Runnable {
    override fun run() {
        activity.runOnUiThread{
            MlearningUtils.showToast(activity,"Wrong url")
        }
    }
}
