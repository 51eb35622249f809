package com.tormevia.glitcheffect.glitchcamera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.tormevia.glitcheffect.glitchcamera.screens.main.MainActivity
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Starts the app as Android does, with Robolectric as its host: the launcher activity is created,
 * the user grants the permissions it asks for, and what the screen shows is written to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class Start {
    @Test
    fun start() {
        val activity = launch().get()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream(File("target/main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen drawn to target/main-screen.png")
    }

    companion object {
        const val PHONE = "w360dp-h780dp-xxhdpi"
        val PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * Opens MainActivity and, when it asks, grants every permission at the prompt.
         */
        fun launch(): ActivityController<MainActivity> {
            // Robolectric's native runtime looks up its NIO classes once, on the first thread that
            // hands it a buffer; on one of the app's worker threads that lookup can fail and abort.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
            CameraStandIn.install()
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            if (shadowOf(controller.get()).lastRequestedPermission != null) {
                answerPrompt(controller, PERMISSIONS)
            }
            return controller
        }

        /**
         * The user answers the system's permission prompt, granting these: the activity pauses
         * under the prompt, gets its answer and comes back to the front. Unless askAgain is false
         * (the user chose not to be asked again), the app may ask for a denied one once more.
         */
        fun answerPrompt(controller: ActivityController<MainActivity>, granted: Array<String>, askAgain: Boolean = true) {
            val activity = controller.get()
            val prompt = shadowOf(activity).nextStartedActivity
            val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
            for (permission in asked) {
                shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, askAgain && permission !in granted)
            }
            val results = IntArray(asked.size) {
                if (asked[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            controller.pause()
            shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
            controller.resume()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
