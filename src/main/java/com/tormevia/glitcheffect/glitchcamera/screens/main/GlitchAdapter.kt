/*
 * Shows the glitch effects from GlitchGenerate in a RecyclerView, with each row's asset thumbnail
 * loaded by Glide and its name, and the selected row's thumbnail on a highlighted background.
 * indexGlitch holds the selection and glitchRes reads that effect's shader resource, which the
 * picture callback reads when it builds the still's renderer. A tap on a different row stores its
 * position, tells the listener, then rebinds every row so the highlight moves.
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
import com.tormevia.glitcheffect.glitchcamera.utils.generate.GlitchGenerate
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewRegular

/**
 * The glitch effects of GlitchGenerate; the chosen one is highlighted and its shader is glitchRes.
 */
class GlitchAdapter(var context: Context) : RecyclerView.Adapter<GlitchAdapter.GlitchViewHolder>() {
    /**
     * Loaded once at construction, so the list's order fixes what each position and indexGlitch
     * refer to.
     */
    private val listGlitch = GlitchGenerate.getListGlitch(context)
    private var listener: GlitchAdapterListener? = null
    /**
     * Starts at 0, so the first effect is selected; it is not range-checked, and glitchRes throws
     * for an index outside the list.
     */
    var indexGlitch = 0
    val glitchRes: Int
        get() = listGlitch[indexGlitch].glitchRes

    fun setListener(listener: GlitchAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GlitchViewHolder {
        return GlitchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false))
    }

    override fun getItemCount(): Int {
        return listGlitch.size
    }

    override fun onBindViewHolder(holder: GlitchViewHolder, position: Int) {
        val thumb = holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_filter)
        Glide.with(context).load(Uri.parse("file:///android_asset/" + listGlitch[position].glitchThumb)).into(thumb)
        holder.itemView.findViewById<TextViewRegular>(R.id.tv_name_filter).text = listGlitch[position].glitchName
        // The background is set or cleared on every bind because a recycled view may still carry
        // another row's highlight.
        if (indexGlitch == position) {
            thumb.setBackgroundResource(R.drawable.background_tab_selected)
        } else {
            thumb.background = null
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The position is read at click time, not the bound position, so it matches the
                // row's current place; tapping the selected row does nothing.
                if (indexGlitch != holder.adapterPosition) {
                    indexGlitch = holder.adapterPosition
                    listener?.onItemClick(indexGlitch)
                    // Every row is rebound so the old row loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged()
                }
            }
        })
    }

    interface GlitchAdapterListener {
        fun onItemClick(position: Int)
    }

    class GlitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
