/*
 * Base for dialogs whose onCreate runs fixed hooks in order: window setup, layout inflation, then
 * view lookup, view declaration and click wiring.
 */
package com.tormevia.glitcheffect.glitchcamera.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle

abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun declareUI()
    abstract fun getLayoutID(): Int
    abstract fun initAction()
    abstract fun initUI()
    abstract fun initWindow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        initWindow()
        setContentView(getLayoutID())
        initUI()
        declareUI()
        initAction()
    }
}
