/*
 * Draws a curved bump along an edge: a diagonal rise, a quadratic curve over the peak, then a drop
 * back to the edge line, two edge lengths wide starting at offset. Interpolation scales the depth,
 * so 0 leaves the edge flat.
 */
package app.generation.result

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

class NotchEdgeTreatment(val size: Float, val offset: Float) : EdgeTreatment() {

    override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) {
        val localSize = size
        // For size 16, edgeLength is 10: points at offset, offset+5 at height 8, curve to
        // offset+15, and end at offset+20. The curve's apex reaches 12, not the control point's
        // 16.
        val edgeLength = size / EDGE_RATIO
        val v = offset
        shapePath.lineTo(v, 0f)
        shapePath.lineTo(
            v + edgeLength / 2f,
            -(localSize / 2f) * interpolation
        )
        shapePath.quadToPoint(
            v + edgeLength,
            -localSize * interpolation,
            v + edgeLength + edgeLength / 2f,
            -(localSize / 2f) * interpolation
        )
        shapePath.lineTo(edgeLength * 2f + v, 0f)
    }

    companion object {
        private const val EDGE_RATIO = 1.6f
    }
}
