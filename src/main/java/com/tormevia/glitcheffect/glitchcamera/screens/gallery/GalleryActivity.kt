/*
 * Lists the media files in a folder on external storage as a three-column grid, newest first.
 * Tapping an item opens it in another app, and a long click enters a choose mode for sharing or
 * deleting several items. setUpData fills listGallery and setUpUI hands it to the adapter, so
 * onCreate must call them in that order before any listener can run. Choose mode is held by the
 * adapter, while setSelectAllMode swaps the toolbar views, so both are changed together. After
 * each click the select-all toggle is brought back in step with the items' isChoose flags.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.gallery

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.dialogs.DeleteDialog
import com.tormevia.glitcheffect.glitchcamera.models.GalleryModel
import com.tormevia.glitcheffect.glitchcamera.utils.Ads
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewBold
import com.znitenda.A

import java.io.File

import kotlin.random.Random

class GalleryActivity : AppCompatActivity() {

    /**
     * Filled once by setUpData and then given to the adapter in setUpUI.
     */
    var listGallery : MutableList<GalleryModel> = mutableListOf()
    /**
     * Assigned only in setUpUI, so the listeners and onBackPressed depend on onCreate having run.
     */
    lateinit var adapter : GalleryAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        setUpData()
        setUpUI()
        setOnClickView()
        Ads.loadBannerAds(this,findViewById<RelativeLayout>(R.id.layout_ads))

    }

    /**
     * gallery adapter listener.
     */
    private val galleryAdapterListener = object  : GalleryAdapter.GalleryAdapterListener{
        override fun onClick(position: Int) {
            // Outside choose mode the tap opens the file; inside it, the toggle is synced from the
            // item's isChoose as read after the click.
            if(!adapter.isChooseMode()) {
                val file = File(listGallery[position].path)
                // This uses the same rule as setUpData: a "jpg" extension is an image and every
                // other extension, such as "png", is sent as video/mp4.
                val type = if(file.extension == "jpg")"image/*" else "video/mp4"
                // The authority must match the FileProvider registered as packageName +
                // ".provider", and getUriForFile throws if the file lies outside that provider's
                // paths. The read flag lets the viewer open the content URI.
                startActivity(
                    Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(this@GalleryActivity,"$packageName.provider",file),type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            } else {
                if(!adapter.getListGallery()[position].isChoose){
                    findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = false
                } else if (adapter.getListGallery().all { it.isChoose }) {
                    findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = true
                }
            }
        }

        override fun onLongClick(position: Int) {
            // A long click first switches the toolbar into choose mode, then syncs the toggle the
            // same way onClick does.
            setSelectAllMode(true)
            if(!adapter.getListGallery()[position].isChoose){
                findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = false
            } else if (adapter.getListGallery().all { it.isChoose }) {
                findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = true
            }
        }
    }

    /**
     * on click listener.
     */
    private val onClickListener = object  : View.OnClickListener{
        override fun onClick(view: View?) {
            when(view?.id){
                R.id.img_back -> onBackPressed()
                R.id.view_select_all -> {
                    // The toggle is flipped first, and its new state is then pushed to every item
                    // through setCheckAll.
                    findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = !findViewById<ToggleButton>(R.id.toggle_check_all).isChecked
                    adapter.setCheckAll(findViewById<ToggleButton>(R.id.toggle_check_all).isChecked)
                    adapter.notifyDataSetChanged()
                }
                R.id.img_share -> {
                    handleShareGallery()
                }
                R.id.img_delete -> {
                    handleDeleteGallery()
                }
            }
        }
    }

    override fun onBackPressed() {
        // In choose mode, Back only leaves that mode, so a second press is needed to close the
        // screen.
        if(adapter.isChooseMode()){
            adapter.setChooseMode(false)
            adapter.notifyDataSetChanged()
            setSelectAllMode(false)
        } else {
            super.onBackPressed()
        }
    }
    private  fun setOnClickView(){
        findViewById<ImageView>(R.id.img_share).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_delete).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_back).setOnClickListener(onClickListener)
        findViewById<ConstraintLayout>(R.id.view_select_all).setOnClickListener(onClickListener)
    }
    private fun setUpData(){
        // get path media.
        val rootFolder = Environment.getExternalStorageDirectory().absolutePath + "/GlitchCamera"
        // No folder yet, or none readable: the list stays empty.
        val gallery = File(rootFolder).listFiles() ?: return
        // Sorting by lastModified in descending order puts the newest files first, and an array
        // with one entry needs no sort.
        if(gallery.size > 1)
            gallery.sortByDescending { it.lastModified() }
        for (file in gallery) {
            var type = GalleryModel.GalleryType.TYPE_IMAGE
            val path = file.absolutePath
            // check video
            if(file.extension != "jpg"){
                type = GalleryModel.GalleryType.TYPE_VIDEO
            }
            listGallery.add(GalleryModel(path,type))
        }

    }

    /**
     * set up ui.
     */
    private fun setUpUI(){
        findViewById<RecyclerView>(R.id.rv_gallery).setHasFixedSize(true)
        // The grid uses three columns.
        findViewById<RecyclerView>(R.id.rv_gallery).layoutManager = GridLayoutManager(this,3)
        adapter =  GalleryAdapter(this,listGallery)
        adapter.setListener(galleryAdapterListener)
        findViewById<RecyclerView>(R.id.rv_gallery).adapter = adapter
    }

    /**
     * handle delete the chosen gallery items.
     */
    private fun handleDeleteGallery(){
        // filter returns a new list, so removing rows from the adapter's list inside onDelete does
        // not disturb this loop.
        val listDelete = adapter.getListGallery().filter { it.isChoose }
        if(listDelete.isEmpty()){
            Toast.makeText(this,R.string.you_can_choose_at_least_1_image_or_video,Toast.LENGTH_SHORT)
                .show()
            return
        }

        // init dialog
        val dialog = DeleteDialog(this,listDelete.size)
        dialog.listener = (object  : DeleteDialog.DeleteDialogListener{
            override fun onDelete() {
                for (modelDelete in listDelete) {
                    // Each position is looked up again by path because every removal shifts the
                    // positions of the items after it.
                    adapter.getListGallery().indexOfFirst {
                        it.path == modelDelete.path
                    }.also {
                        adapter.getListGallery().removeAt(it)
                        adapter.notifyItemRemoved(it)
                    }

                    val del = File(modelDelete.path)
                    del.delete()
                }
                // After the deletions, the toggle, the toolbar and the adapter's choose mode are
                // all reset.
                findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = false
                setSelectAllMode(false)
                adapter.setChooseMode(false)

                dialog.dismiss()
            }
        })
        // This listener runs on every dismissal, whether the user confirmed or cancelled.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {
                // Random.nextInt() can be negative, but any multiple of 3 still leaves a remainder
                // of 0, so A.f runs on about one dismissal in three.
                if(Random.nextInt() % 3 ==0)
                    A.f(this@GalleryActivity)
            }
        })

        dialog.show()

    }

    /**
     * handle share gallery.
     */
    private fun handleShareGallery(){
        // Only the chosen items are shared, and if none are chosen an empty stream list is still
        // sent.
        val listShare = adapter.getListGallery().filter { it.isChoose }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.")
        shareIntent.type = "*/*"
        val shareFiles= ArrayList<Uri>()
        listShare.forEach {
            val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(it.path))
            shareFiles.add(uri)

        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFiles)
        startActivity(shareIntent)
    }

    /**
     * set select all mode.
     * @param isSelectAll Boolean
     */
    private fun setSelectAllMode(isSelectAll : Boolean){
        // Passing true shows share, delete and select-all and hides back and the title, while
        // false does the reverse.
        if(isSelectAll){
            findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.view_select_all).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_back).visibility = View.GONE
            findViewById<TextViewBold>(R.id.tv_title).visibility = View.GONE
        } else {
            // Leaving choose mode always unchecks the toggle, so the next choose session starts
            // with nothing marked as all selected.
            findViewById<ToggleButton>(R.id.toggle_check_all).isChecked = false
            findViewById<ImageView>(R.id.img_share).visibility = View.GONE
            findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.view_select_all).visibility = View.GONE
            findViewById<ImageView>(R.id.img_back).visibility = View.VISIBLE
            findViewById<TextViewBold>(R.id.tv_title).visibility = View.VISIBLE

        }
    }



}
