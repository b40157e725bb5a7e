/*
 * Exports the edited image as a single PNG file. startExport fixes the output size and opens a
 * FileOutputStream on the path taken from SaveSettings, so it has to run before processChunk.
 * processChunk requests a tile, draws it with GlProgramPreparePNGData into a GlFrameBufferTexture
 * of that size, reads the pixels into an ARGB_8888 Bitmap and compresses that Bitmap into the
 * stream. finishingExport then drops the file and stream references.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import com.renratro.android.obfuscated.GlProgramPreparePNGData
import com.renratro.android.obfuscated.MathUtils
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.NumberUtils
import com.renratro.android.obfuscated.PreviewTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import java.io.File
import java.io.FileOutputStream

class RoxSaverPNG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    /**
     * Each getter below casts the lazily fetched StateObservable to its concrete settings class on
     * every access.
     */
    private val showStateObservable: StateObservable by lazy { stateHandler.b(EditorShowState::class.java) }
    val showState: EditorShowState
        get() = showStateObservable as EditorShowState
    private val saveSettingsObservable: StateObservable by lazy { stateHandler.b(SaveSettings::class.java) }
    val saveSettings: SaveSettings
        get() = saveSettingsObservable as SaveSettings
    private val transformSettingsObservable: StateObservable by lazy { stateHandler.b(TransformSettings::class.java) }
    val transformSettings: TransformSettings
        get() = transformSettingsObservable as TransformSettings

    val exportPath: String by
        AbstractRoxSaver.b<String> { saveSettings.v() }

    private val prepareTexture: GlFrameBufferTexture by
        AbstractRoxSaver.b<GlFrameBufferTexture> {
            GlFrameBufferTexture().apply {
                // GL_NEAREST samples single texels, so the read-back pixels are not blended with
                // their neighbours.
                setFilter(GLES20.GL_NEAREST)
            }
        }

    private val colorShiftGlProgram: GlProgramPreparePNGData by
        AbstractRoxSaver.b<GlProgramPreparePNGData> {
            GlProgramPreparePNGData()
        }

    override fun startChunkBench() {
    }

    override fun interruptChunkBench() {
    }

    private var exportStream: FileOutputStream? = null
    private var exportFile: File? = null

    /**
     * These are set only in startExport, and processChunk uses them for both the framebuffer size
     * and the Bitmap size, so the two always match.
     */
    private var outputWidth = 0
    private var outputHeight = 0

    override fun finishingExport() {
        exportFile = null
        exportStream = null
    }

    override fun processChunk(chunk: Int): ProcessResult {
        val rect = MultiRect.obtain()
        transformSettings.a(rect)
        // When requestTile returns null, the chunk reports INIT_PHASE and nothing is drawn or
        // written. A non-null tile is passed to updatePreviewTexture before drawing.
        val previewTexture = requestTile(rect).also { rect.a() }?.also { updatePreviewTexture(it) }
            ?: return ProcessResult.INIT_PHASE

        val prepareTexture = this.prepareTexture
        prepareTexture.c(
            outputWidth, outputHeight
        )
        prepareTexture.run {
            try {
                prepareTexture.b(true)
                (colorShiftGlProgram.apply {
                    i()
                    a(previewTexture)
                }).c()
            } catch (e: Exception) {
                // A rendering failure is only printed: the finally step still runs, and the PNG is
                // written from whatever the framebuffer holds.
                e.printStackTrace()
            } finally {
                prepareTexture.x()
            }
        }
        // Read back the rendered pixels and write them out as PNG
        exportStream.use {
            // use closes exportStream once the block ends, even if createBitmap or compress
            // throws.
            val bitmap = Bitmap.createBitmap(
                prepareTexture.a().a(),
                outputWidth,
                outputHeight,
                Bitmap.Config.ARGB_8888
            )

            // Quality 100 is passed, but PNG is lossless and Android ignores the quality value for
            // it.
            bitmap.compress(
                Bitmap.CompressFormat.PNG,
                100,
                it
            )
            // Frees the bitmap's pixel memory as soon as the PNG bytes are in the stream.
            bitmap.recycle()
        }
        // A single successful chunk writes the whole image, so DONE is returned right away.
        return ProcessResult.DONE
    }

    override fun startExport() {
        val rect = MultiRect.obtain()
        showState.a(rect)
        val textureRequest = MultiRect.a(
            rect.width,
            rect.height,
            MathUtils.limit(rect.width.toDouble(), PreviewTexture.Companion.maxSize().toDouble()),
            MathUtils.limit(rect.height.toDouble(), PreviewTexture.Companion.maxSize().toDouble())
        )

        // When this check on TransformSettings passes, the size comes from its values. Otherwise
        // the shown rect's size, passed through MathUtils.limit against PreviewTexture.maxSize(),
        // is rounded to whole pixels.
        if (transformSettings.L().r()) {
            outputWidth = transformSettings.L().p()
            outputHeight = transformSettings.L().m()
        } else {
            outputWidth = NumberUtils.roundToInt(textureRequest.width)
            outputHeight = NumberUtils.roundToInt(textureRequest.height)
        }
        textureRequest.a()
        rect.a()

        exportFile = File(exportPath)
        // The stream opened here is the one processChunk writes and closes.
        exportStream = FileOutputStream(exportFile!!)
    }

}
