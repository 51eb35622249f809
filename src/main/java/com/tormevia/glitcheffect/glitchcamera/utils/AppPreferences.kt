/*
 * Keeps the image ratio, flash state, capture timer and last path in one private SharedPreferences
 * file, each exposed as a read/write property. init must run first, because any property access
 * before it throws on the lateinit preferences.
 */
package com.tormevia.glitcheffect.glitchcamera.utils

import android.content.Context
import android.content.SharedPreferences

import kotlin.Pair

object AppPreferences {
    private lateinit var preferences: SharedPreferences
    private const val MODE = Context.MODE_PRIVATE
    private const val NAME = "S10GalaxyCamera"

    /**
     * Each Pair holds the stored key first and the default returned while that key is absent.
     */
    private val RATIO_IMAGE = Pair("RATIO_IMAGE", "RATIO_3_4")
    private val FLASH_STATE = Pair("FLASH_STATE", 0)
    private val TIMER_CAPTURE = Pair("TIMER_CAPTURE", 0)
    private val LAST_PATH = Pair("LAST_PATH", "")

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * Runs the operation on a fresh editor, then apply() updates memory at once and writes to disk
     * asynchronously.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * The !! relies on getString returning the non-null default when the key is missing.
     */
    var ratioImage: String
        get() = preferences.getString(RATIO_IMAGE.first, RATIO_IMAGE.second)!!
        set(value) = preferences.edit {
            it.putString(RATIO_IMAGE.first, value)
        }

    var flashState: Int
        get() = preferences.getInt(FLASH_STATE.first, FLASH_STATE.second)
        set(value) = preferences.edit {
            it.putInt(FLASH_STATE.first, value)
        }
    var timerCapture: Int
        get() = preferences.getInt(TIMER_CAPTURE.first, TIMER_CAPTURE.second)
        set(value) = preferences.edit {
            it.putInt(TIMER_CAPTURE.first, value)
        }
    var lastPath: String
        get() = preferences.getString(LAST_PATH.first, LAST_PATH.second)!!
        set(value) = preferences.edit {
            it.putString(LAST_PATH.first, value)
        }
}
