/*
 * Records frames of a shared camera texture into an H.264 MP4 on a looper thread of its own. The
 * public methods do only the frame's matrix math on the caller's thread; everything else is posted
 * as a message that EncoderHandler runs in order on the encoder thread. Only that thread touches
 * the codec, the muxer, the EGL context and the programs. startRecording must come first: it
 * starts the thread, waits for its handler, then queues the message that builds the codec, the
 * muxer, a recordable context and the drawing programs. stopRecording queues the final drain, the
 * release and the quit, after which the flags reset for the next recording.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.capture.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGLContext
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.EglCore
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.FullFrameRect
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.Point2dProgram
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.Texture2dProgram
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.WindowSurface
import com.tormevia.glitcheffect.glitchcamera.gl.entities.StickerPosition
import com.tormevia.glitcheffect.glitchcamera.utils.generate.StickerGenerate
import java.io.File

/**
 * Records the camera texture to an MP4 file (H.264) on a thread of its own, drawn with the same
 * filter, glitch and sticker as the preview. The encoder's EGL context shares the preview's, so it
 * can sample the camera texture. Every public method may be called from the preview's GL thread.
 */
class TextureMovieEncoder(private val context: Context) : Runnable {

    /**
     * eglContext is the preview's context, which the encoder's context shares. bitRate is in bits
     * per second, as MediaFormat.KEY_BIT_RATE expects.
     */
    class EncoderConfig(
        val outputFile: File,
        val width: Int,
        val height: Int,
        val bitRate: Int,
        val eglContext: EGLContext
    )

    /**
     * Guards handler, ready and running. startRecording also waits on it until run has made the
     * handler.
     */
    private val lock = Object()
    private var handler: EncoderHandler? = null
    /**
     * True only while the encoder looper runs with a handler; send drops every message while it is
     * false.
     */
    private var ready = false
    /**
     * True from startRecording until the looper exits, so a second start is refused while a thread
     * still lives.
     */
    private var running = false

    // Owned by the encoder thread.
    private var eglCore: EglCore? = null
    /**
     * EGL surface over the codec's input Surface; each swap hands one frame to the encoder. It is
     * null before start and after stop, and frames are then ignored.
     */
    private var inputWindowSurface: WindowSurface? = null
    private var fullScreen: FullFrameRect? = null
    private var codec: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    /**
     * Stays -1 until the encoder reports its output format and drainEncoder adds the track.
     */
    private var trackIndex = -1
    /**
     * Gates writeSampleData and muxer.stop, both of which need a started muxer.
     */
    private var muxerStarted = false
    private val bufferInfo = MediaCodec.BufferInfo()
    private var width = 0
    private var height = 0
    /**
     * Camera texture name in the shared context, sampled by every drawFrame; it must be set before
     * frames are useful.
     */
    private var textureId = 0
    private var progressTimeVideo = 0f
    private var resFilter = 0
    private var resGlitch = 0
    /**
     * Reset to NO_STICKER on each start, so a new recording begins without a sticker until
     * MSG_UPDATE_STICKER arrives.
     */
    private var stickerPath = NO_STICKER

    val isRecording: Boolean
        get() = synchronized(lock) { running }

    /**
     * Starts the encoder thread and asks it to begin writing config.outputFile.
     */
    fun startRecording(config: EncoderConfig, resFilter: Int, resGlitch: Int) {
        synchronized(lock) {
            if (running) {
                Log.w(TAG, "encoder thread already running")
                return
            }
            // running is set before the thread starts. wait releases the lock so run can take it,
            // set ready and notify; the loop also covers spurious wakeups.
            running = true
            Thread(this, "TextureMovieEncoder").start()
            while (!ready) {
                lock.wait()
            }
        }
        // Sent outside the block because send takes the lock itself. The config travels in obj,
        // the filter and glitch in arg1 and arg2.
        send(MSG_START_RECORDING, config, resFilter, resGlitch)
    }

    /**
     * Drains the encoder, closes the file and ends the thread.
     */
    fun stopRecording() {
        // Both messages run in order on the one looper, so the final drain and release finish
        // before the thread quits. If no thread is ready, both are dropped.
        send(MSG_STOP_RECORDING)
        send(MSG_QUIT)
    }

    /**
     * The preview's EGL context changed (its surface was recreated): share the new one.
     */
    fun updateSharedContext(sharedContext: EGLContext, resFilter: Int, resGlitch: Int) {
        send(MSG_UPDATE_SHARED_CONTEXT, sharedContext, resFilter, resGlitch)
    }

    /**
     * A new camera frame is in the texture: draw it into the video. Called right after
     * updateTexImage, so the frame's transform and time are read here.
     */
    fun frameAvailable(surfaceTexture: SurfaceTexture) {
        // Read here, on the thread that called updateTexImage, because that call sets the
        // transform and timestamp. Fresh arrays are made for each frame since the message carries
        // them to the other thread.
        val transform = FloatArray(16)
        surfaceTexture.getTransformMatrix(transform)
        val texMatrix = FloatArray(16)
        // texMatrix = transform × PORTRAIT_ROTATION, so the rotation acts first: a coordinate (s,
        // t) becomes (1 − t, s). For example (0, 0) becomes (1, 0), and (1, 0) becomes (1, 1).
        Matrix.multiplyMM(texMatrix, 0, transform, 0, PORTRAIT_ROTATION, 0)
        send(MSG_FRAME_AVAILABLE, Pair(texMatrix, surfaceTexture.timestamp))
    }

    fun setTextureId(id: Int) {
        send(MSG_SET_TEXTURE_ID, id)
    }

    fun setProgressTimeVideo(progress: Float) {
        send(MSG_SET_PROGRESS, progress)
    }

    /**
     * The filter and glitch updates each replace one part; the handler keeps the other at its last
     * value.
     */
    fun updateFilter(resFilter: Int) {
        send(MSG_UPDATE_FILTER, resFilter)
    }

    fun updateGlitch(resGlitch: Int) {
        send(MSG_UPDATE_GLITCH, resGlitch)
    }

    fun updateSticker(stickerPath: String) {
        send(MSG_UPDATE_STICKER, stickerPath)
    }

    fun updateStickerPosition(stickerPosition: StickerPosition) {
        send(MSG_STICKER_POSITION, stickerPosition)
    }

    fun clearSticker(stickerCount: Int) {
        send(MSG_CLEAR_STICKER, stickerCount)
    }

    /**
     * Messages sent while no recording runs are dropped.
     */
    private fun send(what: Int, obj: Any? = null, arg1: Int = 0, arg2: Int = 0) {
        // The check and the post happen under the same lock, so run cannot null the handler
        // between them.
        synchronized(lock) {
            if (!ready) {
                return
            }
            handler!!.sendMessage(handler!!.obtainMessage(what, arg1, arg2, obj))
        }
    }

    override fun run() {
        // Gives this thread a Looper before the handler is bound to it.
        Looper.prepare()
        synchronized(lock) {
            handler = EncoderHandler(Looper.myLooper()!!)
            ready = true
            lock.notifyAll()
        }
        // Blocks here, handling messages, until MSG_QUIT quits the looper.
        Looper.loop()
        // Clearing all three lets a later startRecording start a fresh thread.
        synchronized(lock) {
            ready = false
            running = false
            handler = null
        }
    }

    private inner class EncoderHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_START_RECORDING -> handleStartRecording(msg.obj as EncoderConfig, msg.arg1, msg.arg2)
                MSG_STOP_RECORDING -> handleStopRecording()
                MSG_FRAME_AVAILABLE -> {
                    @Suppress("UNCHECKED_CAST")
                    val frame = msg.obj as Pair<FloatArray, Long>
                    handleFrameAvailable(frame.first, frame.second)
                }
                // obj holds the boxed Int or Float that setTextureId and setProgressTimeVideo
                // passed.
                MSG_SET_TEXTURE_ID -> textureId = msg.obj as Int
                MSG_SET_PROGRESS -> progressTimeVideo = msg.obj as Float
                MSG_UPDATE_SHARED_CONTEXT -> handleUpdateSharedContext(msg.obj as EGLContext, msg.arg1, msg.arg2)
                // A filter change keeps the current glitch; MSG_UPDATE_GLITCH below keeps the
                // current filter.
                MSG_UPDATE_FILTER -> changeProgram(msg.obj as Int, resGlitch)
                MSG_UPDATE_GLITCH -> changeProgram(resFilter, msg.obj as Int)
                MSG_UPDATE_STICKER -> {
                    stickerPath = msg.obj as String
                    // The new sticker program is built on this thread's current context, the one
                    // fullScreen draws with.
                    fullScreen?.changeSticker(Point2dProgram(context, stickerPath))
                }
                MSG_STICKER_POSITION -> fullScreen?.changeStickerPosition(msg.obj as StickerPosition)
                MSG_CLEAR_STICKER -> fullScreen?.clearSticker(msg.obj as Int)
                // Ends Looper.loop in run, which then resets the flags.
                MSG_QUIT -> Looper.myLooper()!!.quit()
            }
        }
    }

    private fun handleStartRecording(config: EncoderConfig, resFilter: Int, resGlitch: Int) {
        Log.d(TAG, "start recording ${config.outputFile} ${config.width}x${config.height}")
        // The requested size is stored as given; the format rounds each side down to even, so 1081
        // becomes 1080 while 1080 stays.
        width = config.width
        height = config.height
        // H.264 wants even sizes.
        val format = MediaFormat.createVideoFormat(MIME_TYPE, width and 1.inv(), height and 1.inv())
        // Frames enter through a Surface drawn by EGL, not through input byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        // At most one second between key frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL)
        codec = MediaCodec.createEncoderByType(MIME_TYPE).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }
        // MediaCodec only allows the input Surface between configure and start. The muxer is made
        // next but started only once drainEncoder sees the output format.
        val inputSurface = codec!!.createInputSurface()
        codec!!.start()
        muxer = MediaMuxer(config.outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        trackIndex = -1
        muxerStarted = false

        // A recordable context that shares the preview's context, so textureId can be sampled
        // here.
        eglCore = EglCore(config.eglContext, EglCore.FLAG_RECORDABLE)
        inputWindowSurface = WindowSurface(eglCore!!, inputSurface, true)
        // Must be current before createFullScreen, since the programs are compiled on the current
        // context.
        inputWindowSurface!!.makeCurrent()
        stickerPath = NO_STICKER
        createFullScreen(resFilter, resGlitch)
    }

    private fun handleFrameAvailable(texMatrix: FloatArray, timestampNanos: Long) {
        // Without a recording surface the frame is dropped.
        val surface = inputWindowSurface ?: return
        // Pending output is moved out without waiting before the next frame is fed, so the
        // encoder's output does not back up.
        drainEncoder(false)
        fullScreen!!.drawFrame(textureId, progressTimeVideo, texMatrix)
        // The SurfaceTexture's nanosecond timestamp becomes this frame's presentation time in the
        // video.
        surface.setPresentationTime(timestampNanos)
        surface.swapBuffers()
    }

    private fun handleStopRecording() {
        Log.d(TAG, "stop recording")
        // With Surface input, end of stream is signalled on the codec; the drain then waits for
        // the buffer that carries the end flag.
        if (codec != null) {
            codec!!.signalEndOfInputStream()
            drainEncoder(true)
        }
        releaseEncoder()
    }

    private fun handleUpdateSharedContext(sharedContext: EGLContext, resFilter: Int, resGlitch: Int) {
        // The EGL surface is rebuilt on the new context; the encoder and the file carry on.
        inputWindowSurface!!.releaseEglSurface()
        fullScreen!!.release(false)
        eglCore!!.release()
        eglCore = EglCore(sharedContext, EglCore.FLAG_RECORDABLE)
        inputWindowSurface!!.recreate(eglCore!!)
        inputWindowSurface!!.makeCurrent()
        createFullScreen(resFilter, resGlitch)
    }

    /**
     * The programs that draw each frame, made on the current EGL context.
     */
    private fun createFullScreen(resFilter: Int, resGlitch: Int) {
        // Stored so a later filter or glitch update can rebuild with the other part unchanged.
        this.resFilter = resFilter
        this.resGlitch = resGlitch
        fullScreen = FullFrameRect(Texture2dProgram(context, resFilter, resGlitch), Point2dProgram(context, stickerPath))
    }

    private fun changeProgram(resFilter: Int, resGlitch: Int) {
        this.resFilter = resFilter
        this.resGlitch = resGlitch
        fullScreen?.changeProgram(Texture2dProgram(context, resFilter, resGlitch))
    }

    /**
     * Moves what the encoder has produced into the muxer. At the end of the stream it waits for the
     * encoder's last buffer.
     */
    private fun drainEncoder(endOfStream: Boolean) {
        val encoder = codec!!
        while (true) {
            // Waits up to TIMEOUT_USEC for each output buffer.
            val index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // With nothing ready, a mid-recording drain stops; at end of stream it keeps
                // polling until the end flag arrives. Other negative codes fall through and loop
                // again.
                if (!endOfStream) {
                    return
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes once, before the first encoded data: the track can only be added, and the
                // muxer started, once the format is known.
                trackIndex = muxer!!.addTrack(encoder.outputFormat)
                muxer!!.start()
                muxerStarted = true
            } else if (index >= 0) {
                val data = encoder.getOutputBuffer(index)!!
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    // The codec config went to the muxer with the format.
                    bufferInfo.size = 0
                }
                // Data that arrives before the muxer has started is dropped rather than written.
                if (bufferInfo.size != 0 && muxerStarted) {
                    // Narrows the buffer to this sample's bytes.
                    data.position(bufferInfo.offset)
                    data.limit(bufferInfo.offset + bufferInfo.size)
                    muxer!!.writeSampleData(trackIndex, data, bufferInfo)
                }
                // Every index taken is given back to the codec, whether or not its data was
                // written.
                encoder.releaseOutputBuffer(index, false)
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    return
                }
            }
        }
    }

    /**
     * The codec goes first, then the muxer; the EGL surface and programs are released before the
     * context, as EglCore.release requires.
     */
    private fun releaseEncoder() {
        codec?.stop()
        codec?.release()
        codec = null
        // Stopping a muxer that never started throws, so stop depends on muxerStarted.
        if (muxerStarted) {
            muxer?.stop()
        }
        muxer?.release()
        muxer = null
        inputWindowSurface?.release()
        inputWindowSurface = null
        fullScreen?.release(false)
        fullScreen = null
        eglCore?.release()
        eglCore = null
    }

    companion object {
        private const val TAG = "TextureMovieEncoder"
        private const val MIME_TYPE = "video/avc"
        private const val FRAME_RATE = 30
        private const val I_FRAME_INTERVAL = 1
        /**
         * 10000 µs, which is 10 ms for each dequeue.
         */
        private const val TIMEOUT_USEC = 10000L
        private val NO_STICKER = StickerGenerate.getStickerModel(0, false, false).resSticker

        /**
         * Message codes for EncoderHandler; each must be distinct.
         */
        private const val MSG_START_RECORDING = 0
        private const val MSG_STOP_RECORDING = 1
        private const val MSG_FRAME_AVAILABLE = 2
        private const val MSG_SET_TEXTURE_ID = 3
        private const val MSG_SET_PROGRESS = 4
        private const val MSG_UPDATE_SHARED_CONTEXT = 5
        private const val MSG_UPDATE_FILTER = 6
        private const val MSG_UPDATE_GLITCH = 7
        private const val MSG_UPDATE_STICKER = 8
        private const val MSG_STICKER_POSITION = 9
        private const val MSG_CLEAR_STICKER = 10
        private const val MSG_QUIT = 11

        /**
         * Turns the landscape sensor frame a quarter clockwise into the portrait video, before the
         * frame's own transform (its vertical flip, and the mirror of a front camera) is applied:
         * the same picture as camera_fragment_main(_front) draws for the preview. Column major.
         */
        private val PORTRAIT_ROTATION = floatArrayOf(
            0f, 1f, 0f, 0f,
            -1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f,
            1f, 0f, 0f, 1f
        )
    }
}
