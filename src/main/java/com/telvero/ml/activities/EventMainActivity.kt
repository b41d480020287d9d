/*
 * Shows one event and lets the user answer it by picking one of three options. On create, the
 * event id from the intent goes to EventDetailsTask, which fetches the details in the background
 * through EventDetailsFetcher and hands them to displayEvent. displayEvent fills the banner, the
 * location text and the three radio buttons, storing each option's action code as that button's
 * tag. The submit button reads the tag of the checked button and passes it to handleSelection,
 * which sends it to the server. Until the details arrive the tags are empty, so a submit sends
 * nothing.
 */
package com.telvero.ml.activities

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.bumptech.glide.Glide
import com.comviva.palmleaf.R
import com.google.gson.JsonObject
import com.telvero.ml.application.MlearningApplication
import com.telvero.ml.common.AppHelper
import com.telvero.ml.engagement.MainDrawerActivity
import com.telvero.ml.retrofit.ApiInterface
import com.telvero.ml.retrofit.ApiUrls
import com.telvero.ml.retrofit.DeletedEventNotifier
import com.telvero.ml.retrofit.ErrorResponseNotifier
import com.telvero.ml.retrofit.EventDetailsFetcher
import com.telvero.ml.retrofit.RetrofitFactory
import com.telvero.ml.retrofit.WrongUrlNotifier
import com.telvero.ml.utils.AppLog
import com.telvero.ml.utils.AppPreferences
import com.telvero.ml.utils.MlearningUtils
import com.telvero.ml.view.MCButtonParple
import com.telvero.ml.view.MCTextView
import com.telvero.ml.vo.event.EventsItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventMainActivity: BaseActivity() {
    private var eventName: String? = null
    private var eventId: String? = null
    /**
     * Action code of the last checked option; it survives between submits and is only replaced
     * when a radio button is found checked.
     */
    var selectedId: String? = null


    /**
     * Set to this screen in onCreate and again by displayEvent, and used as the context for
     * dialogs, toasts and view lookups.
     */
    private var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_main)
        activity = this

        MlearningUtils.applyThemeColor(activity, findViewById(R.id.tolbar_header))

        // toString() turns a missing extra into the text "null", so eventId is never null after
        // this and the eventId!! below does not throw.
        eventName = intent.getStringExtra("EVENT_NAME").toString()
        eventId = intent.getStringExtra("EVENT_ID").toString()

        (findViewById<View>(R.id.back_button) as ImageView)
                .setOnClickListener { navigateBack() }

        // Details load only with a network; otherwise a toast is shown and the screen finishes,
        // though finish() does not end onCreate and the rest of the setup still runs.
        if (AppHelper.isNetworkAvailable(activity)){
            EventDetailsTask(activity!!, eventId!!).execute()
        }else{
            MlearningUtils.showToast(activity, getString(R.string.internet_connect_error))
            finish()
        }


        (findViewById<View>(R.id.header_title) as TextView).text = eventName

        activity?.let {
            val button = it.findViewById<MCButtonParple>(R.id.btn_submit_nction)
            if (button != null) {
                button.setOnClickListener {


                        // The checks run in order and the first checked button wins; if none is
                        // checked, selectedId keeps its earlier value.
                        if (getActivity()!!.findViewById<RadioButton>(R.id.radio_first)!!.isChecked()) {
                            selectedId = getActivity()!!.findViewById<RadioButton>(R.id.radio_first)!!.getTag() as String?
                        } else if (getActivity()!!.findViewById<RadioButton>(R.id.radio_second)!!.isChecked()) {
                            selectedId = getActivity()!!.findViewById<RadioButton>(R.id.radio_second)!!.getTag() as String?
                        } else if (getActivity()!!.findViewById<RadioButton>(R.id.radio_third)!!.isChecked()) {
                            selectedId = getActivity()!!.findViewById<RadioButton>(R.id.radio_third)!!.getTag() as String?

                        }
                    // If no option was ever chosen, selectedId!! throws and the empty catch drops
                    // it, so no request is sent.
                    try {
                        handleSelection(selectedId!!)
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }

    fun getActivity(): Activity? {
        return activity
    }


    /**
     * Sends the chosen action code as the answer to this event; once the server takes it, the
     * chosen answer is shown.
     */
    private fun handleSelection(s:String){
        // The event id and the chosen code replace their keys in the response URL template; the
        // parent path of the result becomes the Retrofit base URL and the last segment is passed
        // to putEventActionCode.
        val url = ApiUrls.getInstance().eventResponseUrl.replace(AppHelper.eventIdKey, eventId!!)
                .replace(AppHelper.responseCodeKey, s)
        val apiService = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface::class.java)
        AppPreferences.showProgressDialog(activity, "")
        apiService.putEventActionCode(MlearningUtils.getFileName(url)).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                AppPreferences.hideProgressDialog(activity)
                when {
                    // On success the toast shows the label of the radio button whose tag equals
                    // the sent code, that is, the answer the user picked.
                    response.code() == 200 -> MlearningUtils.showToast(activity, listOf(R.id.radio_first, R.id.radio_second, R.id.radio_third)
                            .map { findViewById<RadioButton>(it)!! }.first { it.tag == s }.text.toString())
                    // A 401 shows the status dialog with "deleted", a 404 a wrong-URL toast, and
                    // any other code goes to ErrorResponseNotifier with the server's error body.
                    response.code() == 401 -> DeletedEventNotifier(activity!!).run()
                    response.code() == 404 -> WrongUrlNotifier(activity!!).run()
                    else -> ErrorResponseNotifier(response, activity!!).run()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                AppPreferences.hideProgressDialog(activity)
                // A transport failure has no response, so the notifier gets null and shows the
                // message for a null error body.
                ErrorResponseNotifier(null, activity!!).run()
            }
        })
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // After the inherited back handling, navigateBack decides whether the drawer screen is
        // opened.
        navigateBack()
    }

    /**
     * Opens the main drawer screen unless the application flag is set,
     * then closes this screen
     */
    private fun navigateBack() {

        if (!MlearningApplication.isAppFlag()) {
            startActivity(
                    Intent(activity, MainDrawerActivity::class.java))
            finish()
        } else {
            finish()
        }
    }


    /**
     * AsyncTask that fetches the event details from the server and shows them
     * on the screen
     */
    private class EventDetailsTask
    /**
     * Constructor
     *
     * @param act
     * - Activity used to launch the task
     * @param evntId
     * - Id of the event to fetch
     */
    constructor(act: Activity, evntId: String
    ) : AsyncTask<List<EventsItem?>?, Void?, List<EventsItem>?>() {
        val activity: Activity = act
        private val eventId: String = evntId

        override fun onPreExecute() {
            super.onPreExecute()
            AppPreferences.showProgressDialog(activity, "")
        }

        // Runs on a worker thread, where the blocking fetch is allowed; params are ignored, and
        // any exception yields null, which displayEvent treats like a failed fetch by closing the
        // screen.
        override fun doInBackground(vararg params: List<EventsItem?>?): List<EventsItem>? {
            var response: List<EventsItem>? = null
            try {
                response = activity?.let {
                    if (eventId != null) {
                        EventDetailsFetcher().fetchEventDetails(it, eventId)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
            }
            return response
        }




        // Runs on the UI thread, so runOnUiThread runs the runnable at once; the cast relies on
        // the task being started by EventMainActivity, as onCreate does.
        override fun onPostExecute(result: List<EventsItem>?) {
            super.onPostExecute(result)
            AppPreferences.hideProgressDialog(activity)
            AppLog.logDebug("resonse event  " + result)
            activity?.let {
                if (it != null) {
                    it.runOnUiThread(
                            Runnable {
                                (it as EventMainActivity).displayEvent(result, it)
                            }
                    )
                }
            }
        }
    }



    /**
     * Receives the fetched list, or null when the fetch or its response failed; null closes the
     * screen.
     */
    fun displayEvent(list: List<EventsItem?>?, act: Activity) {
        activity = act
        if (list != null) {
            // Only the first event of the list is shown.
            val eventsItem:EventsItem = list[0]!!
            AppLog.logDebug("resonse event  " + eventsItem.toString())

            if (activity != null) {
                if (activity!!.findViewById<ImageView>(R.id.iv_event_baner) != null) {
                    Glide.with(activity).load(eventsItem.bannerImageUrl).placeholder(R.drawable.create_group).error(R.drawable.create_group).into(activity!!.findViewById<ImageView>(R.id.iv_event_baner))
                    // For example, description "Talk", venue "Hall" and location "City" give "
                    // Talk    at Hall ,  City".
                    activity!!.findViewById<MCTextView>(R.id.tv_location)!!.text=" "+eventsItem.description+"    at "+eventsItem.venue+" ,  "+eventsItem.location
                    // The first three actions fill the three buttons in order: each value becomes
                    // a label, and below, each actionCode becomes the tag that the submit button
                    // sends.
                    activity!!.findViewById<RadioButton>(R.id.radio_first)!!.text= eventsItem.actions?.get(0)?.value
                    activity!!.findViewById<RadioButton>(R.id.radio_second)!!.text= eventsItem.actions?.get(1)?.value
                    activity!!.findViewById<RadioButton>(R.id.radio_third)!!.text= eventsItem.actions?.get(2)?.value

                    activity!!.findViewById<RadioButton>(R.id.radio_first)!!.tag=eventsItem.actions?.get(0)?.actionCode
                    activity!!.findViewById<RadioButton>(R.id.radio_second)!!.tag=eventsItem.actions?.get(1)?.actionCode
                    activity!!.findViewById<RadioButton>(R.id.radio_third)!!.tag=eventsItem.actions?.get(2)?.actionCode
                }
            }
        }else{
            finish()
        }
    }



}
