/*
 * Gson model of an event response envelope: Data2 payload, message and status code.
 */
package com.telvero.ml.vo.event

import com.google.gson.annotations.SerializedName

data class EventDetails(

	@SerializedName("data")
	val data: Data2? = null,

	@SerializedName("message")
	val message: String? = null,

	@SerializedName("statusCode")
	val statusCode: Int? = null
)
