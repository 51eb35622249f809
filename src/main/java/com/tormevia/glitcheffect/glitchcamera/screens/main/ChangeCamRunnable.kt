/*
 * Switches between the back and front camera on the UI thread and rebuilds the preview around the
 * new id. The id changes first, then the layout is emptied, setUpCamera runs and a fresh
 * CameraView is added full size. isWaitChangeCam is cleared only once the view, the 16:9 sizing
 * and the zoom label are done.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.hardware.Camera
import android.widget.RelativeLayout
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewRegular

internal class ChangeCamRunnable(private val mActivity: MainActivity) : Runnable {

    override fun run() {
        mActivity.runOnUiThread {
            mActivity.cameraId = if (mActivity.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                Camera.CameraInfo.CAMERA_FACING_FRONT
            else
                Camera.CameraInfo.CAMERA_FACING_BACK
            mActivity.getAngleDisplayCamera()
            mActivity.findViewById<RelativeLayout>(R.id.layout_camera).removeAllViews()
            mActivity.setUpCamera()
            // The camera is read only after setUpCamera, so the view uses whatever camera that
            // call leaves; the !! throws if it is null.
            mActivity.cameraView = CameraView(mActivity, mActivity.camera!!, mActivity.cameraId)
            mActivity.cameraView!!.cameraViewCallBack = mActivity.cameraViewCallBack
            mActivity.findViewById<RelativeLayout>(R.id.layout_camera).addView(
                mActivity.cameraView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
            if (!mActivity.isPhotoMode) {
                mActivity.calculateCameraView169()
            }
            val tvZoom = mActivity.findViewById<TextViewRegular>(R.id.tv_zoom)
            tvZoom.text = "1.0X"
            mActivity.isWaitChangeCam = false
        }
    }
}
