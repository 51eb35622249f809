/*
 * Shows sticker images from app assets as RecyclerView rows with a single selected index, which is
 * drawn with a highlighted background. indexSticker starts at 0, so the first item begins
 * selected. Tapping another item stores its position, reports it to listener and rebinds all rows
 * so the old highlight clears.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormevia.glitcheffect.glitchcamera.R

class StickerAdapter(var context: Context, private val listSticker: List<String>) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {
    var listener: StickerAdapterListener? = null
    var indexSticker = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)
        return StickerViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listSticker.size
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        Glide.with(context).load(Uri.parse("file:///android_asset/" + listSticker[position]))
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_sticker))
        if (indexSticker == position) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_sticker).setBackgroundResource(R.drawable.background_tab_selected)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_sticker).background = null

        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the position at click time rather than the bound position; tapping the
                // already selected item does nothing.
                if (indexSticker != holder.adapterPosition) {
                    indexSticker = holder.adapterPosition
                    // listener must be set before the first tap; the !! throws otherwise.
                    listener!!.onClickView(indexSticker)
                    notifyDataSetChanged()
                }
            }
        })
    }

    interface StickerAdapterListener {
        fun onClickView(position: Int)
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
