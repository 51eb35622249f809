package com.tormevia.glitcheffect.glitchcamera

import android.Manifest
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
         * Opens MainActivity, answers its permission prompt with every permission granted and
         * brings it back to the front, as after the system dialog.
         */
        fun launch(): ActivityController<MainActivity> {
            CameraStandIn.install()
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val asked = shadowOf(controller.get()).lastRequestedPermission
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
            controller.pause()
            controller.get().onRequestPermissionsResult(
                asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            )
            controller.resume()
            shadowOf(Looper.getMainLooper()).idle()
            return controller
        }
    }
}
