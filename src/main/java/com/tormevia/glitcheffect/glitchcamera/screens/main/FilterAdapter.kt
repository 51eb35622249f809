/*
 * Lists the filters from FilterGenerate with asset thumbnails and names, and highlights the one at
 * indexFilter. A tap on another filter updates indexFilter, tells the listener, then redraws every
 * row so the highlight moves. filterRes gives the chosen filter's shader resource.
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
import com.tormevia.glitcheffect.glitchcamera.utils.generate.FilterGenerate
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewRegular

/**
 * The filters of FilterGenerate; the chosen one is highlighted and its shader is filterRes.
 */
class FilterAdapter(var context: Context) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
    /**
     * Loaded once, when the adapter is built.
     */
    private val listFilter = FilterGenerate.getListFilter(context)
    private var listener: FilterAdapterListener? = null
    /**
     * The first filter is chosen by default. Setting this from outside does not redraw.
     */
    var indexFilter = 0
    /**
     * indexFilter must be within the list's range, or this throws.
     */
    val filterRes: Int
        get() = listFilter[indexFilter].filterRes

    fun setListener(listener: FilterAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false))
    }

    override fun getItemCount(): Int {
        return listFilter.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val thumb = holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_filter)
        Glide.with(context).load(Uri.parse("file:///android_asset/" + listFilter[position].filterThumb)).into(thumb)
        holder.itemView.findViewById<TextViewRegular>(R.id.tv_name_filter).text = listFilter[position].filterName
        if (indexFilter == position) {
            thumb.setBackgroundResource(R.drawable.background_tab_selected)
        } else {
            thumb.background = null
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the filter already chosen does nothing, so the listener is not called
                // again.
                if (indexFilter != holder.adapterPosition) {
                    indexFilter = holder.adapterPosition
                    listener?.onItemClick(indexFilter)
                    notifyDataSetChanged()
                }
            }
        })
    }

    interface FilterAdapterListener {
        fun onItemClick(position: Int)
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
