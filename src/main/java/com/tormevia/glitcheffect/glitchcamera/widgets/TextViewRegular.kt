/*
 * Applies the regular font from FontCache in init, after the superclass constructor has run, so it
 * replaces any typeface set through XML attributes.
 */
package com.tormevia.glitcheffect.glitchcamera.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tormevia.glitcheffect.glitchcamera.utils.FontCache

/**
 * A TextView in the app's regular font (assets/fonts).
 */
class TextViewRegular @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = FontCache.getTypeface("DejaVuSans.ttf", context)
    }
}
