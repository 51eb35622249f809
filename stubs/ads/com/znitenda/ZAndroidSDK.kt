// Stand-in for the ad service's SDK, which is not to be had here: it starts nothing and shows no ad.
package com.znitenda

import android.app.Activity
import android.util.Log

object ZAndroidSDK {
    @JvmStatic
    fun init(activity: Activity) {
        Log.d("ZAndroidSDK", "ad service stand-in: init for ${activity.packageName}")
    }
}
