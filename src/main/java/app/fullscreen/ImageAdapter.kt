/*
 * Supplies ViewPager2 pages, each a zoomable SubsamplingScaleImageView showing one file rotated by
 * its orientation metadata. The fragment pushes whole lists through setData, naming one index to
 * rebind or -1 for all. A single gesture detector shared by every page watches touches. A fast
 * downward fling that starts below the top edge calls onBackEvent, and a click calls onImageClick.
 */
package app.fullscreen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import app.camera.settings.dipToPixels as dpToPx
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.davemorrissey.labs.subscaleview.decoder.CompatDecoderFactory
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder
import com.jallalio.unleashed.R
import java.io.File
import kotlin.math.abs

class ImageAdapter(
    private val context: Context,
    private val onBackEvent: () -> Unit,
    private val onImageClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once per adapter and fed by every bound page, so all pages share one detector.
     */
    private val gestureDetector = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // down swipe should be larger than x swipe
                if (velocityY > abs(velocityX) &&
                    // down swipe should be quite big
                    velocityY > context.dpToPx(50f) &&
                    // down swipe should start below the top 70dp of the screen
                    e1 != null && e1.rawY > context.dpToPx(70f)
                ) {
                    // Returning true only marks the fling as handled for the detector; the page's
                    // touch listener still returns false.
                    onBackEvent()
                    return true
                }
                return false
            }
        })

    inner class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val imageView =
            itemView.findViewById<SubsamplingScaleImageView>(R.id.imageview)!!

        init {
            imageView.setMinimumDpi(20)
            imageView.setDoubleTapZoomScale(2f)
            // Both the full-image decoder and the tiled region decoder produce ARGB_8888 bitmaps,
            // so full color is kept at four bytes per pixel.
            imageView.setBitmapDecoderFactory(
                CompatDecoderFactory(
                    SkiaImageDecoder::class.java,
                    Bitmap.Config.ARGB_8888)
            )
            imageView.setRegionDecoderFactory(
                CompatDecoderFactory(
                    SkiaImageRegionDecoder::class.java,
                    Bitmap.Config.ARGB_8888)
            )
            imageView.setOnClickListener { onImageClick() }
        }

        fun bind(file: File, orientationDelta: Float) {
            imageView.setImage(ImageSource.uri(Uri.fromFile(file)))
            imageView.rotation = orientationDelta
            // Forwards events to the shared detector and returns false, so the image view still
            // gets each touch for pan, zoom and click.
            imageView.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                return@setOnTouchListener false
            }
        }
    }

    private var items = emptyList<TransferPayloadContainer>()

    /**
     * The list is replaced by reference. A value of -1 rebinds every page, and any other value
     * rebinds only that index, so other list changes show up only after a call with -1.
     */
    fun setData(data: List<TransferPayloadContainer>, updateFromIndex: Int) {
        items = data
        if (updateFromIndex == -1)
            notifyDataSetChanged()
        else notifyItemChanged(updateFromIndex)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Orientation 1, or missing image metadata, gives 0°, and each further step adds 90°; for
        // example, 3 gives 3*90-90 = 180° of view rotation.
        val orientation =
            ((items[position].info as? TransferImageMetadataContainer)?.orientation ?: 1).run {
                this * 90f - 90f
            }
        // An item without a file is not bound, so a recycled holder keeps whatever image it showed
        // before.
        items[position].file?.let { (holder as ImageViewHolder).bind(it, orientation) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_full_screen_image, parent, false)
                .let { ImageViewHolder(it) }
        return view
    }
}
