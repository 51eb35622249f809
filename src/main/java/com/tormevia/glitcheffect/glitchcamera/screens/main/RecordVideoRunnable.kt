/*
 * Blocks its own thread for 1.5 s, then on the UI thread shows lastPath as the thumbnail through a
 * FileProvider content URI unless the view is still recording. Any error there is printed and
 * dropped.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.util.Log
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.tormevia.glitcheffect.glitchcamera.R
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File

internal class RecordVideoRunnable(private val mActivity: MainActivity) : Runnable {

    override fun run() {
        Thread.sleep(1500)

        mActivity.runOnUiThread {
            Log.e("VIDEO_RECORDING", "save")
            try {
                if (!mActivity.cameraView!!.isRecording()) {
                    val contentUri = FileProvider.getUriForFile(
                            mActivity, mActivity.packageName + ".provider", File(mActivity.lastPath))
                    Glide.with(mActivity).load(contentUri).into(mActivity.findViewById<RoundedImageView>(R.id.img_thumb))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared on the worker thread right after posting, so it can be false before the
        // thumbnail block runs.
        mActivity.isWaitRecord = false
    }
}
