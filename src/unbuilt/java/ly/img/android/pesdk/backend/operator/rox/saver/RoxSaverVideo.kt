/*
 * Exports the edited video in chunks. startExport picks the output size, frame rate, bitrate and
 * trim window from the editor's state objects and builds a NativeVideoEncoder. processChunk then
 * renders frames from EditorShowState, passes them to the encoder and reports progress against the
 * trimmed length. Once videoEncoder.f() is true, it drains b() instead. startExport must run
 * first, because every other method reads the lateinit encoder. The last rendered frame is kept in
 * previewTexture so that interruptChunkBench can show it.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import androidx.annotation.Keep
import com.renratro.android.obfuscated.PreviewTexture
import com.renratro.android.obfuscated.TileRequest
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoder
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import kotlin.math.roundToInt

@Keep
class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) :
    AbstractRoxSaver(saveOperation) {
    /**
     * Each state object is looked up from stateHandler and cast on first access only.
     */
    private val transformSettings: TransformSettings by lazy {
        super.stateHandler.b(TransformSettings::class.java) as TransformSettings
    }
    private val showState: EditorShowState by lazy {
        super.stateHandler.b(EditorShowState::class.java) as EditorShowState
    }
    private val videoState: VideoState by lazy {
        super.stateHandler.b(VideoState::class.java) as VideoState
    }
    private val saveSettings: SaveSettings by lazy {
        super.stateHandler.b(SaveSettings::class.java) as SaveSettings
    }
    private val videoSaveSettings: VideoEditorSaveSettings by lazy {
        super.stateHandler.b(VideoEditorSaveSettings::class.java) as VideoEditorSaveSettings
    }
    private val trimSettings: TrimSettings by lazy {
        super.stateHandler.b(TrimSettings::class.java) as TrimSettings
    }
    private val loadState: LoadState by lazy {
        super.stateHandler.b(LoadState::class.java) as LoadState
    }
    private val loadSettings: LoadSettings by lazy {
        super.stateHandler.b(LoadSettings::class.java) as LoadSettings
    }
    private val exportPath by AbstractRoxSaver.b { saveSettings.v() }
    private val progressState: ProgressState by lazy {
        super.stateHandler.b(ProgressState::class.java) as ProgressState
    }

    /**
     * These stay 0 until startExport fills them.
     */
    private var exportWidth: Int = 0
    private var exportHeight: Int = 0
    private var exportFPS: Int = 0

    private var previewTexture: PreviewTexture? = null

    /**
     * Reading this before startExport throws UninitializedPropertyAccessException.
     */
    private lateinit var videoEncoder: NativeVideoEncoder

    @Keep
    override fun startExport() {
        // The size has three sources in order: L() when its r() holds, then the rendered tile size
        // when x().c() holds, then the fixed x().b and x().c values.
        if (transformSettings.L().r()) {
            exportWidth = transformSettings.L().p()
            exportHeight = transformSettings.L().m()
        } else {
            if (videoSaveSettings.x().c()) {
                // The pooled request is recycled only after its float size is rounded, so a width
                // of 1919.6 becomes 1920.
                val requestTile = TileRequest.obtain()
                showState.a(requestTile)
                exportWidth = requestTile.width.roundToInt()
                exportHeight = requestTile.height.roundToInt()
                requestTile.recycle()
            } else {
                exportWidth = videoSaveSettings.x().b
                exportHeight = videoSaveSettings.x().c
            }
        }
        // Falls back to 30 when loadState.o() is null.
        exportFPS = loadState.o()?.frameRate ?: 30


        // The bitrate is the configured value if it is positive, otherwise the source bitRate,
        // which needs loadState.o() to be non-null. A duration of 0 or less falls back to j() *
        // 1000, so j() = 12 gives 12000.
        videoEncoder = NativeVideoEncoder(
            loadSettings.u(),
            exportPath,
            exportWidth,
            exportHeight,
            exportFPS,
            videoSaveSettings.v().takeIf { it > 0 } ?: loadState.o()!!.bitRate,
            videoSaveSettings.w(),
            startTime = trimSettings.v(),
            duration = trimSettings.u().takeIf { it > 0 }
                ?: (videoState.j() * 1000),
            iFrameInterval = videoSaveSettings.y(),
            formatUnsupported = !saveSettings.b(videoSaveSettings.u())
        )
    }

    @Keep
    override fun startChunkBench() {
        // d() runs only while f() is false; interruptChunkBench mirrors this with c().
        if (!videoEncoder.f()) {
            videoEncoder.d()
        }
    }

    @Keep
    override fun processChunk(index: Int): ProcessResult {
        // Uses the same length rule as the encoder's duration, with a floor of 1 so the progress
        // range is never empty.
        val videoLength = (
            trimSettings.u().takeIf { it > 0 } ?: (videoState.j() * 1000)
        ).coerceAtLeast(1)
        // The whole drain happens inside one call, and progress is reported per step until b()
        // goes negative.
        if (videoEncoder.f()) {
            // Write Phase
            while (true) {
                val currentTime = videoEncoder.b()
                if (currentTime < 0) {
                    return ProcessResult.DONE
                }
                progressState.a(0, videoLength, currentTime)
            }
        }

        if (videoState.l()) {
            // draw the Frame into the frame texture
            val tileRequest = TileRequest.obtain()
            showState.a(tileRequest)

            // The tile is recycled whether or not a frame came back.
            val currentFrame = requestTile(tileRequest)
            tileRequest.recycle()

            if (currentFrame != null) {
                previewTexture = currentFrame

                // Progress is relative to the trim start, so n() = 5000 with a start of 2000
                // reports 3000.
                progressState.a(
                    0,
                    videoLength,
                    videoState.n() - trimSettings.v()
                )

                videoEncoder.a(currentFrame)
                // r() runs only after the frame is handed to the encoder.
                videoState.r()
                return ProcessResult.PROCESSING
            } else {
                // A null frame returns INIT_PHASE without advancing the video.
                return ProcessResult.INIT_PHASE
            }
        }
        return ProcessResult.DONE
    }

    @Keep
    override fun interruptChunkBench() {
        if (!videoEncoder.f()) {
            videoEncoder.c()
        }
        // Shows the last encoded frame once, then clears it so a later interrupt does not repeat
        // it.
        previewTexture?.let { updatePreviewTexture(it) }
        previewTexture = null
    }

    @Keep
    override fun finishingExport() {
        videoEncoder.e()
    }
}
