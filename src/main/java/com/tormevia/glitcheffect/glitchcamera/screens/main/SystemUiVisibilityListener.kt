package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.view.View

internal class SystemUiVisibilityListener(private val decorView: View, private val flags: Int) : View.OnSystemUiVisibilityChangeListener {

    /**
     * Restores the saved flags whenever the system bars reappear, keeping the screen full.
     */
    override fun onSystemUiVisibilityChange(visibility: Int) {
        // Re-apply the full screen flags once the status bar becomes visible again
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
            decorView.systemUiVisibility = flags
        }
    }
}
