/*
 * Confirmation dialog that asks whether to delete a given number of files. The delete button
 * forwards to a listener and the cancel button just dismisses.
 */
package com.tormevia.glitcheffect.glitchcamera.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewBold
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewRegular

class DeleteDialog(context: Context, private var numberOfFile: Int) : BaseDialog(context) {

    /**
     * Must be assigned before the delete button is tapped, because the click handler dereferences
     * it with !!.
     */
    var listener: DeleteDialogListener? = null

    override fun declareUI() {}
    override fun getLayoutID(): Int {
        return R.layout.dialog_delete_file
    }

    override fun initAction() {
        findViewById<TextViewBold>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Nothing here dismisses the dialog; only the cancel button does.
                listener!!.onDelete()
            }
        })
        findViewById<TextViewBold>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    override fun initWindow() {
        val window: Window? = getWindow()
        // Only the layout's own background shows.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Called in initWindow, so it runs before setContentView as BaseDialog orders it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    @SuppressLint("SetTextI18n")
    override fun initUI() {
        val tvMess = findViewById<TextViewRegular>(R.id.tv_mess)
        // Builds the message as text, count, then unit. A count of 3 gives "... 3" plus the plural
        // string, while 1 and also 0 take the singular, since only counts above 1 use the plural.
        tvMess.setText(StringBuilder().append(getContext().resources.getString(R.string.do_you_want_delete)).append(' ').append(numberOfFile)
            .append(' ').append(if (numberOfFile > 1) getContext().resources.getString(R.string.files) else getContext().resources.getString(
                R.string.file
            )).toString())
    }

    interface DeleteDialogListener {
        fun onDelete()
    }
}
