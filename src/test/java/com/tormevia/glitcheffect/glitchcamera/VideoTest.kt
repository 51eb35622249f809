package com.tormevia.glitcheffect.glitchcamera

import android.graphics.Rect
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tormevia.glitcheffect.glitchcamera.EffectsTest.Companion.choose
import com.tormevia.glitcheffect.glitchcamera.EffectsTest.Companion.drawFrame
import com.tormevia.glitcheffect.glitchcamera.EffectsTest.Companion.renderer
import com.tormevia.glitcheffect.glitchcamera.EffectsTest.Companion.surfaceReady
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.TextureMovieEncoder
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.FullFrameRect
import com.tormevia.glitcheffect.glitchcamera.screens.main.MainActivity
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class VideoTest {
    /**
     * Reads the renderer's private videoEncoder field by name, so the name here must match the
     * field's name in the renderer.
     */
    private fun encoder(activity: MainActivity) =
        ReflectionHelpers.getField<TextureMovieEncoder>(renderer(activity), "videoEncoder")

    private fun tapRecord(activity: MainActivity) {
        activity.findViewById<View>(R.id.img_capture).performClick()
    }

    @Test
    fun recordingWritesAVideoWithTheChosenFilterAndEffect() {
        val activity = Start.launch().get()
        surfaceReady(activity)
        choose(activity, R.id.img_filter, R.id.rv_filter, 2)
        choose(activity, R.id.img_effect, R.id.rv_effect, 5)
        activity.findViewById<View>(R.id.tv_video).performClick()
        // Video mode hides the ratio button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.img_ratio).visibility)

        tapRecord(activity)
        // The path is set at the tap; the file itself is expected only after frames are drawn
        // below.
        val video = File(activity.lastPath)
        assertEquals(File(Environment.getExternalStorageDirectory(), "GlitchCamera"), video.parentFile)
        // The name is VIDEO_, then eight digits, an underscore, six digits and .mp4.
        assertTrue(video.name.matches(Regex("VIDEO_\\d{8}_\\d{6}\\.mp4")))
        assertEquals(R.drawable.ic_recording, shadowOf(activity.findViewById<ImageView>(R.id.img_capture).drawable).createdFromResId)
        drawFrame(activity)
        waitFor { encoder(activity).isRecording && video.exists() }
        drawFrame(activity)
        // Filter position 2 and effect position 5 reach the encoder as the filter_02 and glitch_05
        // resources.
        waitFor { ReflectionHelpers.getField<Int>(encoder(activity), "resGlitch") == R.raw.camera_fragment_glitch_05 }
        assertEquals(R.raw.camera_fragment_filter_02, ReflectionHelpers.getField<Int>(encoder(activity), "resFilter"))

        // Advances the main looper's clock by 1.1 s, so the record timer reads 01 or 02 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(activity.findViewById<TextView>(R.id.tv_time_record).text.matches(Regex("\\d\\d:0[12]")))
        // Switching to photo while recording is refused with a toast.
        activity.findViewById<View>(R.id.tv_photo).performClick()
        assertEquals(activity.getString(R.string.please_stop_record_video_to_capture_camera), ShadowToast.getTextOfLatestToast())

        // A new tap is taken once the last one has settled.
        Thread.sleep(1700)
        // The second tap stops recording: the icon goes back to capture, and after one more frame
        // the encoder stops. The file is kept and lastPath is unchanged.
        tapRecord(activity)
        assertEquals(R.drawable.ic_capture, shadowOf(activity.findViewById<ImageView>(R.id.img_capture).drawable).createdFromResId)
        drawFrame(activity)
        waitFor { !encoder(activity).isRecording }
        assertTrue(video.exists())
        assertEquals(video.path, activity.lastPath)
    }

    @Test
    fun theVideoStickerStepsThroughItsFrames() {
        val activity = Start.launch().get()
        surfaceReady(activity)
        choose(activity, R.id.img_sticker, R.id.rv_sticker, 3)
        waitFor { renderer(activity).sticker != null }
        activity.findViewById<View>(R.id.tv_video).performClick()
        tapRecord(activity)
        drawFrame(activity)
        // Reads the sticker sprite index from the encoder's full-frame program. It is null until
        // that program exists, so the waits below keep polling until then.
        val frame = {
            val fullScreen = ReflectionHelpers.getField<FullFrameRect?>(encoder(activity), "fullScreen")
            fullScreen?.pointProgram?.let { ReflectionHelpers.getField<Int>(it, "indexStickerSprite") }
        }
        waitFor { frame() == 0 }
        // Once a face is reported, the next drawn frame takes sprite index 1.
        CameraStandIn.showFaces(Rect(-200, -300, 200, 100))
        drawFrame(activity)
        waitFor { frame() == 1 }
    }

    @Test
    fun recordingOnACameraWithoutVideoSizes() {
        val activity = Start.launch().get()
        val front = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
        // The front camera lists no video sizes, yet recording must still start after switching to
        // it.
        front.parameters = front.parameters.apply { remove("video-size-values") }
        front.release()
        activity.findViewById<View>(R.id.layout_change_cam).performClick()
        // The surface is readied only after waitFor has seen the front camera in use.
        waitFor { (activity.findViewById<RelativeLayout>(R.id.layout_camera).getChildAt(0) as CameraView).cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT }
        surfaceReady(activity)
        activity.findViewById<View>(R.id.tv_video).performClick()
        tapRecord(activity)
        drawFrame(activity)
        waitFor { encoder(activity).isRecording }
    }

    @Test
    fun pauseWhileRecordingDeletesTheUnfinishedFile() {
        val controller = Start.launch()
        val activity = controller.get()
        surfaceReady(activity)
        activity.findViewById<View>(R.id.tv_video).performClick()
        tapRecord(activity)
        val video = File(activity.lastPath)
        drawFrame(activity)
        waitFor { video.exists() }
        // Pausing in the middle of a recording deletes the file and clears lastPath to an empty
        // string.
        controller.pause()
        assertFalse(video.exists())
        assertEquals("", activity.lastPath)
    }
}
