/*
 * Serializable page record whose properties are all nullable and defaulted, so a no-argument
 * constructor exists too.
 */
package com.beldelor.kitabna.models

import java.io.Serializable

data class Page(
    var id: String? = "",
    var bookId: String? = "",
    var content: String? = "",
    var image: String? = "",
    var local: String? = "",
    var status: String? = "",
    var order: Long? = 0,
    var timestamp: Long? = 0
): Serializable
