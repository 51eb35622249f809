/*
 * Shows gallery files as thumbnails, with a video mark on videos and a check mark on chosen items
 * in choose mode. The choices live in the shared GalleryModel list, and this adapter changes them
 * in place. Taps and long presses first update the choice and redraw, then report the position to
 * the listener.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.models.GalleryModel
import java.io.File

/**
 * The files of the gallery. In choose mode a tap toggles the item; a long press starts choose mode
 * with that item chosen.
 */
class GalleryAdapter(var context: Context, private val listGallery: MutableList<GalleryModel>) :
    RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {
    private var listener: GalleryAdapterListener? = null
    /**
     * Every row's check mark depends on this flag, so changing it needs a redraw of the whole
     * list.
     */
    private var chooseMode = false

    fun setListener(listener: GalleryAdapterListener) {
        this.listener = listener
    }

    fun isChooseMode(): Boolean {
        return chooseMode
    }

    /**
     * Leaving choose mode clears every choice.
     */
    fun setChooseMode(chooseMode: Boolean) {
        // Only the models change here; rows are redrawn when the caller notifies the adapter.
        this.chooseMode = chooseMode
        if (!chooseMode) {
            setCheckAll(false)
        }
    }

    fun getListGallery(): MutableList<GalleryModel> {
        return listGallery
    }

    fun setCheckAll(isCheck: Boolean) {
        listGallery.forEach { it.isChoose = isCheck }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        return GalleryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false))
    }

    override fun getItemCount(): Int {
        return listGallery.size
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val model = listGallery[position]
        // Glide takes a still frame from a video file.
        Glide.with(context).load(File(model.path)).into(holder.itemView.findViewById<ImageView>(R.id.img_gallery))
        holder.itemView.findViewById<ImageView>(R.id.img_video).visibility =
            if (model.type == GalleryModel.GalleryType.TYPE_VIDEO) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.img_choose).visibility =
            if (chooseMode && model.isChoose) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The holder's current position is read at tap time, not the bound position, since
            // items may have moved since binding.
            val index = holder.adapterPosition
            if (chooseMode) {
                // Only this row is redrawn. The listener is called in both modes.
                listGallery[index].isChoose = !listGallery[index].isChoose
                notifyItemChanged(index)
            }
            listener?.onClick(index)
        }
        holder.itemView.setOnLongClickListener {
            val index = holder.adapterPosition
            // In choose mode a long press changes no choice, but it is still reported.
            if (!chooseMode) {
                chooseMode = true
                listGallery[index].isChoose = true
                // The whole list is redrawn because entering choose mode can change any row's
                // mark.
                notifyDataSetChanged()
            }
            listener?.onLongClick(index)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    interface GalleryAdapterListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }

    class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
