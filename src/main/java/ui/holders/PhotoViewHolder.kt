package ui.holders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.jallalio.unleashed.R

/**
 * One photo of the thumbnail carousel (layout photo_item): the picture and its transfer progress.
 */
class PhotoViewHolder(
    view: View,
    private val windowWidth: Int,
    private var itemWidth: Int,
    private val itemHeight: Int
) : RecyclerView.ViewHolder(view) {

    /** The item's root view; the adapter sets its margins. */
    val container: View = view
    val imageView: ImageView = view.findViewById(R.id.photo_item_image)
    val progressBar: ProgressBar = view.findViewById(R.id.photo_item_progress)

    fun setItemWidth(width: Int) {
        itemWidth = width
        container.layoutParams?.let {
            it.width = width
            it.height = itemHeight
            container.layoutParams = it
        }
    }

    fun updateScrollState() = scaleByDistanceFromCentre(container, windowWidth, itemWidth)
}
