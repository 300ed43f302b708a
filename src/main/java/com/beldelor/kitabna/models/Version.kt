/*
 * Serializable version record; built without arguments it has code 0 and required true.
 */
package com.beldelor.kitabna.models

import java.io.Serializable

data class Version(
    var code: Int? = 0,
    var required: Boolean? = true
): Serializable
