/*
 * Status string constants for pending, draft and published.
 */
package com.beldelor.kitabna.Helpers

class StatusHelper {
    companion object {
        val STATUS_PENDING:String = "pending"
        val STATUS_DRAFT:String = "draft"
        val STATUS_PUBLISHED:String = "published"
    }
}
