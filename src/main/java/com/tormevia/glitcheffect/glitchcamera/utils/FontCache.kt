/*
 * Loads typefaces from the assets fonts folder once and keeps them in a process-wide map, so later
 * requests reuse the same instance.
 */
package com.tormevia.glitcheffect.glitchcamera.utils

import android.content.Context
import android.graphics.Typeface

import java.util.HashMap

object FontCache {
    private val fontCache = HashMap<String, Typeface>()
    fun getTypeface(fontName: String, context: Context): Typeface? {
        var typeface = fontCache[fontName]
        if (typeface == null) {
            typeface = try {
                Typeface.createFromAsset(context.assets, "fonts/$fontName")
            } catch (e: Exception) {
                // Failures are not cached, so a later call retries the load.
                return null
            }
            fontCache[fontName] = typeface!!
        }
        return typeface
    }
}
