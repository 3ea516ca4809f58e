/*
 * Holds a product id, its text content and a quantity together.
 */
package com.dranorex.gosafevpn.model

data class ItemProduct(var product_id: String, var content: String, var quantity:Int)
