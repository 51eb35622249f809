/*
 * Builds the fixed, ordered list of filters for the camera. Each entry pairs a display name with a
 * raw resource id and a thumbnail path under thumb/filter.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.generate

import android.content.Context

import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.s10camera.s10galaxycamera.models.FilterModel

import java.util.ArrayList

object FilterGenerate {
    /**
     * A new list is built on every call. Entry 0 takes its name from the localized
     * R.string.normal, and the other ten use fixed English names, giving eleven entries.
     */
    fun getListFilter(context: Context): ArrayList<FilterModel> {
        val result = ArrayList<FilterModel>()
        result.add(FilterModel(
                context.resources.getString(R.string.normal),
                R.raw.camera_fragment_filter,
                "thumb/filter/no_filter.png"
        ))
        result.add(FilterModel("Nature", R.raw.camera_fragment_filter_01, "thumb/filter/nature.png"))
        result.add(FilterModel("Retro", R.raw.camera_fragment_filter_02, "thumb/filter/retro.png"))
        result.add(FilterModel("Sweet", R.raw.camera_fragment_filter_03, "thumb/filter/sweet.png"))
        result.add(FilterModel("Violet", R.raw.camera_fragment_filter_04, "thumb/filter/violet.png"))
        result.add(FilterModel("Brighter", R.raw.camera_fragment_filter_05, "thumb/filter/brighter.png"))
        result.add(FilterModel("Cold", R.raw.camera_fragment_filter_06, "thumb/filter/cold.png"))
        result.add(FilterModel("Daily", R.raw.camera_fragment_filter_07, "thumb/filter/daily.png"))
        // Display names and thumbnail files are numbered differently: Film 01 uses "film 2.png",
        // Film 02 "film 3.png" and Film 03 "film.png". These paths contain spaces and must match
        // the file names exactly.
        result.add(FilterModel("Film 01", R.raw.camera_fragment_filter_08, "thumb/filter/film 2.png"))
        result.add(FilterModel("Film 02", R.raw.camera_fragment_filter_09, "thumb/filter/film 3.png"))
        result.add(FilterModel("Film 03", R.raw.camera_fragment_filter_10, "thumb/filter/film.png"))
        return result
    }
}
