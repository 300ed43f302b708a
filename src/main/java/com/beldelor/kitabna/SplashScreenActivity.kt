/*
 * Shows the splash layout for a fixed delay, then opens MainActivity and finishes itself so Back
 * does not return here.
 */
package com.beldelor.kitabna

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

class SplashScreenActivity : AppCompatActivity() {
    val delayMilis: Long = 3000
    // Kept so that leaving the splash during the delay cancels the launch.
    val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // The handler is bound to the main-thread looper, so launchActivity runs there after
        // delayMilis (3000 ms) unless onDestroy clears the queue first.
        handler.postDelayed(object: Runnable {
            override fun run() {
                launchActivity()
            }
        } , delayMilis)
    }
    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    fun launchActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
