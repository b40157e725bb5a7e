package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.os.Build

import androidx.annotation.RequiresApi

import java.nio.ByteBuffer

@RequiresApi(16)
class OutputBufferCompat(var currentDecoder: MediaCodec) {
    // Before API 21 the codec only hands out its output buffers as a whole array.
    @Suppress("DEPRECATION")
    private val decoderOutputBuffers: Array<ByteBuffer>? =
        if (Build.VERSION.SDK_INT < 21) this.currentDecoder.outputBuffers else null

    /**
     * The operator form lets callers write buffers[i]; i must be an index handed out by
     * dequeueOutputBuffer.
     */
    operator fun get(i: Int): ByteBuffer? {
        return if (Build.VERSION.SDK_INT >= 21) {
            this.currentDecoder.getOutputBuffer(i)
        } else {
            this.decoderOutputBuffers!![i]
        }
    }
}
