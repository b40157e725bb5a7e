/*
 * Builds a transform matrix that rotates by the transform settings' rotation and, when horizontal
 * flipping is on, mirrors horizontally, both about the center of the show state's visible rect. It
 * then converts the matrix to GL form, sets it on the request and returns the source texture
 * requested with it.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.ImageMatrix
import com.renratro.android.obfuscated.Requested
import com.renratro.android.obfuscated.Texture

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxTransformOperation : RoxGlOperation() {
    val showState: EditorShowState by lazy { stateHandler.get(EditorShowState::class.java) }
    val transformSettings: TransformSettings by lazy { stateHandler.get(TransformSettings::class.java) }

    override val estimatedMemoryConsumptionFactor = 1f

    override fun doOperation(requested: Requested): Texture {
        val request = Request.from(requested)
        val crop = showState.visibleRect

        val matrix = ImageMatrix.create().apply {
            // Rotation is applied first and the mirror after it, so the flip acts on the already
            // rotated image.
            postRotate(transformSettings.rotation, crop.exactCenterX(), crop.exactCenterY())
            if (transformSettings.flipHorizontal) {
                postScale(-1f, 1f, crop.exactCenterX(), crop.exactCenterY())
            }
        }

        val glMatrix = matrix.toGlMatrix()
        request.matrix = glMatrix

        glMatrix.recycle()
        matrix.recycle()

        // The matrix must be set on the request before the source is requested.
        val texture = requestSourceAsTexture(request)

        // The request is released only after the texture has been obtained.
        request.release()

        return texture
    }

}
