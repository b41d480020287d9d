/*
 * Gson model holding a total count and an EventsItem list, each null when the JSON omits it.
 */
package com.telvero.ml.vo.event

import com.google.gson.annotations.SerializedName

data class Data2(

	@SerializedName("totalCount")
	val totalCount: Int? = null,

	@SerializedName("events")
	val events: List<EventsItem>? = null
) {
	// Printed under the name Data
	override fun toString(): String =
		"Data(totalCount=$totalCount, events=$events)"
}
