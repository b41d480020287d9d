/*
 * Gson model of one event inside Data2's list, carrying its text, dates, banner image URL and
 * nested ActionsItem list.
 */
package com.telvero.ml.vo.event

import com.google.gson.annotations.SerializedName

/**
 * Dates, activeUsers and responseCode arrive as raw strings and are not parsed here, while
 * isPublish is an Int; every property defaults to null, so a missing JSON key leaves it null.
 */
data class EventsItem(

	@SerializedName("eventId")
	val eventId: String? = null,

	@SerializedName("venue")
	val venue: String? = null,

	@SerializedName("endDate")
	val endDate: String? = null,

	@SerializedName("publishAt")
	val publishAt: String? = null,

	@SerializedName("description")
	val description: String? = null,

	@SerializedName("activeUsers")
	val activeUsers: String? = null,

	@SerializedName("title")
	val title: String? = null,

	@SerializedName("isPublish")
	val isPublish: Int? = null,

	@SerializedName("responseCode")
	val responseCode: String? = null,

	@SerializedName("createdAt")
	val createdAt: String? = null,

	@SerializedName("response")
	val response: String? = null,

	@SerializedName("bannerImageUrl")
	val bannerImageUrl: String? = null,

	@SerializedName("location")
	val location: String? = null,

	@SerializedName("actions")
	val actions: List<ActionsItem>? = null,

	@SerializedName("startDate")
	val startDate: String? = null
)
