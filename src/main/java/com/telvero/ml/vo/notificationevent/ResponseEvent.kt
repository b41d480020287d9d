/*
 * Gson model of a notification event: date, venue, location, source, id and title, each an
 * optional string left null when absent.
 */
package com.telvero.ml.vo.notificationevent

import com.google.gson.annotations.SerializedName

data class ResponseEvent(

	@SerializedName("date")
	val date: String? = null,

	@SerializedName("venue")
	val venue: String? = null,

	@SerializedName("location")
	val location: String? = null,

	@SerializedName("source")
	val source: String? = null,

	@SerializedName("id")
	val id: String? = null,

	@SerializedName("title")
	val title: String? = null
)
