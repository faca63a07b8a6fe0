/*
 * Draws a camera-scanner overlay with four layers: a dimmed area, a clear rounded window of fixed
 * aspect ratio, corner brackets around each detection, and a pie-shaped countdown over one
 * detection. onSizeChanged computes outerRect and windowRect from the view size, inset, padding
 * and aspect attributes, and onDraw dereferences both, so a size must be set before the first
 * draw. setDetections and setCurrentCountdown store state and invalidate, so every draw rebuilds
 * the bracket paths from the current list. Each touch release is hit-tested against the detection
 * polygons and reported to the click listener, with null when no polygon contains it. The
 * background can cross-fade to a colour or drawable and back to the initial dim colour.
 */
package com.jallalio.unleashed.presentation.ui.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.jallalio.unleashed.R
import app.devices.ThemeValues
import app.layout.DimensionConverter
import app.camera.model.MLDetection
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sqrt

class ScannerOverlay : ViewGroup {

    /**
     * Called on every ACTION_UP with the detection under the finger, or null when none contains
     * the point.
     */
    private var clickListener: ((MLDetection?) -> Unit)? = null
    private val cornerRadius: Float
    private val inset: Float
    private val aspectWidth: Float
    private val aspectHeight: Float
    private val padding: Float
    /**
     * CLEAR erases pixels already drawn in this view's layer rather than painting a colour; onDraw
     * uses it to punch out the background and the window.
     */
    private val clearPaint = Paint().apply { isAntiAlias = true; xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val dimPaint = Paint().apply { isAntiAlias = true; style = Paint.Style.FILL }
    private val windowClearPaint = Paint().apply { isAntiAlias = true; xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val borderPaint = Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE }
    private val outlinePaint = Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE }
    private val countdownPaint = Paint().apply { isAntiAlias = true; style = Paint.Style.FILL }
    /**
     * Null until the first onSizeChanged; onDraw and windowRectBounds use it with !! and throw
     * before then.
     */
    var windowRect: RectF? = null
    private var densityConverter: DimensionConverter
    private val defaultBackground: Drawable
    private var detections: List<MLDetection> = listOf()
    private var outerRect: RectF? = null
    /**
     * Pairs a detection key with a percentage; onDraw sweeps value * 3.6 degrees, so 100 draws a
     * full circle.
     */
    private var currentCountdown: Pair<UUID, Int>? = null


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {

        // Unset attributes fall back to a 4:3 window, 16dp padding, 8dp corners, 2dp border and
        // 8dp inset.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ScannerOverlay, 0, 0)
        val theme = ThemeValues(context)
        densityConverter = DimensionConverter(context)

        aspectWidth = typedArray.getFloat(R.styleable.ScannerOverlay_aspectWidth, 4f)
        aspectHeight = typedArray.getFloat(R.styleable.ScannerOverlay_aspectHeight, 3f)
        padding = typedArray.getDimensionPixelSize(R.styleable.ScannerOverlay_padding, densityConverter.toPixels(16f)).toFloat()
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.ScannerOverlay_cornerRadius, densityConverter.toPixels(8f)).toFloat()

        val borderColor = typedArray.getColor(R.styleable.ScannerOverlay_borderColor, theme.getOverlayColor())
        val borderAlpha = typedArray.getFloat(R.styleable.ScannerOverlay_borderAlpha, 0.75f)
        val borderWidth = typedArray.getDimensionPixelSize(R.styleable.ScannerOverlay_borderWidth, densityConverter.toPixels(2f)).toFloat()
        val dimColor = typedArray.getColor(R.styleable.ScannerOverlay_dimColor, theme.getOverlayColor())
        val dimAlpha = typedArray.getFloat(R.styleable.ScannerOverlay_dimAlpha, 0.5f)
        inset = typedArray.getDimensionPixelSize(R.styleable.ScannerOverlay_inset, densityConverter.toPixels(8f)).toFloat()

        typedArray.recycle()

        dimPaint.color = dimColor
        // Converts the 0..1 float to 0..255, e.g. the default 0.5 gives 127.
        dimPaint.alpha = (dimAlpha * 255).toInt()

        borderPaint.strokeWidth = borderWidth
        borderPaint.color = borderColor
        borderPaint.alpha = (borderAlpha * 255).toInt()

        outlinePaint.strokeWidth = densityConverter.toPixels(8f).toFloat()
        outlinePaint.color = theme.getAccentColor()

        countdownPaint.strokeWidth = densityConverter.toPixels(5f).toFloat()
        countdownPaint.color = theme.getAccentColor()

        // The background uses the same colour and alpha as dimPaint; it is kept as
        // defaultBackground so a null colour can fade back to it.
        setBackgroundColor(Color.argb((dimAlpha * 255).toInt(), Color.red(dimColor), Color.green(dimColor), Color.blue(dimColor)))
        defaultBackground = background

        // A hardware layer gives the view its own buffer, so the CLEAR draws in onDraw make pixels
        // transparent within that layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun shouldDelayChildPressedState() = false

    private fun findDetectionAt(x: Float, y: Float): MLDetection? {
        val point = PointF(x, y)
        // In list order, so where polygons overlap the earlier detection wins.
        return detections.firstOrNull { det -> isPointInPolygon(point, det.corners) }
    }

    /**
     * Returns one closed-corner path per detection, paired with its colour, or null for an empty
     * list so that onDraw draws no outlines.
     */
    private fun buildOutlinePaths(): List<Pair<Path, Int>>? {
        if(detections.isEmpty())
            return null

        val paths = mutableListOf<Pair<Path, Int>>()
        detections.forEach { detection ->
            val corners = detection.corners
            val p = Path()
            p.reset()
            for ((i, corner) in corners.withIndex()) {
                // The modulo wraps the last corner to the first, so the closing edge also gets a
                // bracket.
                val next = corners[(i + 1) % corners.size]

                val dx = next.x - corner.x
                val dy = next.y - corner.y
                val len = sqrt(dx * dx + dy * dy)
                val ux = dx / len
                val uy = dy / len

                // Rotates the edge direction by a quarter turn, e.g. an edge heading right, (1,0),
                // gives (0,-1), which points up on screen.
                val nx = uy
                val ny = -ux

                // Traced for corner (100,100) with next corner (200,100): elbowStart (80,100),
                // elbowMid (80,116), elbowEnd (100,80), elbowFinal (116,80), so the bracket runs
                // up, arcs round the corner and runs right.
                val gapStart = PointF(ux * DETECTION_GAP_SIZE, uy * DETECTION_GAP_SIZE)
                val elbowStart = PointF(corner.x - gapStart.x, corner.y - gapStart.y)

                val bulgeIn = PointF(nx * DETECTION_BULGE_SIZE_START, ny * DETECTION_BULGE_SIZE_START)
                val elbowMid = PointF(elbowStart.x - bulgeIn.x, elbowStart.y - bulgeIn.y)

                val bulgeOut = PointF(nx * DETECTION_BULGE_SIZE_END, ny * DETECTION_BULGE_SIZE_END)
                val elbowEnd = PointF(corner.x + bulgeOut.x, corner.y + bulgeOut.y)

                val gapEnd = PointF(ux * DETECTION_ARROW_LEG_SIZE, uy * DETECTION_ARROW_LEG_SIZE)
                val elbowFinal = PointF(elbowEnd.x + gapEnd.x, elbowEnd.y + gapEnd.y)

                val arcRect = RectF(
                    corner.x - DETECTION_OUTLINE_ARC_RADIUS,
                    corner.y - DETECTION_OUTLINE_ARC_RADIUS,
                    corner.x + DETECTION_OUTLINE_ARC_RADIUS,
                    corner.y + DETECTION_OUTLINE_ARC_RADIUS
                )
                // Adding 180 starts the arc opposite the outgoing edge, at elbowStart; in the
                // example the angle is 0+180, and the arc runs from 180 to 270 degrees, ending at
                // elbowEnd.
                val startAngle = Math.toDegrees(atan2(uy.toDouble(), ux.toDouble())).toFloat() + 180f
                val sweepAngle = 90f // Always a 90-degree turn

                p.moveTo(elbowMid.x, elbowMid.y)
                p.lineTo(elbowStart.x, elbowStart.y)
                p.arcTo(arcRect, startAngle, sweepAngle)
                p.lineTo(elbowFinal.x, elbowFinal.y)
            }

            paths.add(Pair(p, detection.color))
        }
        return paths
    }

    /**
     * Uses ray casting: vertices are shifted so the point is the origin, and the code counts edges
     * that cross the positive x axis; an odd count means inside. The loop starts from the last
     * vertex so the closing edge is checked, and polygon[size-1] needs a non-empty list. Example:
     * square (0,0)-(10,10) with point (5,5) gives one crossing, at x 5, so the point is inside.
     */
    private fun isPointInPolygon(point: PointF, polygon: List<PointF>): Boolean {
        var intersections = 0
        var v1x = polygon[polygon.size - 1].x - point.x
        var v1y = polygon[polygon.size - 1].y - point.y
        for (i in polygon.indices) {
            val v2x = polygon[i].x - point.x
            val v2y = polygon[i].y - point.y
            // Skips edges lying wholly above, wholly below or wholly left of the point.
            if (!((v1y < 0) && (v2y < 0)) && !((v1y > 0) && (v2y > 0)) && !(v1x < 0 && v2x < 0)) {
                // This is where the edge crosses y = 0; zero means the point is on the edge, and
                // that counts as inside.
                val x_int = v1x - (v2x - v1x) * v1y / (v2y - v1y)
                if (x_int == 0f)
                    return true
                if (x_int > 0)
                    intersections++
            }
            v1x = v2x
            v1y = v2y
        }
        return (intersections and 1) == 1
    }

    override fun dispatchTouchEvent(pEvent: MotionEvent?): Boolean {
        // This runs before normal dispatch, so the listener sees the release even when a child or
        // touch listener consumes it.
        if(pEvent != null && pEvent.action == MotionEvent.ACTION_UP)
            clickListener?.invoke(findDetectionAt(pEvent.x, pEvent.y))
        return super.dispatchTouchEvent(pEvent)
    }

    fun crossFadeBackground(toDrawable: Drawable?, duration: Int) {
        // Fades to toDrawable, or to defaultBackground when it is null; fromDrawable holds that
        // target.
        val fromDrawable = toDrawable ?: defaultBackground
        // The first layer is whatever the current background is, which may itself be a
        // TransitionDrawable from an earlier call.
        val transition = TransitionDrawable(arrayOf(background, fromDrawable))
        background = transition
        (background as TransitionDrawable).isCrossFadeEnabled = true
        (background as TransitionDrawable).startTransition(duration)
    }

    fun fadeToColor(@ColorInt color: Int, duration: Int) {
        crossFadeBackground(ColorDrawable(color), duration)
    }

    fun fadeToDrawableRes(@DrawableRes resId: Int, duration: Int) {
        crossFadeBackground(context.getDrawable(resId), duration)
    }

    /** The scan screen's names: a colour, or null for the initial dim colour. */
    fun setOverlayColor(@ColorInt color: Int?, duration: Int) {
        crossFadeBackground(color?.let { ColorDrawable(it) }, duration)
    }

    /** The send state's colour (sending, error) fades in over the preview. */
    fun updateProgress(@ColorInt color: Int, duration: Int) {
        fadeToColor(color, duration)
    }

    fun showIcon(@DrawableRes resId: Int, duration: Int) {
        fadeToDrawableRes(resId, duration)
    }

    fun windowRectBounds(): Rect {
        val result = Rect()
        // Rounds each edge to the nearest integer.
        windowRect!!.round(result)
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background is drawn before onDraw, so this clear keeps it only in the inset strip
        // outside outerRect; dim then fills outerRect, and the window is cleared and bordered.
        canvas.drawRoundRect(outerRect!!, cornerRadius, cornerRadius, clearPaint)
        canvas.drawRoundRect(outerRect!!, cornerRadius, cornerRadius, dimPaint)
        canvas.drawRoundRect(windowRect!!, cornerRadius, cornerRadius, windowClearPaint)
        canvas.drawRoundRect(windowRect!!, cornerRadius, cornerRadius, borderPaint)

        buildOutlinePaths()?.forEach { pair ->
            outlinePaint.color = pair.second
            canvas.drawPath(pair.first, outlinePaint)
        }
        // Draws nothing when the key matches no current detection; otherwise draws a filled wedge
        // of radius 40dp from 12 o'clock, e.g. 25 gives a 90-degree wedge.
        currentCountdown?.let { cc ->

            detections.firstOrNull{ it.key == cc.first }?.let { detection ->
                val size = densityConverter.toPixels(40f).toFloat()
                canvas.drawArc(
                    RectF(
                        detection.center.x - size,
                        detection.center.y - size,
                        detection.center.x + size,
                        detection.center.y + size
                    ),
                    270f,
                    cc.second * 3.6f,
                    true,
                    countdownPaint
                )
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        outerRect = RectF(inset, inset, w - inset, h - inset)
        // targetWidth is the size of one aspect unit. Example: 1080x1920 with 48px padding and 4:3
        // gives min(246, 608) = 246, a 984x738 window at left 48, top 591.
        val targetWidth = min((w - 2 * padding) / aspectWidth, (h - 2 * padding) / aspectHeight)
        val targetHeight = targetWidth * aspectHeight
        val targetLeft = (w - targetWidth * aspectWidth) / 2
        val targetTop = (h - targetHeight) / 2
        windowRect = RectF(
            targetLeft,
            targetTop,
            targetLeft + targetWidth * aspectWidth,
            targetTop + targetHeight
        )
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setCurrentCountdown(uuidToCountdown: Pair<UUID, Int>?){
        currentCountdown = uuidToCountdown
        invalidate()
    }

    fun setDetections(detections: List<MLDetection>){
        this.detections = detections
        invalidate()
    }

    fun setOnClickListener(listener: (MLDetection?) ->Unit){
        // A touch listener that returns true consumes touches before onTouchEvent; clicks are
        // still reported because dispatchTouchEvent invokes clickListener first.
        setOnTouchListener{ _,_->true }
        clickListener = listener
    }

    companion object{
        /**
         * These values are used as raw view pixels, with no density conversion.
         */
        private const val DETECTION_OUTLINE_ARC_RADIUS = 20f
        private const val DETECTION_GAP_SIZE = DETECTION_OUTLINE_ARC_RADIUS * 1f
        private const val DETECTION_ARROW_LEG_SIZE = DETECTION_OUTLINE_ARC_RADIUS * 0.8f
        private const val DETECTION_BULGE_SIZE_START = DETECTION_OUTLINE_ARC_RADIUS * 0.8f
        private const val DETECTION_BULGE_SIZE_END = DETECTION_OUTLINE_ARC_RADIUS * 1f
    }
}
