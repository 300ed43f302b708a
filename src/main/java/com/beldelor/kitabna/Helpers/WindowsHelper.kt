/*
 * Sets an activity's status bar to the app's black color.
 */
package com.beldelor.kitabna.Helpers

import android.app.Activity
import android.os.Build

import com.beldelor.kitabna.R

class WindowsHelper {
    companion object {
        fun darkStatusBar(activity: Activity) {
            // statusBarColor exists only from API 21, so older devices keep their default status
            // bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                window.statusBarColor = activity.getResources().getColor(R.color.colorBlack)
            }
        }
    }
}
