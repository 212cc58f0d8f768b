package app.filter

import android.graphics.PointF

/**
 * Where an overlay sits in the video frame, in fractions of the frame: [size] is its width and
 * height (1,1 fills the frame), [position] its centre (0.5,0.5 is the middle); [rotation] is in
 * degrees, clockwise.
 */
class OverlayTransform(val size: PointF, val position: PointF, val rotation: Float)
