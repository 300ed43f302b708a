/*
 * Action names paired with data keys for star and book clicks; senders and receivers must use the
 * same strings.
 */
package com.beldelor.kitabna.Helpers

class ReceiverHelper {
    companion object {
        val ACTION_STAR_CLICK:String ="action_star_click"
        val STAR_CLICK_DATA:String = "star_click_data"

        val ACTION_BOOK_CLICK:String ="action_book_click"
        val STAR_BOOK_DATA:String = "star_book_data"
    }
}
