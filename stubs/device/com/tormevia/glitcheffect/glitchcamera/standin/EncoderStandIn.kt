// Stand-in for the video encoder device under Robolectric (its ShadowMediaCodec): it gives the
// encoder an input surface and ends the stream when asked, so recording runs from start to stop.
package com.tormevia.glitcheffect.glitchcamera.standin

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaCodec

@Implements(MediaCodec::class)
class EncoderStandIn : ShadowMediaCodec() {
    @RealObject
    private lateinit var codec: MediaCodec

    @Implementation
    protected fun createInputSurface(): Surface {
        return Surface(SurfaceTexture(0))
    }

    /**
     * The last frame goes through the codec as an empty buffer marked as the end of the stream.
     */
    @Implementation
    protected fun signalEndOfInputStream() {
        val index = codec.dequeueInputBuffer(0)
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }
}
