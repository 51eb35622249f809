/*
 * Dialog that offers to rate the app. The rate button opens this package's store page, trying the
 * market scheme first and a web link if no app handles it; either button then closes the dialog.
 */
package com.tormevia.glitcheffect.glitchcamera.dialogs

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.widgets.TextViewBold

class RateDialog(context: Context) : BaseDialog(context) {

    override fun declareUI() {}
    override fun getLayoutID(): Int {
        return R.layout.dialog_rate_app
    }

    override fun initAction() {
        findViewById<TextViewBold>(R.id.tv_rate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The package name comes from the running context, so the link points at whichever
                // app hosts the dialog.
                val uri = Uri.parse("market://details?id=" + getContext().packageName)
                val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task rather than on top of this one.
                val flags: Int =
                    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                intent.addFlags(flags)
                // ActivityNotFoundException means no installed app accepts the market URI; the
                // catch then retries with the web address, without the flags.
                try {
                    getContext().startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No store app installed: open the store page in a browser
                    getContext().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().packageName)
                        )
                    )
                }
                // Reached after either launch path succeeds.
                dismiss()
            }
        })
        findViewById<TextViewBold>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    override fun initWindow() {
        val window: Window = getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    @SuppressLint("SetTextI18n")
    override fun initUI() {
    }
}
