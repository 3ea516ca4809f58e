package com.dranorex.gosafevpn.util

/**
 * Gives the flag of a server as the URI of a drawable of this app.
 */
fun loadFlag(drawableId: Int): String = "android.resource://com.dranorex.gosafevpn/$drawableId"
