/*
 * Robolectric tests of GalleryActivity as opened from the main screen's thumbnail. openGallery
 * writes three files with rising modification times into the GlitchCamera folder, then starts the
 * gallery from the intent the thumbnail tap launched. The tests check that the list is newest
 * first with the video marked, that a tap opens a file through the FileProvider, the long-press
 * choose mode with its select-all toggle, sharing several files, and the delete dialog's cancel
 * and confirm paths. row lays the list out so its holders exist, and chosen reads the adapter's
 * choice flags.
 */
package com.tormevia.glitcheffect.glitchcamera

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.tormevia.glitcheffect.glitchcamera.dialogs.DeleteDialog
import com.tormevia.glitcheffect.glitchcamera.screens.gallery.GalleryActivity
import com.tormevia.glitcheffect.glitchcamera.standin.CameraStandIn
import com.tormevia.glitcheffect.glitchcamera.standin.EncoderStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, EncoderStandIn::class], qualifiers = Start.PHONE)
class GalleryTest {
    /**
     * The same folder the capture tests save into.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "GlitchCamera")
    // Oldest first.
    private val names = listOf("IMG_20260101_100000.jpg", "VIDEO_20260102_100000.mp4", "IMG_20260103_100000.jpg")

    /**
     * Files in the app's folder, then the gallery opened from the main screen's thumb.
     */
    private fun openGallery(): GalleryActivity {
        // FileProvider keeps its roots across tests, but each test has new external storage.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // The main screen is launched first so its thumbnail tap can start the gallery.
        val main = Start.launch().get()
        // Each file is one minute newer than the one before: i × 60000 ms past a fixed base, so
        // names[2] is the newest.
        names.forEachIndexed { i, name -> File(folder, name).apply { writeText(name) }.setLastModified(1_700_000_000_000L + i * 60_000L) }
        main.findViewById<View>(R.id.img_thumb).performClick()
        // The gallery is built from the intent the thumbnail tap started, so it gets the same
        // extras a real launch would.
        return Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * The row as the list lays it out now.
     */
    private fun row(gallery: GalleryActivity, position: Int): View {
        val list = gallery.findViewById<RecyclerView>(R.id.rv_gallery)
        // A height of 2000 px is enough to lay out all three rows, so any position has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(gallery: GalleryActivity, position: Int) = row(gallery, position).performClick()

    private fun toggle(gallery: GalleryActivity) = gallery.findViewById<ToggleButton>(R.id.toggle_check_all)

    /**
     * Names of the chosen items, in the adapter's newest-first order.
     */
    private fun chosen(gallery: GalleryActivity) = gallery.adapter.getListGallery().filter { it.isChoose }.map { File(it.path).name }

    @Test
    fun listsTheFolderNewestFirstWithVideosMarked() {
        val gallery = openGallery()
        // The adapter lists newest first, which is the reverse of names.
        assertEquals(names.reversed(), gallery.adapter.getListGallery().map { File(it.path).name })
        // Only the mp4, at position 1, shows the video marker.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE),
            (0..2).map { row(gallery, it).findViewById<ImageView>(R.id.img_video).visibility })
    }

    @Test
    fun opensEmptyWithoutTheFolder() {
        val main = Start.launch().get()
        // The folder is removed after launch, and the gallery opens with no rows instead of
        // failing.
        folder.deleteRecursively()
        main.findViewById<View>(R.id.img_thumb).performClick()
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(0, gallery.adapter.itemCount)
    }

    @Test
    fun tapOpensTheFileThroughTheFileProvider() {
        val gallery = openGallery()
        tap(gallery, 0)
        val image = shadowOf(gallery).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, image.action)
        assertEquals("image/*", image.type)
        // Position 0 is names[2], the newest file, served under the provider's glitch_camera path
        // with read permission granted.
        assertEquals(Uri.parse("content://${gallery.packageName}.provider/glitch_camera/${names[2]}"), image.data)
        assertTrue(image.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        tap(gallery, 1)
        assertEquals("video/mp4", shadowOf(gallery).nextStartedActivity.type)
    }

    @Test
    fun longPressChoosesTapsToggleSelectAllAndBackLeavesChooseMode() {
        val gallery = openGallery()
        // A long press enters choose mode and chooses the pressed row.
        row(gallery, 1).performLongClick()
        assertTrue(gallery.adapter.isChooseMode())
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.img_delete).visibility)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.img_back).visibility)
        // Idling lets the select-all view be laid out before its position is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gallery.findViewById<View>(R.id.view_select_all).top >= 0)
        assertEquals(listOf(names[1]), chosen(gallery))
        assertEquals(View.VISIBLE, row(gallery, 1).findViewById<View>(R.id.img_choose).visibility)
        // In choose mode a tap toggles a row instead of opening it, so two of three are chosen and
        // the toggle stays off.
        tap(gallery, 0)
        assertFalse(toggle(gallery).isChecked)
        tap(gallery, 2)
        // With all three chosen the toggle turns on, and unchoosing one turns it off again.
        assertTrue(toggle(gallery).isChecked)
        tap(gallery, 2)
        assertEquals(listOf(names[2], names[1]), chosen(gallery))
        assertFalse(toggle(gallery).isChecked)
        // None of these taps opened a file.
        assertTrue(shadowOf(gallery).nextStartedActivity == null)

        // The first select-all tap chooses every row and the second clears them all.
        gallery.findViewById<View>(R.id.view_select_all).performClick()
        assertEquals(3, chosen(gallery).size)
        gallery.findViewById<View>(R.id.view_select_all).performClick()
        assertEquals(0, chosen(gallery).size)

        // Back leaves choose mode without finishing the gallery.
        gallery.onBackPressed()
        assertFalse(gallery.adapter.isChooseMode())
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.img_back).visibility)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.img_share).visibility)
        assertFalse(gallery.isFinishing)
    }

    @Test
    fun shareSendsEveryChosenFileInOneIntent() {
        val gallery = openGallery()
        // Rows 0 and 2 are chosen, so the share carries names[2] then names[0].
        row(gallery, 0).performLongClick()
        tap(gallery, 2)
        gallery.findViewById<View>(R.id.img_share).performClick()
        val share = shadowOf(gallery).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val streams = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf(names[2], names[0]), streams.map { it.lastPathSegment })
        assertTrue(streams.all { it.authority == "${gallery.packageName}.provider" })
    }

    @Test
    fun deleteAsksThenRemovesTheRowsAndFilesOrKeepsThemOnCancel() {
        val gallery = openGallery()
        row(gallery, 0).performLongClick()
        // Clears the long-pressed choice, so delete with nothing chosen shows a toast.
        gallery.adapter.setCheckAll(false)
        gallery.findViewById<View>(R.id.img_delete).performClick()
        assertEquals(gallery.getString(R.string.you_can_choose_at_least_1_image_or_video), ShadowToast.getTextOfLatestToast())

        // Rows 0 and 1, names[2] and names[1], are chosen, so the dialog asks about 2 files.
        tap(gallery, 0)
        tap(gallery, 1)
        gallery.findViewById<View>(R.id.img_delete).performClick()
        val cancelled = ShadowDialog.getLatestDialog() as DeleteDialog
        assertEquals("${gallery.getString(R.string.do_you_want_delete)} 2 ${gallery.getString(R.string.files)}",
            cancelled.findViewById<TextView>(R.id.tv_mess).text.toString())
        // Cancel closes the dialog and leaves all three files and rows.
        cancelled.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(cancelled.isShowing)
        assertEquals(3, folder.list()!!.size)
        assertEquals(3, gallery.adapter.itemCount)

        // The two rows are still chosen after cancel, so delete asks again about them.
        gallery.findViewById<View>(R.id.img_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DeleteDialog
        dialog.findViewById<View>(R.id.tv_delete).performClick()
        assertFalse(dialog.isShowing)
        // Only names[0], the oldest file, remains in the list and on disk, and choose mode ends.
        assertEquals(listOf(names[0]), gallery.adapter.getListGallery().map { File(it.path).name })
        assertEquals(listOf(names[0]), folder.list()!!.toList())
        assertFalse(gallery.adapter.isChooseMode())
    }
}
