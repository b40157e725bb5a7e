package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.os.Build

import androidx.annotation.RequiresApi

import java.nio.ByteBuffer

@RequiresApi(16)
class InputBufferCompat(var currentDecoder: MediaCodec) {
    // Before API 21 the codec only hands out its input buffers as a whole array.
    @Suppress("DEPRECATION")
    private val decoderInputBuffers: Array<ByteBuffer>? =
        if (Build.VERSION.SDK_INT < 21) this.currentDecoder.inputBuffers else null

    /**
     * i must be an index handed out by dequeueInputBuffer.
     */
    fun get(i: Int): ByteBuffer? {
        // From API 21 the codec returns each buffer by index, so the cached array is only used on
        // older versions.
        return if (Build.VERSION.SDK_INT >= 21) {
            this.currentDecoder.getInputBuffer(i)
        } else {
            this.decoderInputBuffers!![i]
        }
    }
}
