/*
 * Wraps one text value, which Gson reads and writes under the JSON name "content".
 */
package com.dranorex.gosafevpn.model

import com.google.gson.annotations.SerializedName

data class LogModel(@SerializedName("content") var content: String)
