/*
 * Serializable book record; every property has a default, so Kotlin also generates a no-argument
 * constructor.
 */
package com.beldelor.kitabna.models

import java.io.Serializable

data class Book(
    var id: String? = "",
    var starId: String? = "",
    var title: String? = "",
    var cover: String? = "",
    var order: Long? = 0,
    var status: String? = "",
    var timestamp: Long? = 0
): Serializable
