// Stand-in for the ad service's interstitial, which is not to be had here: no ad is shown.
package com.znitenda

import android.app.Activity
import android.util.Log

object A {
    @JvmStatic
    fun f(activity: Activity) {
        Log.d("ZAndroidSDK", "ad service stand-in: no interstitial on ${activity.localClassName}")
    }
}
