/*
 * GL surface that shows a camera preview through CameraRenderer and lets the UI thread steer it.
 * Filter, glitch, sticker, recording and face changes are posted with queueEvent so they land on
 * the GL thread. Pinch gestures change the camera's zoom directly and report each step through
 * CameraViewCallBack. The view owns the camera it is given and stops and releases it when its
 * surface is destroyed.
 */
package com.tormevia.glitcheffect.glitchcamera.gl

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.tormevia.glitcheffect.glitchcamera.gl.renderer.CameraRenderer
import com.tormevia.glitcheffect.glitchcamera.models.StickerModel

@SuppressLint("ViewConstructor")
class CameraView(context: Context, var camera: Camera, var cameraId: Int) : GLSurfaceView(context) {

    var cameraRenderer: CameraRenderer
    /**
     * detectFace swaps this for a fresh list rather than clearing and refilling it.
     */
    var listRectFace: ArrayList<Rect>
    private var isRecording = false
    /**
     * Finger spacing at the last pinch step, in pixels; handleZoom compares new spacing against
     * it.
     */
    var distanceZoom = 0f
    var cameraViewCallBack: CameraViewCallBack? = null
    var zoomValue = 0

    init {
        cameraRenderer = CameraRenderer(this)
        // GLSurfaceView needs the client version set before setRenderer, which starts the GL
        // thread.
        setEGLContextClientVersion(2)
        setRenderer(cameraRenderer)
        // Frames are drawn only when something calls requestRender.
        renderMode = RENDERMODE_WHEN_DIRTY
        listRectFace = ArrayList()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        super.surfaceCreated(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // The renderer closes first, then the preview stops and the camera is released, so the
        // camera object passed in can no longer be used.
        cameraRenderer.close()
        camera.stopPreview()
        camera.release()
        super.surfaceDestroyed(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, w: Int, h: Int) {
        super.surfaceChanged(holder, format, w, h)
    }

    fun changeFilter(filterRes: Int) {
        Log.e("CAMERA_VIEW","Change Filter: " + filterRes)
        queueEvent(object : Runnable {
            override fun run() {
                cameraRenderer.resFilter = filterRes
            }

        })
    }

    fun changeGlitch(glitchRes: Int) {
        queueEvent(object : Runnable {
            override fun run() {
                cameraRenderer.resGlitch = glitchRes
            }

        })
    }

    fun isRecording(): Boolean {
        return isRecording
    }

    fun setRecording(recording: Boolean) {
        isRecording = recording
    }

    /**
     * Toggles recording. The flag flips at once on the calling thread, while the renderer only
     * learns of the change when the GL thread runs the queued event; stopping passes an empty
     * name.
     */
    fun handleRecording(fileName: String) {
        if (isRecording) {
            queueEvent(object : Runnable {
                override fun run() {
                    cameraRenderer.changeRecordingState(false, "")
                }

            })
            isRecording = false
        } else {
            queueEvent(object : Runnable {
                override fun run() {
                    cameraRenderer.changeRecordingState(true, fileName)
                }

            })
            isRecording = true
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        val params = camera.parameters
        // Masked so pointer-down/up of any pointer index is recognized
        val action = event!!.actionMasked
        // Single-finger touches are consumed but ignored; the method returns true for every event.
        if (event.pointerCount > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                distanceZoom = getFingerSpacing(event)
            } else if (action == MotionEvent.ACTION_MOVE && params!!.isZoomSupported) {
                Log.e("OnTouchEvent","touch")
                handleZoom(event, params!!)
                return true
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                // Records the zoom level reached when a finger lifts.
                zoomValue = params!!.zoom
            }
        }
        return true
    }

    /**
     * Moves zoom by one step per move event, whatever the size of the spacing change. With maxZoom
     * 30 and zoom 30, spreading leaves it at 30 and pinching gives 29; unchanged spacing keeps it.
     */
    private fun handleZoom(event: MotionEvent, params: Camera.Parameters) {
        val maxZoom = params.maxZoom
        var zoom = params.zoom
        var newDist = getFingerSpacing(event)
        if (newDist > distanceZoom) {
            if (zoom < maxZoom) {
                zoom++
            }
        } else if (newDist < distanceZoom) {
            if (zoom > 0) {
                zoom--
            }
        }
        distanceZoom = newDist
        params.zoom = zoom
        camera.parameters = params
        cameraViewCallBack!!.onZoom(zoom)
    }

    /**
     * Straight-line distance between pointers 0 and 1: points (0,0) and (3,4) give 5.
     */
    private fun getFingerSpacing(event: MotionEvent): Float {
        var x = event.getX(0) - event.getX(1)
        var y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    fun detectFace(faces: Array<out Camera.Face>){
        // A new list each time: the GL thread and a capture keep reading the one they were handed.
        val rects = ArrayList<Rect>()
        for (face in faces){
            rects.add(face.rect)
        }
        listRectFace = rects
        queueEvent(object : Runnable {
            override fun run() {
                Log.e("DETECT_FACE",cameraRenderer.isCalculateFace().toString())
                // Faces that arrive while the renderer is still processing are dropped, though
                // listRectFace already holds them.
                if (!cameraRenderer.isCalculateFace()){
                    cameraRenderer.detectFaces(rects)
                }
            }
        })
    }

    fun removeFace(){
        queueEvent(object : Runnable {
            override fun run() {
                cameraRenderer.isDetectFace = false
            }
        })
    }

    fun changeSticker(sticker: StickerModel?) {
        Log.e("CHANGE_STICKER","Change")
        queueEvent(object : Runnable {
            override fun run() {
                cameraRenderer.sticker = sticker
            }

        })
    }

    interface CameraViewCallBack {
        fun onZoom(zoom : Int)
    }
}
