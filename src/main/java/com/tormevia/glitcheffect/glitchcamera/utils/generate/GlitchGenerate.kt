/*
 * Builds the fixed, ordered list of glitch effects. Each entry pairs a display name with a raw
 * resource id and a thumbnail path under thumb/glitch.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.generate

import android.content.Context

import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.models.GlitchModel

import java.util.ArrayList

object GlitchGenerate {
    /**
     * A new list is built on every call, but the declared return type is read-only. Entry 0 takes
     * its name from the localized R.string.normal, and the other ten use fixed names, so a
     * position in the list identifies the effect.
     */
    fun getListGlitch(context: Context): List<GlitchModel> {
        val result = ArrayList<GlitchModel>()
        result.add(GlitchModel(
                context.resources.getString(R.string.normal),
                R.raw.camera_fragment_glitch,
                "thumb/glitch/no_glitch.png"
        ))
        result.add(GlitchModel("Glitch 01", R.raw.camera_fragment_glitch_01, "thumb/glitch/thumb_glitch_01.png"))
        result.add(GlitchModel("Glitch 02", R.raw.camera_fragment_glitch_02, "thumb/glitch/thumb_glitch_02.png"))
        result.add(GlitchModel("Glitch 03", R.raw.camera_fragment_glitch_03, "thumb/glitch/thumb_glitch_03.png"))
        result.add(GlitchModel("Glitch 04", R.raw.camera_fragment_glitch_04, "thumb/glitch/thumb_glitch_04.png"))
        result.add(GlitchModel("Glitch 05", R.raw.camera_fragment_glitch_05, "thumb/glitch/thumb_glitch_05.png"))
        result.add(GlitchModel("Glitch 06", R.raw.camera_fragment_glitch_06, "thumb/glitch/thumb_glitch_06.png"))
        result.add(GlitchModel("Glitch 07", R.raw.camera_fragment_glitch_07, "thumb/glitch/thumb_glitch_07.png"))
        // The VHS entries carry on the resource and thumbnail numbering from 08 to 10, although
        // their display names restart at 01.
        result.add(GlitchModel("VHS 01", R.raw.camera_fragment_glitch_08, "thumb/glitch/thumb_glitch_08.png"))
        result.add(GlitchModel("VHS 02", R.raw.camera_fragment_glitch_09, "thumb/glitch/thumb_glitch_09.png"))
        result.add(GlitchModel("VHS 03", R.raw.camera_fragment_glitch_10, "thumb/glitch/thumb_glitch_10.png"))
        return result
    }
}
