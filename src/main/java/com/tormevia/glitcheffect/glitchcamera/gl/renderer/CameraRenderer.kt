/*
 * Renders the camera preview, or a captured still, through a filter and glitch shader with
 * face-anchored sticker sprites on a GLSurfaceView, and feeds the same frames to video recording.
 * The camera writes into an external OES texture through a SurfaceTexture. onFrameAvailable counts
 * pending frames and requests a render, and onDrawFrame latches one frame, draws it with
 * CameraProgram, overlays stickers and hands the texture to TextureMovieEncoder. In capture mode
 * the camera path is skipped and the bitmap uploaded through bitmapCapture is drawn with
 * ImageProgram instead. Face rectangles given to detectFaces become sprite positions and widths
 * for both the on-screen sticker object and the encoder.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.renderer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
import android.net.Uri
import android.opengl.EGL14
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.opengl.Matrix.*
import android.util.Log

import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.TextureMovieEncoder
import com.tormevia.glitcheffect.glitchcamera.gl.entities.Point
import com.tormevia.glitcheffect.glitchcamera.gl.entities.StickerPosition
import com.tormevia.glitcheffect.glitchcamera.gl.objects.CameraObject
import com.tormevia.glitcheffect.glitchcamera.gl.objects.StickerSpriteObject
import com.tormevia.glitcheffect.glitchcamera.gl.programs.CameraProgram
import com.tormevia.glitcheffect.glitchcamera.gl.programs.ImageProgram
import com.tormevia.glitcheffect.glitchcamera.gl.programs.StickerSpriteProgram
import com.tormevia.glitcheffect.glitchcamera.models.StickerModel
import com.tormevia.glitcheffect.glitchcamera.utils.TextureLoader
import com.tormevia.glitcheffect.glitchcamera.utils.helper.CameraHelper
import com.tormevia.s10camera.s10galaxycamera.gl.objects.ImageObject

import java.io.File
import java.util.ArrayList

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.abs
import kotlin.random.Random

/**
 * Acts as its own frame listener: the SurfaceTexture built in onSurfaceCreated reports new camera
 * frames back here. Of the shared state, only isUpdateSfTexture is guarded, by synchronizing on
 * this.
 */
class CameraRenderer(private val cameraView: CameraView) : GLSurfaceView.Renderer,
    SurfaceTexture.OnFrameAvailableListener {

    /**
     * Set after the first detectFaces call. The preview draws stickers only once this is true and
     * a sticker is chosen; capture mode draws them whenever a sticker is chosen.
     */
    var isDetectFace = false

    /**
     * Assigning a bitmap uploads it at once as the still texture and replaces the previous one, so
     * the assignment needs this renderer's GL context current. A null value throws at value!!.
     */
    var bitmapCapture: Bitmap? = null
        set(value) {
            field = value
            loadTextureFromBitmap(value!!)
        }

    /**
     * True only while onSurfaceChanged stops, reconfigures and restarts the preview.
     */
    var isLockCamera = false

    /**
     * Taken from the display metrics in onSurfaceCreated, then from the real surface in
     * onSurfaceChanged. Used for the viewport, projection aspect, encoder size and face scaling.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    private var surfaceTexture: SurfaceTexture? = null
    /**
     * One external OES texture the camera writes into; it is created by initTextureIds and freed
     * by close.
     */
    private var textureIds: IntArray? = null
    /**
     * One GL_TEXTURE_2D holding the captured bitmap; it stays null until bitmapCapture is first
     * set.
     */
    private var textureImageIds: IntArray? = null

    /**
     * A new sticker restarts its animation at frame 0 and loads all its frames as textures, which
     * needs the GL context. Null keeps the old textures and only clears the model, so drawing
     * stops.
     */
    var sticker: StickerModel? = null
        set(value) {
            if (value != null) {
                Log.e("CHANGE_STICKER", value.resSticker)
                indexStickerSprite = 0
                stickerTextures = TextureLoader.loadTextures(cameraView.context, value.resSticker)
                if (isRecordingEnabled) {
                    videoEncoder.updateSticker(value.resSticker)
                }
            }
            field = value
        }

    /**
     * Reaches the preview on the next frame through loadCameraData and a running encoder at once.
     * The capture ImageProgram picks it up only when onSurfaceCreated builds that program again.
     */
    var resFilter = R.raw.camera_fragment_filter
        set(value) {
            field = value
            if (isRecordingEnabled) {
                videoEncoder.updateFilter(value)
            }
        }
    var resGlitch = R.raw.camera_fragment_glitch
        set(value) {
            field = value
            if (isRecordingEnabled) {
                videoEncoder.updateGlitch(value)
            }
        }

    /**
     * Filled by perspectiveM in onSurfaceChanged and by setLookAtM in every onDrawFrame; each draw
     * multiplies both with its own model scale.
     */
    private val projectionMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)

    /**
     * The requested state from changeRecordingState. recordingStatus is the state the encoder is
     * actually in, and renderCameraData moves it towards this one.
     */
    private var isRecordingEnabled = false
    // A CameraHelper.Record value once the surface exists.
    private var recordingStatus = -1
    /**
     * Kept across surface recreations, so onSurfaceCreated can see a recording that is still
     * running.
     */
    private var videoEncoder = TextureMovieEncoder(cameraView.context)
    /**
     * Output path. It is kept after recording stops, so the scanner broadcast can name the file.
     */
    private var fileName = ""

    private var cameraProgram: CameraProgram? = null
    // The filter, glitch and camera that cameraProgram was built for.
    private var cameraProgramKey: List<Int>? = null
    private var cameraObject: CameraObject? = null

    /**
     * Start time in ms. The seconds elapsed since it feed the glitch shaders and the encoder.
     * Nothing here resets it, so the value grows for the renderer's lifetime.
     */
    private var progressGlitch = System.currentTimeMillis()

    /**
     * Camera frames reported but not yet latched. onFrameAvailable raises it and each draw lowers
     * it by one, both under the lock on this. Two frames arriving before one draw leave 1 after
     * that draw.
     */
    private var isUpdateSfTexture = 0

    private lateinit var stickerProgram: StickerSpriteProgram
    private lateinit var stickerObject: StickerSpriteObject

    /**
     * Current frame of the animated sticker; drawSticker advances it once per call and wraps it to
     * 0.
     */
    private var indexStickerSprite = 0

    private lateinit var stickerTextures: IntArray

    /**
     * Switches the renderer to still mode: no preview setup, no frame latching or recording, the
     * bitmap is drawn, and the capture sticker shader and face mapping are used. The sticker
     * shader follows it only if it is set before onSurfaceCreated.
     */
    var isCapture = false
    private var isRenderFrame = false

    private var imageObject: ImageObject? = null
    private var imageProgram: ImageProgram? = null

    /**
     * Set by detectFaces and cleared after every drawn frame, so isCalculateFace() tells whether
     * faces arrived since the last frame.
     */
    private var isCalculateFace = false

    // Per renderer: a capture renderer has the still's shape, the preview's has the screen's.
    var maxCoordX = 1.0f

    companion object {
        /**
         * Shared by every renderer instance and read only in onSurfaceChanged.
         */
        var fovY: Float = -90f
        const val MAX_COORD_Y = 1.0f
        /**
         * The eye sits at z = -1, looking at the origin with +Y up.
         */
        private var eyeZ: Float = -1.0f
    }

    override fun onDrawFrame(gl: GL10?) {
        // The view matrix is rebuilt every frame, because the static eyeZ is read each time.
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, eyeZ, 0f, 0f, 0f, 0f, 1f, 0f)
        renderCameraData(gl)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        screenWidth = width
        screenHeight = height

        // The projection aspect is width over height, so a 1080 x 2160 surface gives 0.5.
        glViewport(0, 0, screenWidth, screenHeight)
        Matrix.perspectiveM(
            projectionMatrix,
            0,
            fovY,
            screenWidth.toFloat() / screenHeight,
            1f,
            100f
        )
        // The quad is scaled by this on X to span the frustum width at that aspect; 1080 x 2160
        // gives 0.5.
        maxCoordX = screenWidth.toFloat() / screenHeight.toFloat() * 1.0f

        Log.e("PREVIEW_SIZE", "Surface $screenWidth $screenHeight")

        // Only the live preview reconfigures the camera; a capture renderer leaves it untouched.
        if (!isCapture) {
            isLockCamera = true
            cameraView.camera.stopPreview()
            val parameters = cameraView.camera.parameters
            val sizePreviews: List<Camera.Size> = parameters.supportedPreviewSizes
            // Stays at size when no preview size matches the screen aspect ratio
            var p = sizePreviews.size
            if (sizePreviews.size > 0) {
                for (i in sizePreviews.indices) {
                    // Ratios are compared as whole hundredths. Preview sizes are landscape, so
                    // width/height is matched against the surface's height/width. A 1080 x 2160
                    // surface gives 200, which matches 1920 x 960 (200) but not 1920 x 1080 (177).
                    if ((sizePreviews[i].width / sizePreviews[i].height.toFloat() * 100).toInt() == (screenHeight / screenWidth.toFloat() * 100).toInt()) {
                        p = i
                        break
                    }
                }
                Log.e("PREVIEW_SIZE", "Surface 2 $screenWidth $screenHeight")
                // The match is swapped to portrait here and swapped back in setPreviewSize, so the
                // camera gets landscape order. With no match the surface is used swapped: 1080 x
                // 2160 is set as 2160 x 1080.
                val widthPreview =
                    if (p != sizePreviews.size) sizePreviews[p].height else screenWidth
                val heightPreview =
                    if (p != sizePreviews.size) sizePreviews[p].width else screenHeight

                Log.e("PREVIEW_SIZE", "Surface 3 $screenWidth $screenHeight")

                Log.e("PREVIEW_SIZE", "$p $heightPreview $widthPreview")
                parameters.setPreviewSize(heightPreview, widthPreview)
            }
            // Rejected parameters are only logged; the preview restarts either way.
            try {
                cameraView.camera.parameters = parameters
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cameraView.camera.startPreview()

            // Face detection starts after startPreview, since the camera accepts it only while
            // previewing. Devices reporting 0 faces skip it.
            val maxNumFaces = cameraView.camera.parameters.maxNumDetectedFaces
            if (maxNumFaces > 0) {
                Log.e("CAMERA_PARAM", "face supported $maxNumFaces")
                cameraView.camera.startFaceDetection()
            }

            isLockCamera = false
        }

    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // An encoder still running across a surface recreation is picked up as RECORDING_RESUMED,
        // so the next frame rebinds it to the new EGL context instead of starting a new file.
        isRecordingEnabled = videoEncoder.isRecording

        recordingStatus = if (isRecordingEnabled) {
            CameraHelper.Record.RECORDING_RESUMED
        } else {
            CameraHelper.Record.RECORDING_OFF
        }

        // A provisional size, used until onSurfaceChanged supplies the real surface size.
        val displayMetrics = cameraView.context.resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        // Each EGL context gets fresh textures, and the OES texture must exist before the
        // SurfaceTexture wraps it.
        initTextureIds()
        // Programs of the earlier context are gone with it.
        cameraProgram = null
        cameraObject = CameraObject()
        surfaceTexture = SurfaceTexture(textureIds!![0])
        surfaceTexture!!.setOnFrameAvailableListener(this)

        // Built once per context, with the filter and glitch current at this moment.
        imageProgram =
            ImageProgram(cameraView.context, R.raw.image_vertex_shader, resFilter, resGlitch)
        imageObject = ImageObject()

        // The sticker program and object belong to this context too; the object is created with
        // the camera's maximum face count.
        loadSticker()

        if (!isCapture) {
            try {
                // The camera is pointed at the new texture with rotation 0. Any failure is
                // swallowed.
                cameraView.camera.setDisplayOrientation(0)
                cameraView.camera.setPreviewTexture(surfaceTexture)
            } catch (e: Exception) {
            }
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        // Called for each camera frame; capture renderers ignore the frames. The count is raised
        // under the lock, so the render thread's decrement cannot be lost.
        Log.e("FRAME_DRAW", "onFrameAvailable $isUpdateSfTexture capture: $isCapture")
        if (!isCapture) {
            synchronized(this) {
                isUpdateSfTexture++
            }
            cameraView.requestRender()
        }
    }

    /**
     * Caches the program by (filter, glitch, cameraId). Any change releases the old program and
     * compiles a new one, with its own main fragment shader for non-back cameras, so it must run
     * on the GL thread.
     */
    private fun loadCameraData() {
        val key = listOf(resFilter, resGlitch, cameraView.cameraId)
        if (cameraProgram != null && key == cameraProgramKey) {
            return
        }
        cameraProgramKey = key
        cameraProgram?.release()
        cameraProgram = CameraProgram(
            cameraView.context,
            R.raw.camera_vertex_shader,
            resFilter,
            resGlitch,
            if (cameraView.cameraId == CAMERA_FACING_BACK) R.raw.camera_fragment_main else R.raw.camera_fragment_main_front
        )
    }


    /**
     * Draws one frame. In preview it latches at most one camera frame, advances the recording
     * state, draws the filtered camera quad and stickers, and passes the frame to the encoder. In
     * capture it draws the still. Both modes end by clearing isCalculateFace.
     */
    private fun renderCameraData(gl: GL10?) {
        glClear(GL_COLOR_BUFFER_BIT)

        if (!isCapture) {
            synchronized(this) {
                // Only one frame is latched per draw; a backlog drains over later draws, each
                // requested by its own onFrameAvailable.
                if (isUpdateSfTexture != 0) {
                    surfaceTexture!!.updateTexImage()
                    isUpdateSfTexture--
                }
            }


            // Enabled with OFF starts a file and enabled with RESUMED rebinds the encoder; enabled
            // with ON does nothing. Disabled with ON or RESUMED stops; disabled with OFF does
            // nothing.
            if (isRecordingEnabled) {
                when (recordingStatus) {
                    // RECORDING_OFF with recording enabled starts a new file, using this thread's
                    // current context so the encoder can share the camera texture.
                    CameraHelper.Record.RECORDING_OFF -> {
                        Log.e(
                            "VIDEO_SIZE",
                            "${cameraView.camera.parameters.supportedVideoSizes?.get(0)?.height} ${cameraView.camera.parameters.supportedVideoSizes?.get(0)?.width}"
                        )
                        videoEncoder.startRecording(
                            TextureMovieEncoder.EncoderConfig(
                                File(fileName),
                                screenWidth,
                                screenHeight,
                                8000000,
                                EGL14.eglGetCurrentContext()
                            ), resFilter, resGlitch
                        )

                        // A sticker chosen before recording started is pushed here, since the
                        // sticker setter forwards it only while recording.
                        sticker?.let {
                            videoEncoder.updateSticker(it.resSticker)
                        }
                        recordingStatus = CameraHelper.Record.RECORDING_ON
                    }
                    CameraHelper.Record.RECORDING_RESUMED -> {
                        videoEncoder.updateSharedContext(
                            EGL14.eglGetCurrentContext(),
                            resFilter,
                            resGlitch
                        )
                        recordingStatus = CameraHelper.Record.RECORDING_ON
                    }
                }
            } else {
                when (recordingStatus) {
                    // Recording was switched off: stop the encoder once and ask the media scanner
                    // to index the file it wrote.
                    CameraHelper.Record.RECORDING_ON, CameraHelper.Record.RECORDING_RESUMED -> {
                        // stop recording
                        videoEncoder.stopRecording()

                        cameraView.context.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File(fileName))
                            )
                        )

                        recordingStatus = CameraHelper.Record.RECORDING_OFF
                    }
                }
            }

            // Model scale: X by the aspect ratio, negated for non-back cameras to mirror them, and
            // Z to 0, which flattens the quad. With maxCoordX 0.5, X scales by 0.5 for the back
            // camera and by -0.5 otherwise.
            val m2 = FloatArray(16)
            setIdentityM(m2, 0)

            Log.e("SURFACE_GL", "$screenWidth $screenHeight")

            if (cameraView.cameraId == CAMERA_FACING_BACK) {
                scaleM(m2, 0, maxCoordX, 1f, 0f)
            } else {
                scaleM(m2, 0, -maxCoordX, 1f, 0f)
            }
            val m3 = FloatArray(16)
            // m3 = projection * view * model. copyOf is needed because multiplyMM must not write
            // into one of its inputs.
            multiplyMM(m3, 0, viewMatrix, 0, m2, 0)
            multiplyMM(m3, 0, projectionMatrix, 0, m3.copyOf(), 0)

            // The program is rebuilt, and the old one deleted, only when the filter, glitch or camera
            // changes.
            loadCameraData()

            val timeStamp = System.currentTimeMillis()
            Log.e("ONDRAW", "$resFilter ${(timeStamp - progressGlitch) / 1000f}")

            cameraProgram!!.useProgram()
            // The glitch time is the seconds elapsed, so 2500 ms since progressGlitch gives 2.5.
            cameraProgram!!.setUniform(m3, (timeStamp - progressGlitch) / 1000f, textureIds!![0])
            cameraObject!!.bindData(cameraProgram!!)
            cameraObject!!.draw()

            if (isDetectFace && sticker != null) {
                drawSticker()
            }

            // The encoder gets the same time and camera texture, so recorded frames match the
            // screen. frameAvailable is called on every preview frame, recording or not.
            videoEncoder.setProgressTimeVideo((timeStamp - progressGlitch) / 1000f)
            videoEncoder.setTextureId(textureIds!![0])
            videoEncoder.frameAvailable(surfaceTexture!!)
        } else {
            drawImageCapture()

        }


        // Cleared after every draw; detectFaces sets it again.
        isCalculateFace = false


    }

    private fun drawImageCapture() {
        Log.e("CAPTURE_IMAGE", "DRAW ${textureIds!![0]} ${textureImageIds!![0]} $maxCoordX 1.0")
        val m2 = FloatArray(16)
        setIdentityM(m2, 0)
        // Unlike the preview quad, Y is scaled by -1 and X is never mirrored for either camera.
        scaleM(m2, 0, maxCoordX, -1f, 0f)

        val m3 = FloatArray(16)
        multiplyMM(m3, 0, viewMatrix, 0, m2, 0)
        multiplyMM(m3, 0, projectionMatrix, 0, m3.copyOf(), 0)

        imageProgram!!.useProgram()
        imageProgram!!.setUniforms(
            m3,
            Random.nextInt(3000, 10000) / 1000f,
            textureImageIds!![0]
        )
        imageObject!!.bindData(imageProgram!!)
        imageObject!!.draw()

        if (sticker != null) {
            drawSticker()
        }
    }


    /**
     * NEAREST filtering and edge clamping. An external OES texture allows only clamp-to-edge
     * wrapping and no mipmaps.
     */
    private fun initTextureIds() {
        textureIds = IntArray(1)
        glGenTextures(1, textureIds, 0)
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds!![0])

        glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL_TEXTURE_MIN_FILTER,
            GL_NEAREST
        )
        glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL_TEXTURE_MAG_FILTER,
            GL_NEAREST
        )
        glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL_TEXTURE_WRAP_S,
            GL_CLAMP_TO_EDGE
        )
        glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL_TEXTURE_WRAP_T,
            GL_CLAMP_TO_EDGE
        )
    }

    /**
     * Frees only the camera texture; the still texture is freed when loadTextureFromBitmap
     * replaces it.
     */
    private fun deleteTextureIds() {
        glDeleteTextures(1, textureIds, 0)
    }

    private fun loadTextureFromBitmap(bitmap: Bitmap) {
        // The previous still texture is deleted first, so repeated captures do not pile up
        // textures.
        textureImageIds?.let { glDeleteTextures(1, it, 0) }
        textureImageIds = IntArray(1)
        glGenTextures(1, textureImageIds, 0)

        // Id 0 means generation failed; the bitmap is then not uploaded and the id stays 0.
        if (textureImageIds!![0] == 0) {
            return
        }

        // Set filtering; a still's size is seldom a power of two, so ES 2.0 allows it no mipmaps
        // and no repeat.
        glBindTexture(GL_TEXTURE_2D, textureImageIds!![0])
        glTexParameteri(
            GL_TEXTURE_2D,
            GL_TEXTURE_MIN_FILTER,
            GL_LINEAR
        )
        glTexParameteri(
            GL_TEXTURE_2D,
            GL_TEXTURE_MAG_FILTER,
            GL_LINEAR
        )
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

        // Unbinding keeps later texture calls elsewhere from changing this texture.
        GLES20.glBindTexture(GL_TEXTURE_2D, 0)

        Log.e("CAPTURE_IMAGE", "${textureImageIds!![0]}")


    }


    private fun loadSticker() {
        stickerProgram = StickerSpriteProgram(
            cameraView.context,
            R.raw.sticker_sprite_vertex_shader,
            if (!isCapture) R.raw.sticker_sprite_fragment_shader else R.raw.sticker_sprite_capture_fragment_shader
        )
        val parameters = cameraView.camera.parameters
        val maxNumFaces = parameters.maxNumDetectedFaces
        stickerObject = StickerSpriteObject(maxNumFaces)
    }

    /**
     * The identity model uses the positions given to addSprite unchanged in view space. Alpha
     * blending lets transparent sticker pixels show the camera beneath, and it is switched off
     * after the sprites so the next camera quad draws opaque.
     */
    private fun drawSticker() {
        val modelMatrix = FloatArray(16)
        Matrix.setIdentityM(modelMatrix, 0)

        val mvpMatrix = FloatArray(16)

        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix.copyOf(), 0)

        glEnable(GLES20.GL_BLEND)
        glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        stickerProgram.useProgram()
        stickerProgram.setUniforms(mvpMatrix, stickerTextures[indexStickerSprite])
        stickerObject.bindData(stickerProgram)
        stickerObject.draw()

        glDisable(GLES20.GL_BLEND)

        // Advances the animation by one frame per draw: with 3 frames the index runs 0, 1, 2, 0.
        indexStickerSprite++
        if (indexStickerSprite > stickerTextures.size - 1) {
            indexStickerSprite = 0
        }

    }


    /**
     * Needs the GL context current and onSurfaceCreated to have run, since surfaceTexture is
     * asserted non-null.
     */
    fun close() {
        isUpdateSfTexture = 0
        surfaceTexture!!.release()
        deleteTextureIds()
    }

    /**
     * Only stores the request; the encoder starts or stops in the next renderCameraData. fileName
     * changes only when starting, so stopping reports the same file.
     */
    fun changeRecordingState(isRecording: Boolean, fileName: String) {
        if (isRecording) {
            this.fileName = fileName
        }
        isRecordingEnabled = isRecording
    }

    fun isCalculateFace(): Boolean {
        return isCalculateFace
    }

    fun setCalculateFace(calculateFace: Boolean) {
        isCalculateFace = calculateFace
    }

    fun detectFaces(listRectFace: ArrayList<Rect>) {
        Log.e("DETECT_DRAW", listRectFace.size.toString())
        // Old sprites are cleared only when at least one face arrived. An empty list leaves the
        // previous stickers in place, and they keep drawing because isDetectFace is still set.
        if (listRectFace.size != 0) {
            stickerObject.clearSticker(listRectFace.size)
            if (isRecordingEnabled) {
                videoEncoder.clearSticker(listRectFace.size)
            }
        }


        isCalculateFace = true

        // With no sticker chosen, sticker!! throws on the first face; the catch logs it, the loop
        // ends and no sprite is added.
        try {
            val result = ArrayList<Rect>()

            for (face in listRectFace) {
                // Face centres come in sensor orientation, so X is taken from centerY and Y from
                // centerX; X is scaled into the 0..maxCoordX range.
                var delta = Point(
                    -1f * sticker!!.scaleX * (face.centerY() * maxCoordX / screenWidth + (if (cameraView.cameraId == CAMERA_FACING_BACK) 1f else 1f) * sticker!!.deltaX),
                    1f * sticker!!.scaleY * (face.centerX() / screenHeight.toFloat() * 1.0f - (if (cameraView.cameraId == CAMERA_FACING_BACK) 1f else -1f) * sticker!!.deltaY) * (if (cameraView.cameraId == CAMERA_FACING_BACK) 1f else -1f),
                    0f
                )
                // In capture the Y sign is the other way round: negative for the back camera,
                // positive otherwise.
                if (isCapture) {
                    delta = Point(
                        -1f * sticker!!.scaleX * (face.centerY() * maxCoordX / screenWidth + sticker!!.deltaX),
                        1f * sticker!!.scaleY * (face.centerX() / screenHeight.toFloat() * 1.0f - (if (cameraView.cameraId == CAMERA_FACING_BACK) 1f else -1f) * sticker!!.deltaY) * (if (cameraView.cameraId == CAMERA_FACING_BACK) -1f else 1f),
                        0f
                    )
                }

                // The sprite width starts as the face rectangle's width, then is scaled by screen
                // class below.
                var width = abs(face.right - face.left).toFloat()

                Log.e("FACE_POS", "dm $width ")
                if ((cameraView.context.resources.getBoolean(R.bool.is_tablet)
                            || cameraView.context.resources.getBoolean(R.bool.is_low_screen))
                    && screenWidth < 1080 && !isCapture
                ) {
                    // pre compares screen width to face width. For example, 720 / 400 = 1.8 falls
                    // between 1.5 and 2, so the factor is 0.8 and the width becomes 320.
                    val pre = screenWidth / width
                    Log.e("FACE_POS", "Pre $pre $width $screenWidth")
                    width *= if (pre > 1.5) (if (pre < 2) pre - 1f else pre - 1.2f) else if (pre < 1) pre else 2 - pre
                } else if (screenWidth >= 1440) {
                    // Every case except a capture on a tablet or low screen scales by 1.5.
                    width *=
                        if (isCapture && (cameraView.context.resources.getBoolean(R.bool.is_tablet) ||
                                    cameraView.context.resources.getBoolean(R.bool.is_low_screen))
                        ) 1f else if (isCapture && cameraView.cameraId == CAMERA_FACING_BACK) 1.5f else 1.5f
                    Log.e("FACE_CAPTURE", "1 Post $width $screenWidth")
                } else if (screenWidth >= 1080 && screenHeight.toFloat() / screenWidth >= 1.77777778f) {
                    width *=
                        if (isCapture && (cameraView.context.resources.getBoolean(R.bool.is_tablet) ||
                                    cameraView.context.resources.getBoolean(R.bool.is_low_screen))
                        ) 1f else if (isCapture && cameraView.cameraId == CAMERA_FACING_BACK) 1.5f else 1.5f

                    Log.e("FACE_CAPTURE", "2 Post $width $screenWidth")
                } else if (screenWidth >= 1080 && isCapture) {
                    width *= 1.5f
                }
                Log.e(
                    "FACE_POS",
                    "Post $width $screenWidth"
                )

                // The encoder gets the same position and width, so recorded stickers follow the
                // face.
                if (isRecordingEnabled) {
                    videoEncoder.updateStickerPosition(StickerPosition(delta, width))
                }

                stickerObject.addSprite(delta, width)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Set even when the list was empty or processing threw, so preview stickers start drawing
        // after the first call.
        isDetectFace = true
    }


}
