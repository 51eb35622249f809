/*
 * Shutter callback whose onShutter does nothing when the camera fires it.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.hardware.Camera

internal object ShutterCallBack : Camera.ShutterCallback {
    override fun onShutter() {

    }
}
