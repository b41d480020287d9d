/*
 * Gson-mapped action entry: an optional code with an optional value.
 */
package com.telvero.ml.vo.event

import com.google.gson.annotations.SerializedName

data class ActionsItem(

	@SerializedName("actionCode")
	val actionCode: String? = null,

	@SerializedName("value")
	val value: String? = null
)
