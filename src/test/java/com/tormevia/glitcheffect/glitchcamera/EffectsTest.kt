/*
 * Robolectric tests check that the filter and effect chosen in MainActivity's lists reach the
 * preview's CameraRenderer, that detected faces get sticker sprites once a sticker is chosen, and
 * that every filter and effect pair yields shaders that glslangValidator compiles and links. The
 * companion helpers are also used by CaptureTest. renderer finds the CameraView, choose opens a
 * list and taps a row, and onGlThread queues work on the GL thread and waits for it. surfaceReady
 * must run before drawFrame so the renderer has a surface size.
 */
package com.tormevia.glitcheffect.glitchcamera

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.tormevia.glitcheffect.glitchcamera.gl.CameraView
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.Texture2dProgram
import com.tormevia.glitcheffect.glitchcamera.gl.objects.StickerSpriteObject
import com.tormevia.glitcheffect.glitchcamera.gl.renderer.CameraRenderer
import com.tormevia.glitcheffect.glitchcamera.screens.main.MainActivity
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import com.tormevia.glitcheffect.glitchcamera.utils.generate.FilterGenerate
import com.tormevia.glitcheffect.glitchcamera.utils.generate.GlitchGenerate
import com.tormevia.glitcheffect.glitchcamera.utils.reader.RawReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class EffectsTest {
    companion object {
        /**
         * Expects the CameraView to be child 0 of layout_camera; any other child makes the cast
         * throw.
         */
        fun renderer(activity: MainActivity) =
            (activity.findViewById<RelativeLayout>(R.id.layout_camera).getChildAt(0) as CameraView).cameraRenderer

        /**
         * Opens a list with its button and taps one item once the list has slid in.
         */
        fun choose(activity: MainActivity, button: Int, list: Int, position: Int) {
            activity.findViewById<View>(button).performClick()
            // One second of main-looper time lets the list finish sliding in before its visibility
            // is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val recycler = activity.findViewById<RecyclerView>(list)
            assertEquals(View.VISIBLE, recycler.visibility)
            // The first measure and layout give the list a size so scrollToPosition can act. The
            // second lays out rows at the new scroll, so the holder exists; without it the lookup
            // is null and !! throws.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 200)
            recycler.scrollToPosition(position)
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 200)
            recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }

        /**
         * Runs on the preview's GL thread, as GLSurfaceView runs its renderer, and waits for it.
         */
        fun onGlThread(activity: MainActivity, work: (CameraRenderer) -> Unit) {
            val view = activity.findViewById<RelativeLayout>(R.id.layout_camera).getChildAt(0) as CameraView
            // Flipped at the end of the queued block, and watched by waitFor.
            var done = false
            view.queueEvent {
                work(view.cameraRenderer)
                done = true
            }
            waitFor { done }
        }

        fun surfaceReady(activity: MainActivity) = onGlThread(activity) {
            it.onSurfaceCreated(null, null)
            // 1080x2340 is the size that CaptureTest's 1080/2340 maxCoordX check expects.
            it.onSurfaceChanged(null, 1080, 2340)
        }

        fun drawFrame(activity: MainActivity) = onGlThread(activity) { it.onDrawFrame(null) }
    }

    @Test
    fun chosenFilterAndEffectReachTheRenderer() {
        val activity = Start.launch().get()
        surfaceReady(activity)
        // A lambda, so each call re-reads the field and the program's identity can be compared
        // over time.
        val program = { ReflectionHelpers.getField<Any>(renderer(activity), "cameraProgram") }
        choose(activity, R.id.img_filter, R.id.rv_filter, 4)
        // Position 4 in the filter list carries camera_fragment_filter_04.
        waitFor { renderer(activity).resFilter == R.raw.camera_fragment_filter_04 }
        drawFrame(activity)
        // Taken after the first frame, so the program has been built.
        val built = program()
        drawFrame(activity)
        // The preview's program is built once, not every frame, and again for a new effect.
        assertSame(built, program())
        choose(activity, R.id.img_effect, R.id.rv_effect, 9)
        waitFor { renderer(activity).resGlitch == R.raw.camera_fragment_glitch_09 }
        drawFrame(activity)
        // A new effect leads to a new program at the next frame.
        assertNotSame(built, program())
        // Opening the effect list hides the filter list.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_filter).visibility)
    }

    @Test
    fun detectedFaceWithStickerGetsASpriteAndNoFaceRemovesIt() {
        val activity = Start.launch().get()
        surfaceReady(activity)
        val renderer = renderer(activity)
        // Reads the sprite count from the renderer's private sticker object.
        val sprites = { ReflectionHelpers.getField<Int>(ReflectionHelpers.getField<StickerSpriteObject>(renderer, "stickerObject"), "totalPointDraw") }
        // A face is shown but no sticker is chosen yet, so no sprite is drawn.
        CameraStandIn.showFaces(Rect(-200, -300, 200, 100))
        waitFor { renderer.isDetectFace }
        assertEquals(0, sprites())
        drawFrame(activity)

        choose(activity, R.id.img_sticker, R.id.rv_sticker, 3)
        waitFor { renderer.sticker?.resSticker == "sticker/cat/03" }
        // Two faces with a sticker chosen give two sprites.
        CameraStandIn.showFaces(Rect(-200, -300, 200, 100), Rect(300, 300, 500, 500))
        waitFor { sprites() == 2 }
        drawFrame(activity)
        val data = ReflectionHelpers.getField<FloatArray>(ReflectionHelpers.getField<StickerSpriteObject>(renderer, "stickerObject"), "vertexData")
        // The face width, 400, grows by half on a 1080 px wide, tall screen.
        assertEquals(600f, data[3], 0.01f)
        // The vertex data also holds 300 at index 7 for the first sprite.
        assertEquals(300f, data[7], 0.01f)
        // With no faces, face detection is cleared on the renderer.
        CameraStandIn.showFaces()
        waitFor { !renderer.isDetectFace }
    }

    @Test
    fun everyFilterAndEffectCompilesAndLinksAsTheProgramsJoinThem() {
        val context = RuntimeEnvironment.getApplication()
        // The validator reads its source files from here; each check overwrites the same two
        // files.
        val dir = File("target/shaders").apply { mkdirs() }
        val read = { res: Int -> RawReader.readTFFromRes(context, res) }
        val textureProgram = { name: String -> ReflectionHelpers.getStaticField<String>(Texture2dProgram::class.java, name) }
        // Every filter is paired with every effect, and each pair builds four programs: back
        // camera, front camera, still image and video.
        for (filter in FilterGenerate.getListFilter(context)) {
            for (glitch in GlitchGenerate.getListGlitch(context)) {
                val programs = mapOf(
                    "camera_back" to (read(R.raw.camera_vertex_shader) to RawReader.readFragment(context,
                        R.raw.camera_fragment_base, filter.filterRes, glitch.glitchRes, R.raw.camera_fragment_main)),
                    "camera_front" to (read(R.raw.camera_vertex_shader) to RawReader.readFragment(context,
                        R.raw.camera_fragment_base, filter.filterRes, glitch.glitchRes, R.raw.camera_fragment_main_front)),
                    "image" to (read(R.raw.image_vertex_shader) to RawReader.readFragment(context,
                        R.raw.image_fragment_base, filter.filterRes, glitch.glitchRes, R.raw.image_fragment_main)),
                    "video" to (textureProgram("VERTEX_SHADER") to textureProgram("FRAGMENT_SHADER_EXT") +
                        read(filter.filterRes) + read(glitch.glitchRes) + textureProgram("FRAGMENT_SHADER_MAIN"))
                )
                for ((name, program) in programs) {
                    assertLinks("${filter.filterName}/${glitch.glitchName}/$name", dir, program.first, program.second)
                }
            }
        }
        // Sticker shaders do not depend on filter or effect, so they are checked once.
        assertLinks("sticker", dir, read(R.raw.sticker_sprite_vertex_shader), read(R.raw.sticker_sprite_fragment_shader))
        assertLinks("sticker capture", dir, read(R.raw.sticker_sprite_vertex_shader), read(R.raw.sticker_sprite_capture_fragment_shader))
    }

    /**
     * Compiles and links with glslang as GLSL ES 1.00. glslang reserves "filter" in every version;
     * the ES 1.00 specification reserves it only from ES 3.00 on, so it is renamed for glslang alone.
     */
    private fun assertLinks(label: String, dir: File, vertex: String, fragment: String) {
        // Both stages are given a version 100 line first.
        val vert = File(dir, "program.vert").apply { writeText("#version 100\n$vertex") }
        val frag = File(dir, "program.frag").apply {
            // The word boundaries leave identifiers such as filterRes unchanged and rename only
            // the bare word.
            writeText(("#version 100\n$fragment").replace(Regex("\\bfilter\\b"), "filterColor"))
        }
        // -l links both stages together, and merged stderr puts every diagnostic into the failure
        // message; glslangValidator must be on the PATH.
        val process = ProcessBuilder("glslangValidator", "-l", vert.path, frag.path).redirectErrorStream(true).start()
        // The output is read before waitFor so the process cannot stall on a full pipe.
        val output = process.inputStream.bufferedReader().readText()
        assertTrue("$label:\n$output", process.waitFor() == 0)
    }
}
