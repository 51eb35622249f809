package com.tormevia.glitcheffect.glitchcamera

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tormevia.glitcheffect.glitchcamera.dialogs.RateDialog
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.screens.gallery.GalleryActivity
import com.tormevia.glitcheffect.glitchcamera.screens.main.MainActivity
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import com.tormevia.glitcheffect.glitchcamera.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class MainScreenTest {
    /**
     * Throws a cast error if the first child of layout_camera is not a CameraView, which includes
     * the case where the layout is still empty.
     */
    private fun cameraView(activity: MainActivity) =
        activity.findViewById<RelativeLayout>(R.id.layout_camera).getChildAt(0) as CameraView

    /**
     * Gives the resource id the drawable was created from, so icons are compared by id rather than
     * by pixels.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
    }

    @Test
    fun startOpensMainScreenWithCameraView() {
        val activity = Start.launch().get()
        assertTrue(activity.findViewById<RelativeLayout>(R.id.layout_camera).getChildAt(0) is CameraView)
        // CameraStandIn.install registers the back camera as id 0, and a fresh launch opens that
        // camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId())
        // Launch leaves a GlitchCamera directory at the root of external storage, which is where
        // VideoTest expects recorded videos.
        assertTrue(File(Environment.getExternalStorageDirectory(), "GlitchCamera").isDirectory)
    }

    @Test
    fun permissionPromptComesBackUntilAllAreGranted() {
        CameraStandIn.install()
        // Built without Start.launch, so no permission has been granted when the first prompt is
        // read.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = shadowOf(controller.get()).lastRequestedPermission
        // The first prompt asks for all four permissions, in the order of Start.PERMISSIONS.
        assertEquals(Start.PERMISSIONS.toList(), first.requestedPermissions.toList())
        // Grants only CAMERA. Because askAgain keeps its default of true, the three denied
        // permissions are marked as ones the app may ask for again, so it prompts once more with a
        // new request object.
        Start.answerPrompt(controller, arrayOf(Start.PERMISSIONS[0]))
        val again = shadowOf(controller.get()).lastRequestedPermission
        assertNotSame(first, again)
        // While any permission is missing, no camera view is added.
        assertEquals(0, controller.get().findViewById<RelativeLayout>(R.id.layout_camera).childCount)
        Start.answerPrompt(controller, Start.PERMISSIONS)
        // Once all are granted there is no further prompt: the last request is still the same
        // object, and the back camera (id 0) opens.
        assertSame(again, shadowOf(controller.get()).lastRequestedPermission)
        assertEquals(0, cameraView(controller.get()).cameraId)
    }

    @Test
    fun permissionsRefusedForGoodAreNotAskedForAgain() {
        CameraStandIn.install()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = shadowOf(controller.get()).lastRequestedPermission
        // With askAgain false, the rationale is false for the three denied permissions. The app
        // then neither asks again nor adds a camera view.
        Start.answerPrompt(controller, arrayOf(Start.PERMISSIONS[0]), askAgain = false)
        assertSame(first, shadowOf(controller.get()).lastRequestedPermission)
        assertEquals(0, controller.get().findViewById<RelativeLayout>(R.id.layout_camera).childCount)
    }

    @Test
    fun timerCyclesWithItsIconAndSavedValue() {
        val activity = Start.launch().get()
        // Each click advances the timer one step. After 15 the next click returns to 0 with the
        // off icon, so the list closes the cycle.
        val expected = listOf(3 to R.drawable.ic_timer_03, 5 to R.drawable.ic_timer_05, 10 to R.drawable.ic_timer_10,
            15 to R.drawable.ic_timer_15, 0 to R.drawable.ic_timer_off)
        for ((seconds, icon) in expected) {
            click(activity, R.id.layout_timer)
            assertEquals(seconds, AppPreferences.timerCapture)
            assertEquals(icon, iconOf(activity.findViewById(R.id.img_timer)))
        }
    }

    @Test
    fun flashCyclesOffOnAutoOnTheCamera() {
        val activity = Start.launch().get()
        // Flash state number, camera flash mode and icon for three clicks in turn: on, auto, and
        // back to off.
        val expected = listOf(Triple(1, Camera.Parameters.FLASH_MODE_ON, R.drawable.ic_flash_on),
            Triple(2, Camera.Parameters.FLASH_MODE_AUTO, R.drawable.ic_flash_auto),
            Triple(0, Camera.Parameters.FLASH_MODE_OFF, R.drawable.ic_flash_off))
        for ((state, mode, icon) in expected) {
            click(activity, R.id.layout_flash)
            assertEquals(state, AppPreferences.flashState)
            assertEquals(mode, cameraView(activity).camera.parameters.flashMode)
            assertEquals(icon, iconOf(activity.findViewById(R.id.img_flash)))
        }
    }

    @Test
    fun ratioCyclesOverTheCameraRatiosAndSetsThePictureSize() {
        val activity = Start.launch().get()
        // A fresh launch has RATIO_3_4 saved.
        assertEquals("RATIO_3_4", AppPreferences.ratioImage)
        // The widths come from CameraStandIn's picture sizes: 1080x1080 for 1:1, 2160x1080 for
        // full, 1920x1080 for 9:16 and 2592x1944 for 3:4. Four clicks bring the ratio back to
        // where it began.
        val expected = listOf(Triple("RATIO_1_1", 1080, R.drawable.ic_size_11), Triple("RATIO_FULL", 2160, R.drawable.ic_size_full),
            Triple("RATIO_9_16", 1920, R.drawable.ic_size_169), Triple("RATIO_3_4", 2592, R.drawable.ic_size_43))
        for ((ratio, width, icon) in expected) {
            click(activity, R.id.layout_ratio)
            assertEquals(ratio, AppPreferences.ratioImage)
            assertEquals(width, cameraView(activity).camera.parameters.pictureSize.width)
            assertEquals(icon, iconOf(activity.findViewById(R.id.img_ratio)))
        }
    }

    /**
     * A screen of 360 by 640 dp is exactly 9:16, unlike the 360 by 780 of Start.PHONE. The cycle
     * therefore skips RATIO_FULL, and the fourth click lands on RATIO_1_1 again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun aScreenOfExactlyNineBySixteenOffersNoFullRatio() {
        val activity = Start.launch().get()
        // Records the saved ratio after each of four clicks.
        val seen = (1..4).map { click(activity, R.id.layout_ratio); AppPreferences.ratioImage }
        assertEquals(listOf("RATIO_1_1", "RATIO_9_16", "RATIO_3_4", "RATIO_1_1"), seen)
    }

    @Test
    fun switchCameraOpensTheOtherOneAndIsRefusedWhileRecording() {
        val activity = Start.launch().get()
        // While recording, the click only shows a toast.
        cameraView(activity).setRecording(true)
        click(activity, R.id.layout_change_cam)
        assertEquals(activity.getString(R.string.please_stop_record_video_to_change_camera), ShadowToast.getTextOfLatestToast())
        cameraView(activity).setRecording(false)
        click(activity, R.id.layout_change_cam)
        // waitFor idles the main looper until the view reports the front camera's id; the switch
        // is not asserted immediately after the click.
        waitFor { cameraView(activity).cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // There is still exactly one child after the switch.
        assertEquals(1, activity.findViewById<RelativeLayout>(R.id.layout_camera).childCount)
        click(activity, R.id.layout_change_cam)
        // A second click goes back to the back camera.
        waitFor { cameraView(activity).cameraId == Camera.CameraInfo.CAMERA_FACING_BACK }
    }

    @Test
    fun switchingToACameraWithoutZoomOrTheSavedRatioTakesARatioItHas() {
        val activity = Start.launch().get()
        // Two clicks take the ratio from RATIO_3_4 to RATIO_FULL.
        click(activity, R.id.layout_ratio)
        click(activity, R.id.layout_ratio)
        assertEquals("RATIO_FULL", AppPreferences.ratioImage)
        // Parameters changed here through a separate open and release persist for the front
        // camera, so the app's own later open sees them.
        val front = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
        front.parameters = front.parameters.apply {
            set("preview-size-values", "1920x1080,1440x1080,1080x1080")
            remove("zoom-ratios")
            set("zoom-supported", "false")
        }
        front.release()
        click(activity, R.id.layout_change_cam)
        waitFor { cameraView(activity).cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT }
        // The app falls back to RATIO_9_16, with its 1920-wide picture size and the matching icon.
        assertEquals("RATIO_9_16", AppPreferences.ratioImage)
        assertEquals(1920, cameraView(activity).camera.parameters.pictureSize.width)
        assertEquals(R.drawable.ic_size_169, iconOf(activity.findViewById(R.id.img_ratio)))
        // Without zoom support, the tap leaves the label at 1.0X.
        click(activity, R.id.tv_zoom)
        assertEquals("1.0X", activity.findViewById<TextView>(R.id.tv_zoom).text.toString())
    }

    @Test
    fun zoomTapTogglesTwoXAndPinchStepsTheZoom() {
        val activity = Start.launch().get()
        val label = activity.findViewById<TextView>(R.id.tv_zoom)
        // CameraStandIn offers zoom ratios 100 to 300. A tap goes to 2.0X, which is zoom index 2
        // (ratio 200), and a second tap returns to index 0.
        click(activity, R.id.tv_zoom)
        assertEquals("2.0X", label.text.toString())
        assertEquals(2, cameraView(activity).camera.parameters.zoom)
        click(activity, R.id.tv_zoom)
        assertEquals("1.0X", label.text.toString())
        assertEquals(0, cameraView(activity).camera.parameters.zoom)

        val view = cameraView(activity)
        // The second finger goes down, with pointer index 1 in the action's index bits, 100 px
        // from the first finger. That spacing is the starting point of the pinch.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f))
        // Spreading the fingers to 200 px gives 1.5X and 300 px gives 2.0X; narrowing them to 250
        // px brings the label back to 1.5X.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200f))
        assertEquals("1.5X", label.text.toString())
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300f))
        assertEquals("2.0X", label.text.toString())
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 250f))
        assertEquals("1.5X", label.text.toString())
    }

    /**
     * Builds a two-pointer event with both fingers at y 500, one at x 100 and the other at x 100 +
     * spacing, so the distance between them is exactly spacing.
     */
    private fun twoFingers(action: Int, spacing: Float): MotionEvent {
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 100f + it * spacing; y = 500f } }
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun thumbOpensTheGalleryUnlessRecording() {
        val activity = Start.launch().get()
        cameraView(activity).setRecording(true)
        click(activity, R.id.img_thumb)
        // nextStartedActivity takes the next intent from Robolectric's queue; null means the click
        // started nothing while recording.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.please_stop_record_video_to_open_gallery), ShadowToast.getTextOfLatestToast())
        cameraView(activity).setRecording(false)
        click(activity, R.id.img_thumb)
        assertEquals(GalleryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Presses back until the latest dialog is a RateDialog. The check fails on the 60th press, so
     * the dialog must appear within 59 presses.
     */
    private fun backUntilRateDialog(activity: MainActivity): RateDialog {
        var presses = 0
        while (ShadowDialog.getLatestDialog() !is RateDialog) {
            activity.onBackPressed()
            presses++
            assertTrue("no rate dialog in $presses presses", presses < 60)
        }
        return ShadowDialog.getLatestDialog() as RateDialog
    }

    @Test
    fun backShowsRateDialogWhoseRateOpensTheStore() {
        val activity = Start.launch().get()
        val dialog = backUntilRateDialog(activity)
        dialog.findViewById<TextView>(R.id.tv_rate).performClick()
        // The rate click's intent is read from the application's queue of started activities.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The intent carries the market URI for this package, and the dialog dismisses itself
        // after the click.
        assertEquals(Uri.parse("market://details?id=" + activity.packageName), intent.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rateFallsBackToTheWebPageWithoutAStoreAndCancelDismisses() {
        val activity = Start.launch().get()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName))
        // Only the web page intent resolves. With checkActivities(true), Robolectric throws for an
        // intent that nothing resolves, so the market intent fails and the dialog falls back to
        // the web address.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        backUntilRateDialog(activity).findViewById<TextView>(R.id.tv_rate).performClick()
        assertEquals(web.data, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)

        // A second launch gives a fresh activity for the cancel path.
        val second = Start.launch().get()
        val dialog = backUntilRateDialog(second)
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        // The web intent was already taken from the queue by the earlier assertion, so null here
        // shows that cancel started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
