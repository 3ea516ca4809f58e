/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.dranorex.gosafevpn.view

interface ItemSelectedListener {
    fun onItemSelected(position: Int)
}
