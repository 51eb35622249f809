package com.tormevia.glitcheffect.glitchcamera

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds; work of other threads posts to it.
 */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not met in $seconds s", condition())
}
