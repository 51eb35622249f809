/*
 * Runs the camera screen. It opens the legacy Camera for the chosen facing, finds which of four
 * aspect ratios the preview and picture sizes support, and lays out the preview container, top
 * control bar and capture bar with ConstraintSet to match the saved ratio. Click handlers cycle
 * flash, timer, ratio, zoom, facing and photo/video mode, saving each choice in AppPreferences and
 * writing it into the Camera parameters. Filter, glitch and sticker lists pass their selection to
 * CameraView, and face detection results go to CameraView for sticker placement. setUpCamera must
 * run before any handler that reads camera, listPreviewSize or listImageSize; onResume reopens the
 * camera each time, and onPause stops timers and recording and saves the last media path.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.dialogs.RateDialog
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.screens.gallery.GalleryActivity
import com.tormevia.glitcheffect.glitchcamera.utils.AppPreferences
import com.tormevia.glitcheffect.glitchcamera.utils.Constants
import com.tormevia.glitcheffect.glitchcamera.utils.PermissionUtil
import com.tormevia.glitcheffect.glitchcamera.utils.generate.StickerGenerate
import com.tormevia.glitcheffect.glitchcamera.utils.helper.CameraHelper.TimerSet
import com.znitenda.A
import com.znitenda.ZAndroidSDK
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

class MainActivity : AppCompatActivity() {

    companion object {
        const val TAG = "MainActivity"
    }


    /**
     * True while the shutter takes stills. False in video mode, where the preview is held at 9:16
     * and the shutter toggles recording. Only handleVideo and handlePhoto flip it.
     */
    internal var isPhotoMode = true
    /**
     * Opened by setUpCamera for cameraId. Most handlers dereference it with !!, so they require
     * setUpCamera to have run since the last resume.
     */
    internal var camera: Camera? = null
    /**
     * Null until the first onResume that finds every permission granted. After that, onResume
     * keeps the same view and only gives it the newly opened camera and facing.
     */
    internal var cameraView: CameraView? = null
    internal var filterAdapter: FilterAdapter? = null
    internal var glitchAdapter: GlitchAdapter? = null
    internal var stickerAdapter: StickerAdapter? = null
    /**
     * Checked and requested as one group. A result of 0 from PermissionUtil.checkPermission is
     * what this class treats as all granted, and setUpUI and onRequestPermissionsResult re-request
     * the same array.
     */
    private val listPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    )
    /**
     * Picture size chosen for each ratio key. A key stays absent when that ratio has no preview
     * size, or when no picture size of that ratio is under 3000 px wide. It is cleared and
     * refilled on every setUpCamera.
     */
    private val listImageSize = hashMapOf<String, Camera.Size?>()
    /**
     * Whether the open camera offers a preview size of each ratio key. setUpCamera resets all four
     * keys to false before scanning, so once it has run the !! reads in handleRatioCamera never
     * meet a missing key.
     */
    private val listPreviewSize = hashMapOf<String, Boolean?>()
    /**
     * Zoom ratios reported by the camera in hundredths, so 100 is 1.0x, indexed by zoom level;
     * both handleZoom and onZoom index into it.
     */
    private var zoomRatios: List<Int>? = null
    /**
     * Level that the zoom toggle jumps to. setUpCamera overwrites it only when some ratio falls in
     * the 2.x range, so otherwise it keeps its previous value, which starts at 0.
     */
    private var zoomScale2x = 0
    /**
     * Facing read by setUpCamera and getAngleDisplayCamera; it starts on the back camera.
     */
    internal var cameraId = Camera.CameraInfo.CAMERA_FACING_BACK
    /**
     * Real display size in pixels, status and navigation bar areas included. It is set once in
     * onCreate and drives every height and bar calculation below.
     */
    internal var screenWidth: Int = 0
    internal var screenHeight: Int = 0
    /**
     * Set when a capture starts, whether immediately or through the countdown. In this class it is
     * cleared only when a countdown is cancelled. While it is true, the shutter, ratio and timer
     * controls do nothing.
     */
    internal var isCaptureImage: Boolean = false
    /**
     * Degrees from getAngleDisplayCamera for the current display rotation and facing.
     */
    internal var angleOrientation = 0

    private var listSticker: List<String>? = null
    /**
     * Last self-timer, kept so that onPause and the switch to video can cancel a shot that is
     * still pending.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set when onResume reuses an existing CameraView. The next face detection callback that finds
     * faces then re-applies the selected sticker instead of tracking, and clears it.
     */
    private var isResume = false
    /**
     * Set when a camera switch starts. It blocks another switch and blocks video recording from
     * the shutter; this class sets it but never clears it.
     */
    internal var isWaitChangeCam = false
    /**
     * Set at the start of every handleRecordVideo call. While it is true, the shutter in video
     * mode is ignored; this class never clears it.
     */
    internal var isWaitRecord = false
    //RECORD
    var handler = Handler()
    /**
     * Elapsed milliseconds of the running recording. It grows by 500 on each timer tick and
     * returns to 0 when recording stops.
     */
    var timeRecorded: Long = 0
    /**
     * Turns timeRecorded into the minutes:seconds text of the recording label.
     */
    var sdf = SimpleDateFormat("mm:ss")
    /**
     * Path of the newest saved file, loaded into the thumbnail. It is read from AppPreferences on
     * resume, set when a recording starts, and written back or rolled back on pause.
     */
    var lastPath = ""

    /**
     * Order matters here. Screen size and display angle must exist before setUpUI posts the layout
     * sizing, and setContentView must run before any view is touched. The camera is not opened
     * here; onResume opens it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setUpUI and the layout methods read flash, timer and ratio preferences, so
        // AppPreferences is initialised before anything else.
        AppPreferences.init(this)
        setFullScreen()
        setContentView(R.layout.activity_main)
        getScreenSize()
        getAngleDisplayCamera()
        setUpUI()
        setUpFilterList()
        setUpEffectList()
        setUpListSticker()
        setOnClickView()
        ZAndroidSDK.init(this)

    }

    /**
     * Takes one of two paths. An existing CameraView gets a freshly opened camera. Otherwise a
     * CameraView is built only when every permission is already granted, so while permissions are
     * still missing no preview is created on this resume.
     */
    override fun onResume() {
        super.onResume()
        if (cameraView != null) {
            // setUpCamera assigns camera, so it has to run before the camera is handed to
            // CameraView below.
            setUpCamera()
            cameraView!!.camera = camera!!
            cameraView!!.cameraId = cameraId
            cameraView!!.onResume()
            // setUpCamera ends with calculateCameraView for the saved photo ratio, so video mode
            // puts its 9:16 bar layout back afterwards.
            if (!isPhotoMode) {
                calculateCameraView169()
            }
            isResume = true
        } else {
            // A result of 0 means every entry of listPermission is granted; any other value skips
            // camera setup on this resume.
            if (PermissionUtil.checkPermission(this, listPermission) == 0) {
                setUpCamera()
                cameraView = CameraView(this, camera!!, cameraId)
                layout_camera.addView(
                    cameraView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Lets CameraView report zoom changes back so the zoom label can follow.
                cameraView!!.cameraViewCallBack = cameraViewCallBack

            }
            if (!isPhotoMode) {
                calculateCameraView169()
            }
        }

        setUpThumbGallery()

    }

    /**
     * Uses the GlitchCamera folder in external storage. If the folder holds at least one file
     * accepted by ThumbFileFilter, the thumbnail loads lastPath through Glide. Otherwise it shows
     * the placeholder, and a missing folder is created.
     */
    private fun setUpThumbGallery() {
        lastPath = AppPreferences.lastPath
        val root = Environment.getExternalStorageDirectory().absolutePath
        val myDir = File(root, "GlitchCamera")
        if (myDir.exists()) {
            // listFiles returns null on an I/O error; the == true test treats that the same as an
            // empty folder.
            val listTemp = myDir.listFiles(ThumbFileFilter)
            if (listTemp?.isNotEmpty() == true) {
                // If lastPath no longer loads, for example because the file was deleted, Glide's
                // error drawable shows the placeholder.
                Glide.with(this)
                    .load(lastPath)
                    .error(R.drawable.background_thumb)
                    .into(img_thumb)
            } else {
                img_thumb.setImageResource(R.drawable.background_thumb)
            }
        } else {
            img_thumb.setImageResource(R.drawable.background_thumb)
            myDir.mkdirs()
        }
    }

    /**
     * Cancels a pending self-timer, stops an active recording and discards its file, persists
     * lastPath, and then stops face detection and pauses CameraView, all before the activity's own
     * onPause.
     */
    override fun onPause() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            tv_timer_count_down.visibility = View.GONE
            isCaptureImage = false
        }
        if (cameraView != null) {
            if (cameraView!!.isRecording()) {
                // handleRecordVideo is the same toggle the shutter uses in video mode, and here it
                // is called while a recording runs. The file it was writing to, held in lastPath,
                // is then deleted, and lastPath rolls back to the stored value so the thumbnail
                // does not point at a removed video.
                handleRecordVideo()
                val file = File(lastPath)
                if (file.exists()) {
                    file.delete()
                }
                lastPath = AppPreferences.lastPath
            } else {
                AppPreferences.lastPath = lastPath
            }
        } else {
            AppPreferences.lastPath = lastPath
        }
        if (cameraView != null) {
            // Face detection is stopped on the camera still held by this activity before
            // CameraView itself is paused.
            camera!!.stopFaceDetection()
            cameraView!!.onPause()
        }
        super.onPause()
    }


    /**
     * Random.nextInt() % 3 is 0 for about a third of all ints, negative ones included. In those
     * cases back shows RateDialog first and leaves only when it is dismissed.
     */
    override fun onBackPressed() {
        if (Random.nextInt() % 3 == 0) {
            val dialog = RateDialog(this)
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    // super@MainActivity calls AppCompatActivity's back handling directly,
                    // bypassing this override, so dismissing the dialog cannot roll for a second
                    // dialog.
                    super@MainActivity.onBackPressed()
                }
            })
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Any permission that is still missing triggers the request again, so the prompt keeps
            // returning until all four are granted, unless the user chose not to be asked again.
            Constants.Code.CODE_REQUEST_PERMISSION -> {
                if (PermissionUtil.checkPermission(this, listPermission) != 0) {
                    // The check runs on listPermission rather than on the arrays passed in.
                    // requestPermissions and shouldShowRequestPermissionRationale exist only from
                    // API 23, so older devices never re-prompt.
                    if (Build.VERSION.SDK_INT >= 23 && listPermission.any { shouldShowRequestPermissionRationale(it) })
                        requestPermissions(listPermission, Constants.Code.CODE_REQUEST_PERMISSION)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode and hands the decor view and a
     * flag value to SystemUiVisibilityListener on every visibility change. The keep-screen-on flag
     * is set on all API levels, outside the version check.
     */
    private fun setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.setOnSystemUiVisibilityChangeListener(
                SystemUiVisibilityListener(window.decorView, 5894)
            )
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Requests missing permissions and restores the flash and timer icons from preferences. It
     * marks the photo tab as active and defers the preview sizing until layout_camera has been
     * measured.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpUI() {
        if (PermissionUtil.checkPermission(this, listPermission) != 0) {
            if (Build.VERSION.SDK_INT >= 23)
                requestPermissions(listPermission, Constants.Code.CODE_REQUEST_PERMISSION)
        }
        // Flash states 0 and 1 mean off and on, and any other value means auto, the same coding
        // that handleFlash cycles through.
        img_flash.setImageResource(
            when (AppPreferences.flashState) {
                0 -> R.drawable.ic_flash_off
                1 -> R.drawable.ic_flash_on
                else -> R.drawable.ic_flash_auto
            }
        )
        // Any timer value other than the four named ones shows the 15 s icon.
        img_timer.setImageResource(
            when (AppPreferences.timerCapture) {
                TimerSet.TIMER_OFF -> R.drawable.ic_timer_off
                TimerSet.TIMER_3S -> R.drawable.ic_timer_03
                TimerSet.TIMER_5S -> R.drawable.ic_timer_05
                TimerSet.TIMER_10S -> R.drawable.ic_timer_10
                else -> R.drawable.ic_timer_15
            }
        )
        // post delays the sizing until after the first layout pass. Called directly in onCreate,
        // layout_camera.width would still be 0, and every height derived from it would be 0.
        layout_camera.post(Runnable {
            Log.e("CAMERA_SIZE", "${layout_camera.width} ${layout_camera.height}")
            calculateCameraViewSize()
        })
        // Photo tab in colorRed and video tab grey; handleVideo and handlePhoto swap the same
        // pair.
        tv_photo.setTextColor(resources.getColor(R.color.colorRed))
        tv_video.setTextColor(Color.parseColor("#dfdfdf"))
    }

    /**
     * Horizontal filter strip. The adapter and its listener are created only when absent, so a
     * repeat call reuses the same instance.
     */
    private fun setUpFilterList() {
        rv_filter.setHasFixedSize(true)
        rv_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        if (filterAdapter == null) {
            filterAdapter = FilterAdapter(this)
            filterAdapter!!.setListener(filterAdapterListener)
        }
        rv_filter.adapter = filterAdapter
    }

    private fun setUpEffectList() {
        rv_effect.setHasFixedSize(true)
        rv_effect.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        if (glitchAdapter == null) {
            glitchAdapter = GlitchAdapter(this)
            glitchAdapter!!.setListener(glitchAdapterListener)
        }
        rv_effect.adapter = glitchAdapter
    }

    /**
     * Unlike the other strips, this builds a new StickerAdapter from StickerGenerate's thumbnail
     * list on every call. It also clears the sticker on an existing CameraView; during onCreate
     * cameraView is still null, so nothing is cleared there.
     */
    private fun setUpListSticker() {
        rv_sticker.setHasFixedSize(true)
        rv_sticker.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        listSticker = StickerGenerate.getListThumbSticker(this)
        stickerAdapter = StickerAdapter(this, listSticker!!)
        stickerAdapter!!.listener = stickerAdapterListener
        rv_sticker.adapter = stickerAdapter
        if (cameraView != null) {
            cameraView!!.changeSticker(null)
        }
    }

    /**
     * Rebuilds the bar constraints for the saved ratio and sets layout_camera's height from its
     * measured width. A ratio string outside the four keys changes neither, but the layout is
     * still requested.
     */
    private fun calculateCameraViewSize() {
        when (AppPreferences.ratioImage) {
            "RATIO_3_4" -> {
                calculateCameraView34()
                // The height follows the measured width, so a width of 1080 gives 1440 for 3:4 and
                // 1920 for 9:16, capped at the screen height.
                val size = (layout_camera.width * 4f / 3).toInt()
                layout_camera.layoutParams.height =
                    if (size <= screenHeight) (layout_camera.width * 4f / 3).toInt() else screenHeight

            }
            "RATIO_1_1" -> {
                calculateCameraView11()
                // Square preview: a width of 1080 gives a height of 1080.
                layout_camera.layoutParams.height = layout_camera.width
            }
            "RATIO_FULL" -> {
                calculateCameraViewFull()
                // Full mode always takes the whole real screen height; the bars overlap the
                // preview.
                layout_camera.layoutParams.height = screenHeight
            }
            "RATIO_9_16" -> {
                calculateCameraView169()
                val size = (layout_camera.width * 16f / 9).toInt()
                layout_camera.layoutParams.height =
                    if (size <= screenHeight) (layout_camera.width * 16f / 9).toInt() else screenHeight

            }
        }
        layout_camera.requestLayout()
    }

    /**
     * Opens the camera for cameraId, marks which ratios have preview sizes, picks a picture size
     * per ratio, then writes picture size, focus, flash and zoom into the camera and rebuilds the
     * bars through calculateCameraView. It does not set layout_camera's height.
     */
    internal fun setUpCamera() {
        // Everything is reset first, so sizes from the previous camera do not survive a switch and
        // the later !! reads never meet a missing key.
        listImageSize.clear()
        listPreviewSize["RATIO_FULL"] = false
        listPreviewSize["RATIO_9_16"] = false
        listPreviewSize["RATIO_3_4"] = false
        listPreviewSize["RATIO_1_1"] = false
        camera = Camera.open(cameraId)
        val parameters = camera!!.parameters

        Log.d("PreviewSize", "screen: $screenWidth $screenHeight")
        for (size in parameters.supportedPreviewSizes) {
            Log.d("PreviewSize", "Support: ${size.width} ${size.height}")
            // Sizes are width over height in landscape terms. 1920x1080 and 1280x720 both divide
            // to the same float as 16/9f and count as 9:16; 2160x1080 counts as 2:1, which is
            // filed under RATIO_FULL.
            val ratio = size.width / (size.height).toFloat()
            if (ratio == (16 / 9f)) {
                Log.d("PreviewSize", "16:09 ${size.width} ${size.height}")
                listPreviewSize["RATIO_9_16"] = true
            } else if (ratio == (4 / 3f)) {
                listPreviewSize["RATIO_3_4"] = true
            } else if (ratio == (1 / 1f)) {
                listPreviewSize["RATIO_1_1"] = true
            } else if (ratio == (2f / 1)) {
                Log.d("PreviewSize", "full ${size.width} ${size.height}")
                listPreviewSize["RATIO_FULL"] = true
            }
        }
        // A screen whose width over height is exactly one of these ratios turns the full option
        // off. For example, 1080x1920 gives 0.5625, which equals 9/16f.
        val screenRatio = screenWidth.toFloat() / screenHeight
        if (screenRatio == (9 / 16f) || screenRatio == (3 / 4f) || screenRatio == (1 / 1f) || screenRatio == (2 / 1f)) {
            Log.d("PreviewSize", "full false $screenWidth $screenHeight")
            listPreviewSize["RATIO_FULL"] = false
        }
        // Keep the first picture size under 3000px wide for every ratio the preview supports
        for (size in parameters.supportedPictureSizes) {
            Log.d("PictureSize", "Support: ${size.width} ${size.height}")
            val ratio = size.width / (size.height).toFloat()
            if (ratio == (16 / 9f)) {
                if (listPreviewSize["RATIO_9_16"]!! && listImageSize["RATIO_9_16"] == null && size.width < 3000) {
                    listImageSize["RATIO_9_16"] = size
                }
            } else if (ratio == (4 / 3f)) {
                // The width limit sits inside this test, so the log also prints 4:3 sizes that are
                // then skipped; a later smaller 4:3 size can still be picked.
                if (listPreviewSize["RATIO_3_4"]!! && listImageSize["RATIO_3_4"] == null) {
                    Log.e("PictureSize", "Support set: ${size.width} ${size.height}")
                    if (size.width < 3000) {
                        listImageSize["RATIO_3_4"] = size
                    }
                }
            } else if (ratio == (1 / 1f)) {
                if (listPreviewSize["RATIO_1_1"]!! && listImageSize["RATIO_1_1"] == null && size.width < 3000) {
                    listImageSize["RATIO_1_1"] = size
                }
            } else if (ratio == (2f / 1)) {
                if (listPreviewSize["RATIO_FULL"]!! && listImageSize["RATIO_FULL"] == null && size.width < 3000) {
                    listImageSize["RATIO_FULL"] = size
                }
            }
        }

        // A saved ratio without a picture size on this camera gives way to the first one it has.
        if (listImageSize[AppPreferences.ratioImage] == null) {
            // Candidates are tried in the order 9:16, 3:4, 1:1, full. first throws
            // NoSuchElementException when no ratio received a size.
            AppPreferences.ratioImage = listOf("RATIO_9_16", "RATIO_3_4", "RATIO_1_1", "RATIO_FULL").first { listImageSize[it] != null }
            // In photo mode the container is resized on the next frame for the replacement ratio;
            // video mode keeps its 9:16 layout.
            if (isPhotoMode) {
                layout_camera.post { calculateCameraViewSize() }
            }
        }
        // The fallback above ensures an entry exists for the saved ratio at this point.
        val size = listImageSize[AppPreferences.ratioImage]!!
        Log.d("PictureSize", "set: ${size.width} ${size.height}")
        parameters.setPictureSize(size.width, size.height)
        // Continuous picture focus is chosen when the camera lists it; otherwise the camera's
        // current focus mode stays.
        val listFocus = parameters.supportedFocusModes
        for (mode in listFocus) {
            if (mode == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                break
            }
        }

        // Video sizes are only logged. orEmpty covers a camera that returns null.
        for (sizeList in parameters.supportedVideoSizes.orEmpty()) {
            Log.e("VIDEO_SUPPORTED", "${sizeList.width} ${sizeList.height}")
        }
        // A null list means no flash. The saved state drops to 0 and the icon follows. States
        // other than 0, 1 and 2 leave the flash mode as the camera reports it.
        if (parameters.supportedFlashModes != null) {
            Log.e("FLASH_MODE", parameters.supportedFlashModes.size.toString())
            when (AppPreferences.flashState) {
                0 -> parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                1 -> parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                2 -> parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
            }
        } else {
            AppPreferences.flashState = 0
            img_flash.setImageResource(R.drawable.ic_flash_off)
        }
        // getZoomRatios returns null when zoom is unsupported, and orEmpty then skips the search.
        zoomRatios = parameters.zoomRatios

        Log.e("RATIO_ZOOM", "max_zoom ${parameters.maxZoom}")
        for ((index, ratio) in zoomRatios.orEmpty().withIndex()) {
            Log.e("RATIO_ZOOM", "$index ratio: $ratio")
            // Integer division picks the first ratio from 200 to 299. For example, ratios 100,
            // 120, 150, 210 give index 3.
            if (ratio / 100 == 2) {
                zoomScale2x = index
                break
            }
        }
        // The new camera starts at zoom level 0 in CameraView. Before the first CameraView exists
        // the safe call does nothing.
        cameraView?.zoomValue = 0

        // Every parameter edit above takes effect only when the object is written back here.
        camera!!.parameters = parameters
        camera!!.setFaceDetectionListener(faceDetectionListener)

        // Bar constraints and the ratio icon are rebuilt for the saved ratio; layout_camera's
        // height is left as it was.
        calculateCameraView()
    }

    /**
     * Every control shares onClickListener, which dispatches on the view id.
     */
    private fun setOnClickView() {

        img_capture.setOnClickListener(onClickListener)
        layout_flash.setOnClickListener(onClickListener)
        layout_ratio.setOnClickListener(onClickListener)
        layout_timer.setOnClickListener(onClickListener)
        layout_change_cam.setOnClickListener(onClickListener)
        img_filter.setOnClickListener(onClickListener)
        tv_zoom.setOnClickListener(onClickListener)
        tv_photo.setOnClickListener(onClickListener)
        tv_video.setOnClickListener(onClickListener)
        img_thumb.setOnClickListener(onClickListener)
        img_sticker.setOnClickListener(onClickListener)
        img_effect.setOnClickListener(onClickListener)
    }

    /**
     * getRealMetrics includes the system bar areas, which matches the immersive window set up in
     * setFullScreen.
     */
    private fun getScreenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Log.e("SCREEN_SIZE", "$screenWidth $screenHeight")
    }

    /**
     * Maps display rotation to a preview angle. In portrait the back camera gets 90 and the front
     * camera 270, and each quarter turn of the display subtracts 90. For example, ROTATION_90
     * gives 0 for the back camera and 180 for the front one.
     */
    internal fun getAngleDisplayCamera() {
        val rotation = windowManager.defaultDisplay.rotation
        angleOrientation = when (rotation) {
            Surface.ROTATION_0 -> if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) 90 else 270
            Surface.ROTATION_90 -> if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) 0 else 180
            Surface.ROTATION_180 -> if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) 270 else 90
            Surface.ROTATION_270 -> if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) 180 else 0
            else -> if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) 90 else 0
        }
    }

    /**
     * Toggles the filter strip. Opening hides the effect and sticker strips and the zoom label at
     * once, and shows the filter strip when the slide-in ends. Closing hides the strip and brings
     * the zoom label back after the slide-out.
     */
    private fun handleFilter() {
        if (rv_filter.visibility == View.GONE) {
            rv_effect.visibility = View.GONE
            rv_sticker.visibility = View.GONE
            tv_zoom.visibility = View.GONE

            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_filter.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            rv_filter.startAnimation(animation)

        } else {
            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_filter.visibility = View.GONE
                    tv_zoom.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            rv_filter.startAnimation(animation)
        }
    }

    /**
     * Same open and close pattern as handleFilter, applied to the glitch effect strip.
     */
    private fun handleEffect() {
        if (rv_effect.visibility == View.GONE) {
            tv_zoom.visibility = View.GONE
            rv_sticker.visibility = View.GONE
            rv_filter.visibility = View.GONE
            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_effect.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            rv_effect.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_effect.visibility = View.GONE
                    tv_zoom.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            rv_effect.startAnimation(animation)
        }
    }

    /**
     * Cycles off, 3 s, 5 s, 10 s, 15 s, then back to off, saving the value and its icon. It is
     * ignored while a capture is pending, because the running countdown reads timerCapture on
     * every tick.
     */
    @SuppressLint("SetTextI18n")
    private fun handleTimer() {
        if (!isCaptureImage) {
            when (AppPreferences.timerCapture) {
                TimerSet.TIMER_OFF -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_3S
                    img_timer.setImageResource(R.drawable.ic_timer_03)
                }
                TimerSet.TIMER_3S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_5S
                    img_timer.setImageResource(R.drawable.ic_timer_05)
                }
                TimerSet.TIMER_5S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_10S
                    img_timer.setImageResource(R.drawable.ic_timer_10)
                }
                TimerSet.TIMER_10S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_15S
                    img_timer.setImageResource(R.drawable.ic_timer_15)
                }
                TimerSet.TIMER_15S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_OFF
                    img_timer.setImageResource(R.drawable.ic_timer_off)
                }
            }
        }
    }

    /**
     * Cycles saved state 0, 1, 2 (off, on, auto) and writes the mode to the open camera; any other
     * state goes to off. On a camera with no flash modes, neither the state nor the icon changes.
     */
    @SuppressLint("SetTextI18n")
    private fun handleFlash() {
        val parameters = camera!!.parameters
        if (parameters.supportedFlashModes != null && parameters.supportedFlashModes.size > 0) {
            when (AppPreferences.flashState) {
                0 -> {
                    AppPreferences.flashState = 1
                    img_flash.setImageResource(R.drawable.ic_flash_on)
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                }
                1 -> {
                    AppPreferences.flashState = 2
                    img_flash.setImageResource(R.drawable.ic_flash_auto)
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                }
                else -> {
                    AppPreferences.flashState = 0
                    img_flash.setImageResource(R.drawable.ic_flash_off)
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }
            }
            camera!!.parameters = parameters
        }
    }

    /**
     * Takes a still at once, or when the self-timer finishes. isCaptureImage blocks a second shot
     * while one is pending, and the renderer's isLockCamera flag also blocks the capture.
     */
    private fun handleCaptureImage() {
        if (!isCaptureImage && !cameraView!!.cameraRenderer.isLockCamera) {
            isCaptureImage = true
            if (AppPreferences.timerCapture == TimerSet.TIMER_OFF) {
                camera!!.takePicture(shutterCallback, null, pictureCallBack)
            } else {
                tv_timer_count_down.visibility = View.VISIBLE
                countDownTimer = object :
                    CountDownTimer((AppPreferences.timerCapture * 1000).toLong(), 500) {
                    override fun onFinish() {
                        camera!!.takePicture(shutterCallback, null, pictureCallBack)
                        tv_timer_count_down.visibility = View.GONE
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // Rounds remaining time up to whole seconds: 2600 ms shows 3 and 400 ms
                        // shows 1. The bound hides the 4 that a first tick at exactly 3000 ms
                        // would produce.
                        val l = millisUntilFinished / 1000 + 1
                        if (l <= AppPreferences.timerCapture) {
                            tv_timer_count_down.text = l.toString()
                        }
                    }

                }
                countDownTimer!!.start()
            }
        }
    }

    /**
     * Built once with this activity; the shutter callback is a shared object.
     */
    private val pictureCallBack = PictureCallBack(this)
    private val shutterCallback = ShutterCallBack

    // Switch to the next aspect ratio that the preview supports
    private fun handleRatioCamera() {
        // Moves to the next available ratio in the cycle full, 9:16, 3:4, 1:1, full, skipping
        // ratios without a preview size. A saved value outside the four keys restarts from 9:16.
        // When no other ratio is available, the saved value and the height stay as they are.
        when (AppPreferences.ratioImage) {
            "RATIO_FULL" -> {
                when {
                    listPreviewSize["RATIO_9_16"]!! -> {
                        AppPreferences.ratioImage = "RATIO_9_16"
                        val size = (layout_camera.width * 16f / 9).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 16f / 9).toInt() else screenHeight
                    }
                    listPreviewSize["RATIO_3_4"]!! -> {
                        AppPreferences.ratioImage = "RATIO_3_4"
                        val size = (layout_camera.width * 4f / 3).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 4f / 3).toInt() else screenHeight
                    }
                    listPreviewSize["RATIO_1_1"]!! -> {
                        AppPreferences.ratioImage = "RATIO_1_1"
                        layout_camera.layoutParams.height = layout_camera.width
                    }
                }
            }
            "RATIO_9_16" -> {
                when {
                    listPreviewSize["RATIO_3_4"]!! -> {
                        AppPreferences.ratioImage = "RATIO_3_4"
                        val size = (layout_camera.width * 4f / 3).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 4f / 3).toInt() else screenHeight
                    }
                    listPreviewSize["RATIO_1_1"]!! -> {
                        AppPreferences.ratioImage = "RATIO_1_1"
                        layout_camera.layoutParams.height = layout_camera.width
                    }
                    listPreviewSize["RATIO_FULL"]!! -> {
                        AppPreferences.ratioImage = "RATIO_FULL"
                        layout_camera.layoutParams.height = screenHeight
                    }
                }
            }
            "RATIO_3_4" -> {
                when {
                    listPreviewSize["RATIO_1_1"]!! -> {
                        AppPreferences.ratioImage = "RATIO_1_1"
                        layout_camera.layoutParams.height = layout_camera.width
                    }
                    listPreviewSize["RATIO_FULL"]!! -> {
                        AppPreferences.ratioImage = "RATIO_FULL"
                        layout_camera.layoutParams.height = screenHeight
                    }
                    listPreviewSize["RATIO_9_16"]!! -> {
                        AppPreferences.ratioImage = "RATIO_9_16"
                        val size = (layout_camera.width * 16f / 9).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 16f / 9).toInt() else screenHeight
                    }
                }
            }
            "RATIO_1_1" -> {
                when {
                    listPreviewSize["RATIO_FULL"]!! -> {
                        AppPreferences.ratioImage = "RATIO_FULL"
                        layout_camera.layoutParams.height = screenHeight
                    }
                    listPreviewSize["RATIO_9_16"]!! -> {
                        AppPreferences.ratioImage = "RATIO_9_16"
                        val size = (layout_camera.width * 16f / 9).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 16f / 9).toInt() else screenHeight
                    }
                    listPreviewSize["RATIO_3_4"]!! -> {
                        AppPreferences.ratioImage = "RATIO_3_4"
                        val size = (layout_camera.width * 4f / 3).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 4f / 3).toInt() else screenHeight
                    }
                }
            }
            else -> {
                when {
                    listPreviewSize["RATIO_9_16"]!! -> {
                        AppPreferences.ratioImage = "RATIO_9_16"
                        val size = (layout_camera.width * 16f / 9).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 16f / 9).toInt() else screenHeight
                    }
                    listPreviewSize["RATIO_3_4"]!! -> {
                        AppPreferences.ratioImage = "RATIO_3_4"
                        val size = (layout_camera.width * 4f / 3).toInt()
                        layout_camera.layoutParams.height =
                            if (size <= screenHeight) (layout_camera.width * 4f / 3).toInt() else screenHeight
                    }
                    listPreviewSize["RATIO_1_1"]!! -> {
                        AppPreferences.ratioImage = "RATIO_1_1"
                        layout_camera.layoutParams.height = layout_camera.width
                    }
                }
            }
        }
        // After the height is set, the bars and icon are rebuilt, and the camera's picture size
        // switches to the size stored for the new ratio.
        calculateCameraView()
        val parameters = camera!!.parameters
        val size = listImageSize[AppPreferences.ratioImage]!!
        Log.e("PictureSize", "CHANGE_SIZE ${size.width} ${size.height}")
        parameters.setPictureSize(size.width, size.height)
        camera!!.parameters = parameters
        layout_camera.requestLayout()
    }

    /**
     * Unlike calculateCameraViewSize, this only sets the ratio icon and bar constraints and leaves
     * layout_camera's height alone. A saved value outside the three named ratios uses the full
     * layout.
     */
    private fun calculateCameraView() {
        when (AppPreferences.ratioImage) {
            "RATIO_1_1" -> {
                calculateCameraView11()
                img_ratio.setImageResource(R.drawable.ic_size_11)
            }
            "RATIO_9_16" -> {
                calculateCameraView169()
                img_ratio.setImageResource(R.drawable.ic_size_169)
            }
            "RATIO_3_4" -> {
                calculateCameraView34()
                img_ratio.setImageResource(R.drawable.ic_size_43)
            }
            else -> {
                calculateCameraViewFull()
                img_ratio.setImageResource(R.drawable.ic_size_full)
            }
        }
    }

    /**
     * Stretches layout_camera from the parent's top to its bottom so both bars lie over the
     * preview. The bars get a colour with an alpha channel so the preview shows through, and the
     * control bar takes the _50sdp height.
     */
    private fun calculateCameraViewFull() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout_activity_main)
        // The other layouts connect these bar edges to the preview; clearing them first stops a
        // bar from being pulled along by the preview.
        constraintSet.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraintSet.clear(layout_capture.id, ConstraintSet.TOP)


        constraintSet.clear(layout_camera.id, ConstraintSet.TOP)
        constraintSet.clear(layout_camera.id, ConstraintSet.BOTTOM)
        constraintSet.connect(
            layout_camera.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            layout_camera.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        layout_control.setBackgroundColor(Color.parseColor("#500f0f0f"))
        layout_capture.setBackgroundColor(Color.parseColor("#500f0f0f"))
        constraintSet.applyTo(layout_activity_main)
        layout_control.layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        layout_control.requestLayout()

    }

    /**
     * Puts the preview directly above the capture bar and attaches the control bar's bottom to the
     * preview's top. Both bars are opaque, since the preview no longer runs under them.
     */
    private fun calculateCameraView11() {
        layout_control.layoutParams.height = 0
        layout_control.requestLayout()
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout_activity_main)
        constraintSet.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraintSet.clear(layout_capture.id, ConstraintSet.TOP)


        constraintSet.clear(layout_camera.id, ConstraintSet.TOP)
        constraintSet.clear(layout_camera.id, ConstraintSet.BOTTOM)
        constraintSet.connect(
            layout_camera.id,
            ConstraintSet.BOTTOM,
            layout_capture.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            layout_control.id,
            ConstraintSet.BOTTOM,
            layout_camera.id,
            ConstraintSet.TOP
        )


        layout_control.setBackgroundColor(Color.parseColor("#0f0f0f"))
        layout_capture.setBackgroundColor(Color.parseColor("#0f0f0f"))
        constraintSet.applyTo(layout_activity_main)
    }

    /**
     * If a screen-width 3:4 preview plus the capture bar fits on the screen, the control bar takes
     * the leftover height and the preview sits between the bars. Otherwise the control bar drops
     * to _50sdp, the preview is pinned to the parent top, and the bar turns translucent over it.
     * For example, on 1080x2340 with a 200 px capture bar, 1440 + 200 = 1640 fits and leaves a 700
     * px control bar.
     */
    private fun calculateCameraView34() {
        val layoutParams = layout_control.layoutParams
        Log.e("SIZE", layout_capture.layoutParams.height.toString())
        // This value can only be negative in the case that the check below sends to the other
        // branch.
        val size = screenHeight - layout_capture.layoutParams.height - (screenWidth * 4f / 3).toInt()
        if ((screenWidth * 4f / 3).toInt() + layout_capture.layoutParams.height >= screenHeight) {
            layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        } else {
            layoutParams.height = size
        }
        layout_control.layoutParams = layoutParams
        layout_control.requestLayout()
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout_activity_main)

        constraintSet.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraintSet.clear(layout_capture.id, ConstraintSet.TOP)


        constraintSet.clear(layout_camera.id, ConstraintSet.TOP)
        constraintSet.clear(layout_camera.id, ConstraintSet.BOTTOM)
        constraintSet.connect(
            layout_camera.id,
            ConstraintSet.BOTTOM,
            layout_capture.id,
            ConstraintSet.TOP
        )

        if ((screenWidth * 4f / 3).toInt() + layout_capture.layoutParams.height >= screenHeight) {

            constraintSet.connect(
                layout_camera.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            Log.e("calculateCameraView34", "Not Full")
            layout_control.setBackgroundColor(Color.parseColor("#500f0f0f"))
            layout_control.requestLayout()
            layout_control.layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        } else {
            constraintSet.connect(
                layout_camera.id,
                ConstraintSet.TOP,
                layout_control.id,
                ConstraintSet.BOTTOM
            )
            layout_control.setBackgroundColor(Color.parseColor("#0f0f0f"))
        }
        layout_capture.setBackgroundColor(Color.parseColor("#0f0f0f"))
        constraintSet.applyTo(layout_activity_main)
    }

    /**
     * Follows calculateCameraView34 but pins the preview to the parent bottom, so the capture bar
     * always overlaps it and is translucent. On 1080x2340, screenWidth*16/9 is 1920, leaving a 420
     * px opaque control bar. On 1080x1920 the result equals the screen height, so the >= branch
     * pins the preview to the top under a _50sdp translucent bar.
     */
    internal fun calculateCameraView169() {
        val layoutParams = layout_control.layoutParams
        val size = screenHeight - (screenWidth * 16f / 9).toInt()
        if ((screenWidth * 16f / 9).toInt() >= screenHeight) {
            Log.e("CAL_SIZE", "1 ${(screenWidth * 16f / 9).toInt()} $screenHeight")
            layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        } else {
            Log.e("CAL_SIZE", "2 ${(screenWidth * 16f / 9).toInt()} $screenHeight")
            layoutParams.height = size
        }
        layout_control.layoutParams = layoutParams
        layout_control.requestLayout()
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout_activity_main)
        constraintSet.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraintSet.clear(layout_capture.id, ConstraintSet.TOP)


        constraintSet.clear(layout_camera.id, ConstraintSet.TOP)
        constraintSet.clear(layout_camera.id, ConstraintSet.BOTTOM)
        constraintSet.connect(
            layout_camera.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        if ((screenWidth * 16f / 9).toInt() >= screenHeight) {
            layout_control.setBackgroundColor(Color.parseColor("#500f0f0f"))
            constraintSet.connect(
                layout_camera.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
        } else {
            layout_control.setBackgroundColor(Color.parseColor("#0f0f0f"))
            constraintSet.connect(
                layout_camera.id,
                ConstraintSet.TOP,
                layout_control.id,
                ConstraintSet.BOTTOM
            )
        }
        layout_capture.setBackgroundColor(Color.parseColor("#500f0f0f"))
        constraintSet.applyTo(layout_activity_main)
    }

    /**
     * Acts only when the device reports exactly two cameras. It sets isWaitChangeCam, stops face
     * detection, and runs ChangeCamRunnable on a new thread. While a recording runs it only shows
     * a toast.
     */
    @SuppressLint("SetTextI18n")
    private fun handleChangeCam() {
        if (Camera.getNumberOfCameras() == 2) {
            if (!cameraView!!.isRecording()) {
                isWaitChangeCam = true
                camera!!.stopFaceDetection()
                Thread(ChangeCamRunnable(this)).start()
            } else {
                Toast.makeText(this, R.string.please_stop_record_video_to_change_camera, Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Forces the 9:16 bar layout, height and picture size whatever the saved photo ratio is, and
     * hides the ratio and timer controls. It also moves the tab so its end lines up with the
     * shutter's end. ratioImage is left untouched, so handlePhoto can restore it.
     */
    private fun handleVideo() {
        tv_video.setTextColor(resources.getColor(R.color.colorRed))
        tv_photo.setTextColor(Color.parseColor("#dfdfdf"))
        img_ratio.visibility = View.GONE
        img_timer.visibility = View.GONE
        calculateCameraView169()
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout_activity_main)
        constraintSet.connect(
            layout_tab.id,
            ConstraintSet.END,
            img_capture.id,
            ConstraintSet.END
        )
        constraintSet.clear(layout_tab.id, ConstraintSet.START)
        constraintSet.applyTo(layout_activity_main)
        // Same height rule as the 9:16 photo ratio: width times 16/9, capped at the screen height.
        val size = (layout_camera.width * 16f / 9).toInt()
        layout_camera.layoutParams.height =
            if (size <= screenHeight) (layout_camera.width * 16f / 9).toInt() else screenHeight
        val parameters = camera!!.parameters
        // The picture size comes from the 9:16 entry, not from the saved ratio.
        val size1 = listImageSize["RATIO_9_16"]!!
        Log.e("PictureSize", "CHANGE_SIZE ${size1.width} ${size1.height}")
        parameters.setPictureSize(size1.width, size1.height)
        camera!!.parameters = parameters
        layout_camera.requestLayout()
        isPhotoMode = false

    }

    /**
     * Reverses handleVideo and is refused while recording. It restores the saved ratio's layout,
     * height and picture size, shows the ratio and timer controls again, and lines the tab's start
     * up with the shutter's start.
     */
    private fun handlePhoto() {
        if (!cameraView!!.isRecording()) {
            tv_photo.setTextColor(resources.getColor(R.color.colorRed))
            tv_video.setTextColor(Color.parseColor("#dfdfdf"))
            img_ratio.visibility = View.VISIBLE
            img_timer.visibility = View.VISIBLE
            Log.e("CAMERA_SIZE", AppPreferences.ratioImage)
            calculateCameraViewSize()
            val constraintSet = ConstraintSet()
            constraintSet.clone(layout_activity_main)
            constraintSet.connect(
                layout_tab.id, ConstraintSet.START,
                img_capture.id,
                ConstraintSet.START
            )
            constraintSet.clear(layout_tab.id, ConstraintSet.END)
            constraintSet.applyTo(layout_activity_main)
            layout_camera.requestLayout()
            val parameters = camera!!.parameters
            val size1 = listImageSize[AppPreferences.ratioImage]!!
            Log.e(
                "PictureSize",
                "CAMERA_SIZE CHANGE_SIZE ${AppPreferences.ratioImage} ${size1.width} ${size1.height}"
            )
            parameters.setPictureSize(size1.width, size1.height)
            camera!!.parameters = parameters
            isPhotoMode = true
        } else {
            Toast.makeText(this, R.string.please_stop_record_video_to_capture_camera, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Toggles between level 0 (1.0x) and zoomScale2x. Any current level below 2.0x jumps to
     * zoomScale2x, and anything at or above 2.0x returns to 0. For example, with ratios 100, 150,
     * 210 and level 1 (1.5x), the zoom goes to level 2.
     */
    private fun handleZoom() {
        val parameters = camera!!.parameters
        if (parameters.isZoomSupported) {
            if (zoomRatios!![cameraView!!.zoomValue] / 100f < 2) {
                Log.e("MAX_ZOOM", parameters.maxZoom.toString())
                parameters.zoom = zoomScale2x
                tv_zoom.text = "2.0X"
            } else {
                Log.e("MAX_ZOOM", parameters.maxZoom.toString())
                parameters.zoom = 0
                tv_zoom.text = "1.0X"
            }
            // CameraView's zoomValue is the level this toggle reads next time, so it is copied
            // from the parameters just set.
            cameraView!!.zoomValue = parameters.zoom
            camera!!.parameters = parameters
        }
    }

    /**
     * One toggle for both start and stop. It asks CameraView to handle recording into a new VIDEO_
     * timestamped MP4 in the GlitchCamera folder, then reads isRecording to choose the UI. Both
     * paths end by running RecordVideoRunnable on a new thread, and isWaitRecord is set before any
     * of it.
     */
    @SuppressLint("SimpleDateFormat")
    private fun handleRecordVideo() {
        isWaitRecord = true
        val root = Environment.getExternalStorageDirectory().absolutePath
        val myDir = File(root, "GlitchCamera")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val name = "VIDEO_$timeStamp.mp4"

        val file = File(myDir.absolutePath, name)
        cameraView!!.handleRecording(file.absolutePath)
        // The result is read back from CameraView rather than assumed, so the UI follows whatever
        // state handleRecording left.
        if (cameraView!!.isRecording()) {
            // Only a started recording updates lastPath. Stopping leaves it on this file, which
            // onPause deletes when it stops a recording.
            lastPath = file.absolutePath
            layout_change_cam.visibility = View.GONE
            layout_time_record.visibility = View.VISIBLE
            tv_time_record.visibility = View.VISIBLE
            view_record.visibility = View.VISIBLE
            img_capture.setImageResource(R.drawable.ic_recording)
            // Updates the elapsed recording time every 500 ms until the handler is cleared
            Thread(object : Runnable {
                override fun run() {
                    // Re-posting itself first makes the runnable repeat every 500 ms, so after 130
                    // runs timeRecorded is 65000 ms. The stop branch's
                    // removeCallbacksAndMessages(null) ends the cycle.
                    handler.postDelayed(this, 500)
                    timeRecorded += 500
                    tv_time_record.visibility = View.VISIBLE
                    try {
                        tv_time_record.text = sdf.format(Date(timeRecorded))
                    } catch (ex: Exception) {
                    }
                }
            }).start()

        } else {
            // Clearing every queued message on handler stops the elapsed-time updates before the
            // counter is reset.
            handler.removeCallbacksAndMessages(null)
            tv_time_record.text = ""
            layout_change_cam.visibility = View.VISIBLE
            layout_time_record.visibility = View.GONE
            tv_time_record.visibility = View.GONE
            view_record.visibility = View.GONE
            timeRecorded = 0

            img_capture.setImageResource(R.drawable.ic_capture)
        }
        Thread(RecordVideoRunnable(this)).start()
    }

    /**
     * Same open and close pattern as handleFilter, applied to the sticker strip.
     */
    private fun handleSticker() {
        if (rv_sticker.visibility == View.GONE) {
            tv_zoom.visibility = View.GONE
            rv_filter.visibility = View.GONE
            rv_effect.visibility = View.GONE

            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_sticker.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            rv_sticker.startAnimation(animation)


        } else {
            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_sticker.visibility = View.GONE
                    tv_zoom.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            rv_sticker.startAnimation(animation)
        }
    }


    /**
     * Dispatches clicks by view id. A ratio change needs no pending capture and an unlocked
     * renderer. A camera switch needs no switch already in progress. The shutter captures in photo
     * mode, or toggles recording in video mode unless a record or switch is pending.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.layout_ratio -> {
                if (!isCaptureImage && !cameraView!!.cameraRenderer.isLockCamera) {
                    handleRatioCamera()
                }
            }
            R.id.layout_change_cam -> {
                if (!isWaitChangeCam) {
                    handleChangeCam()
                }
            }
            R.id.layout_timer -> {
                handleTimer()
            }
            R.id.layout_flash -> {
                handleFlash()
            }
            R.id.img_capture -> {
                if (isPhotoMode) {
                    handleCaptureImage()
                } else {
                    if (!isWaitRecord && !isWaitChangeCam)
                        handleRecordVideo()
                }
            }
            R.id.tv_zoom -> {
                handleZoom()
            }
            R.id.img_filter -> {
                handleFilter()
            }
            R.id.tv_video -> {
                // Leaving photo mode cancels a pending self-timer, so onFinish cannot take a still
                // after the switch. It also clears isCaptureImage so captures work again on
                // return.
                if (isPhotoMode) {
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                        tv_timer_count_down.visibility = View.GONE
                        tv_timer_count_down.text = "0"
                        isCaptureImage = false
                    }
                    handleVideo()
                }
            }
            R.id.tv_photo -> {
                if (!isPhotoMode) {
                    handlePhoto()

                }
            }
            // The gallery is refused while recording. Any exception thrown while starting it is
            // reported with the no-photo toast instead.
            R.id.img_thumb -> {
                try {
                    if (!cameraView!!.isRecording()) {
                        startActivity(Intent(this, GalleryActivity::class.java))
                    } else {
                        Toast.makeText(this, R.string.please_stop_record_video_to_open_gallery, Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: Exception) {
                    Toast.makeText(
                        this,
                        R.string.no_photo_in_gallery,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.img_sticker -> {
                handleSticker()
            }
            R.id.img_effect -> {
                handleEffect()
            }
        }
    }

    /**
     * Applies the adapter's current filterRes to CameraView. In photo mode, about one click in
     * three also calls A.f with this activity first. Exceptions are printed and not rethrown.
     */
    private val filterAdapterListener = object : FilterAdapter.FilterAdapterListener {
        override fun onItemClick(position: Int) {
            try {
                Log.e("FILTER", "Filter ${filterAdapter!!.filterRes}")
                if (isPhotoMode) {
                    if (Random.nextInt() % 3 == 0) {
                        A.f(this@MainActivity)
                    }
                }
                cameraView!!.changeFilter(filterAdapter!!.filterRes)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * Same as the filter listener, but applies the adapter's glitchRes through changeGlitch.
     */
    private val glitchAdapterListener = object : GlitchAdapter.GlitchAdapterListener {
        override fun onItemClick(position: Int) {
            try {
                if (isPhotoMode) {
                    if (Random.nextInt() % 3 == 0) {
                        A.f(this@MainActivity)
                    }
                }
                cameraView!!.changeGlitch(glitchAdapter!!.glitchRes)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * Position 0 clears the sticker. Any other position builds a model from StickerGenerate using
     * the is_tablet and is_low_screen resources. Unlike the other two listeners, exceptions here
     * are not caught.
     */
    private val stickerAdapterListener = object : StickerAdapter.StickerAdapterListener {
        override fun onClickView(position: Int) {
            if (isPhotoMode) {
                if (Random.nextInt() % 3 == 0) {
                    A.f(this@MainActivity)
                }
            }
            val stickerModel = if (position != 0) {
                StickerGenerate.getStickerModel(
                    position,
                    resources.getBoolean(R.bool.is_tablet),
                    resources.getBoolean(R.bool.is_low_screen)

                )

            } else null
            cameraView!!.changeSticker(stickerModel)
        }

    }

    /**
     * With faces present, the first callback after a resume re-applies the adapter's selected
     * sticker (index 0 means none) and clears isResume; later callbacks pass every detected face
     * to CameraView. An empty result removes the face from CameraView. Only the first face is
     * logged.
     */
    private val faceDetectionListener = object : Camera.FaceDetectionListener {
        override fun onFaceDetection(faces: Array<out Camera.Face>, camera: Camera?) {
            if (faces.isNotEmpty()) {

                Log.d(
                    "FaceDetection", "ID: " + faces[0].id +
                            "Location X: " + faces[0].rect.centerX() + " " +
                            "Y: " + faces[0].rect.centerY() + " " +
                            "||| Score: " + faces[0].score
                )
                if (isResume) {
                    cameraView!!.changeSticker(
                        if (stickerAdapter!!.indexSticker != 0)
                            StickerGenerate.getStickerModel(
                                stickerAdapter!!.indexSticker,
                                resources.getBoolean(R.bool.is_tablet),
                                resources.getBoolean(R.bool.is_low_screen)
                            )
                        else null
                    )
                    isResume = false
                } else {
                    cameraView!!.detectFace(faces)
                }
            } else {
                cameraView!!.removeFace()
            }

        }
    }
    /**
     * Shows a zoom level reported by CameraView as its ratio with one decimal; a level whose ratio
     * is 150 reads 1.5X and one at 100 reads 1.0X. zoomRatios has to be loaded by setUpCamera
     * before any zoom arrives.
     */
    internal val cameraViewCallBack = object : CameraView.CameraViewCallBack {
        @SuppressLint("SetTextI18n")
        override fun onZoom(zoomValue: Int) {
            val format = DecimalFormat("#.0")
            val ratio = zoomRatios!![zoomValue]
            val value = ratio / 100f
            Log.e("RATIO_ZOOM_111", value.toString())
            tv_zoom.text = "${format.format(value)}X"
        }
    }
}
