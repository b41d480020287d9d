/*
 * Runnable that shows the status dialog with "deleted" on the given activity.
 */
package com.telvero.ml.retrofit

import android.app.Activity
import com.telvero.ml.common.AppHelper

internal class DeletedEventNotifier(private val activity: Activity) : Runnable {
    override fun run() {
        AppHelper.showUserStatusDialog(activity, "deleted")
    }
}
