package com.tormevia.glitcheffect.glitchcamera

import android.widget.RelativeLayout
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class MainScreenTest {
    @Test
    fun startOpensMainScreenWithCameraView() {
        val activity = Start.launch().get()
        assertTrue(activity.findViewById<RelativeLayout>(R.id.layout_camera).getChildAt(0) is CameraView)
    }
}
