// Stand-in for the ad service's banner, which is not to be had here: the banner area stays empty.
package com.tormevia.glitcheffect.glitchcamera.utils

import android.app.Activity
import android.util.Log
import android.widget.RelativeLayout

object Ads {
    fun loadBannerAds(activity: Activity, layout: RelativeLayout) {
        Log.d("Ads", "ad service stand-in: no banner in ${activity.localClassName} (${layout.childCount} views)")
    }
}
