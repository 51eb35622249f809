/*
 * Holds camera setting values as constants, each group kept in the companion of its own
 * runtime-retained annotation class, so callers refer to them as, for example, TimerSet.TIMER_5S
 * or CameraSize.RATIO_1_1.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.helper

object CameraHelper {

    @Retention(AnnotationRetention.RUNTIME)
    annotation class Record {
        companion object {
            /**
             * The three recording states are the distinct integers 0, 1 and 2.
             */
            const val RECORDING_OFF = 0
            const val RECORDING_ON = 1
            const val RECORDING_RESUMED = 2
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class TimerSet {
        companion object {
            /**
             * Each timer value is the number in its name, with TIMER_OFF as 0.
             */
            const val TIMER_OFF = 0
            const val TIMER_3S = 3
            const val TIMER_5S = 5
            const val TIMER_10S = 10
            const val TIMER_15S = 15
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class CameraSize {
        companion object {
            /**
             * The ratio constants are strings whose values repeat their own names.
             */
            const val RATIO_3_4 = "RATIO_3_4"
            const val RATIO_9_16 = "RATIO_9_16"
            const val RATIO_FULL = "RATIO_FULL"
            const val RATIO_1_1 = "RATIO_1_1"
        }
    }
}
