/*
 * Serializable star record with nullable, mutable properties; because every parameter has a
 * default, Kotlin also generates a no-argument constructor.
 */
package com.beldelor.kitabna.models

import java.io.Serializable

data class Star(
    var id: String? = "",
    var name: String? = "",
    var description: String? = "",
    var image: String? = "",
    var thumbnail: String? = "",
    var country: String? = "",
    var timestamp: Long? = 0,
    var status: String? = "",
    var order: Long? = 0
): Serializable
