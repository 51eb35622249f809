/*
 * Robolectric tests of taking a still from MainActivity, with the camera and encoder shadows from
 * @Config. The first test checks that a capture is saved as a JPEG in the GlitchCamera folder,
 * with the expected name and size, and that it reaches the thumbnail. The second blocks the folder
 * and checks that lastPath stays empty. The third follows the timer countdown before the picture
 * is taken. Each test waits on activity state that onPostExecute sets after the background render.
 */
package com.tormevia.glitcheffect.glitchcamera

import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class CaptureTest {
    /**
     * The folder where saved captures are expected to land.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "GlitchCamera")

    @Test
    fun captureSavesAJpeg1080WideAndShowsItOnTheThumb() {
        val activity = Start.launch().get()
        // This gives the preview renderer its 1080x2340 surface, which the maxCoordX check later
        // depends on.
        EffectsTest.surfaceReady(activity)
        val thumb = activity.findViewById<ImageView>(R.id.img_thumb)
        // Kept so the later wait can tell a new drawable apart by identity.
        val placeholder = thumb.drawable
        activity.findViewById<View>(R.id.img_capture).performClick()
        // lastPath is set only when a file was saved.
        waitFor { activity.lastPath.isNotEmpty() }
        val file = File(activity.lastPath)
        assertEquals(folder, file.parentFile)
        assertTrue(file.name.matches(Regex("IMG_\\d{8}_\\d{6}\\.jpg")))
        // Reads the size and MIME type without decoding the pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val bytes = file.readBytes()
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        // The 2592x1944 picture turned upright and scaled down to 1080 px wide.
        assertEquals("image/jpeg", options.outMimeType)
        assertEquals(1080, options.outWidth)
        // 1944 wide upright, scaled to 1080: 1080 / 1944 × 2592 = 1440.
        assertEquals(1440, options.outHeight)
        waitFor { thumb.drawable != null && thumb.drawable !== placeholder }
        // The still's renderer leaves the preview's horizontal scale alone.
        assertEquals(1080f / 2340f, EffectsTest.renderer(activity).maxCoordX, 0.0001f)

        // Clearing it means the next wait ends only when a second capture saves, which shows a
        // capture is accepted again after the first.
        activity.lastPath = ""
        activity.findViewById<View>(R.id.img_capture).performClick()
        waitFor { activity.lastPath.isNotEmpty() }
    }

    @Test
    fun aPictureThatCannotBeSavedLeavesTheLastPathAlone() {
        val activity = Start.launch().get()
        folder.deleteRecursively()
        // A plain file where the folder should be means no image can be saved there.
        folder.writeText("a file where the folder should be")
        activity.findViewById<View>(R.id.img_capture).performClick()
        // isCaptureImage is cleared on both the saved and unsaved paths, so this wait ends even
        // when nothing was written.
        waitFor { !ReflectionHelpers.getField<Boolean>(activity, "isCaptureImage") }
        assertEquals("", activity.lastPath)
    }

    @Test
    fun timerCountsDownBeforeThePicture() {
        val activity = Start.launch().get()
        val countDown = activity.findViewById<TextView>(R.id.tv_timer_count_down)
        // Turns the timer on before the shutter is tapped.
        activity.findViewById<View>(R.id.layout_timer).performClick()
        activity.findViewById<View>(R.id.img_capture).performClick()
        assertEquals(View.VISIBLE, countDown.visibility)
        // At 600 ms the count shows 3, at 1600 ms it shows 2, and by 3100 ms it is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("3", countDown.text.toString())
        // No picture has been taken while the count is still running.
        assertEquals("", activity.lastPath)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("2", countDown.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(View.GONE, countDown.visibility)
        waitFor { activity.lastPath.isNotEmpty() }
        assertNotEquals(0, folder.list()!!.size)
    }
}
