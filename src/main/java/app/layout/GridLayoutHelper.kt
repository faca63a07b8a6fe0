package app.layout

import android.content.Context
import app.camera.model.GalleryItem2
import app.camera.model.GalleryPlaceholderSimpleUiItem
import app.camera.model.GalleryPlaceholderUiItem
import app.camera.settings.DensityUtils

class GridLayoutHelper(private val context: Context) {

    private val gap = DensityUtils.dpToPx(context, 4f)
    private val margin = DensityUtils.dpToPx(context, 16f)
    private var scale: Float? = null

    companion object {
        private const val GRID_UNIT = 8
        private const val DEFAULT_ITEM_HEIGHT = 160f
    }

    /** Разбиение на строки + расчёт коэффициентов */
    fun groupIntoRows(itemList: List<GalleryItem2>): List<List<Pair<GalleryItem2, Float>>> {
        val factItems = itemList.toFactorPairs()
        val rows = mutableListOf<List<Pair<GalleryItem2, Float>>>()
        var currentRow = emptyList<Pair<GalleryItem2, Float>>()
        factItems.forEach { pair ->
            val item = pair.first
            val ratio = pair.second
            val currentSum = currentRow.map { it.second }.sum()
            // A row is closed before adding the next item once its ratio sum would pass 12 / 2.6.
            // An item wider than that limit on its own still goes into the new row by itself.
            if (currentRow.isNotEmpty() && currentSum + ratio > 4.6153846f) { // (12 / 2.6)
                rows.add(currentRow)
                currentRow = emptyList()
            }
            currentRow = currentRow + Pair(item, ratio)
        }
        if (currentRow.isNotEmpty()) {
            rows.add(currentRow)
        }
        return rows
    }

    /** Разбиение на строки с плейсхолдером камеры в конце; останавливается, когда набрано panelWidth строк */
    fun groupForCamera(camera: String, itemList: List<GalleryItem2>, panelWidth: Int): List<List<Pair<GalleryItem2, Float>>> {
        if (itemList.isEmpty()) {
            return emptyList()
        }
        // The camera placeholder goes last, so it shows only if its row is reached before the row
        // limit.
        val factItems = (itemList + GalleryPlaceholderSimpleUiItem(camera = camera)).toFactorPairs()
        val rows = mutableListOf<List<Pair<GalleryItem2, Float>>>()
        var currentRow = emptyList<Pair<GalleryItem2, Float>>()
        for ((item, ratio) in factItems) {
            val currentSum = currentRow.map { it.second }.sum()
            if (currentRow.isNotEmpty() && currentSum + ratio > 4.6153846f) {
                rows.add(currentRow.toList())
                currentRow = emptyList()
            }
            // This is checked after closing a row, so at most panelWidth full rows are returned.
            // The open row at that point is dropped.
            if (rows.size == panelWidth) {
                break
            }
            currentRow = currentRow + Pair(item, ratio)
        }
        // The last partial row, which holds the camera placeholder, is kept while the row limit
        // is not reached.
        if (currentRow.isNotEmpty() && rows.size < panelWidth) {
            rows.add(currentRow)
        }
        return rows.toList()
    }


    /** Расчёт размера фото с учётом RowFactor*/
    fun getRowFactor(
        rowFactorList: List<Pair<GalleryItem2, Float>>,
        itemWidth: Int
    ): Float {
        // The cap is computed once, from the first itemWidth seen. Later calls keep it even if the
        // width changes.
        if (scale == null) {
            initMaxFactor(itemWidth)
        }
        return computeRowScale(rowFactorList, itemWidth)
    }

    /** Расчёт размера фото с учётом DefaultFactor */
    private fun initMaxFactor(itemWidth: Int) {
        // рассчитываем относительно эталонной строки из пяти элементов 2x3
        val mockList = mutableListOf<GalleryItem2>()
        for (i in 0..4) {
            GalleryPlaceholderUiItem(
                camera = "0"
            ).apply {
                // A 2x3 item scales to 160x240, giving a ratio of 0.667, so the reference row sums
                // to 3.33.
                width = 2
                height = 3
            }.also { mockList += it }
        }
        // The scale is still null here, so the reference row itself is not capped.
        scale = computeRowScale(mockList.toFactorPairs(), itemWidth)
    }

    private fun computeRowScale(
        rowFactorList: List<Pair<GalleryItem2, Float>>,
        itemWidth: Int
    ): Float {
        // доступная ширина = вся ширина минус отступы между элементами и боковые поля
        val spacingTotal = gap * (rowFactorList.size - 1)
        val availableWidth = itemWidth - spacingTotal - margin * 2
        // scaleFactor * (сумма коэффициентов) = availableWidth
        val scaleFactor = availableWidth / rowFactorList.map { it.second }.sum()
        // Short rows with a small ratio sum would grow taller than the reference row. The cap
        // holds them at its height.
        scale?.let { maxScale ->
            // уменьшаем если слишком большое стало
            if (scaleFactor > maxScale) {
                return maxScale
            }
        }
        return scaleFactor
    }

    /** Расчёт коэфициента размера фото */
    private fun List<GalleryItem2>.toFactorPairs(): List<Pair<GalleryItem2, Float>> {
        return map { it to it.getAspectRatio(useGridUnits = true) }
    }

    private fun GalleryItem2.getAspectRatio(
        useGridUnits: Boolean
    ): Float {
        val w: Float
        val h: Float
        if (useGridUnits) {
            // Масштабируем под GRID_UNIT
            val size = computeScaledSize()
            w = size.first
            h = size.second
        } else {
            w = width.toFloat()
            h = height.toFloat()
        }
        return w / h
    }

    /** рассчитывает размер GalleryItem2 в сетке
     * для горизонтальных фото высота всегда 160 (20 * 8), для остальных — ширина
     * другая сторона кратна GRID_UNIT (8) */
    private fun GalleryItem2.computeScaledSize(): Pair<Float, Float> {
        val targetHeight: Float
        val targetWidth: Float
        if (isLandscape) {
            targetHeight = DEFAULT_ITEM_HEIGHT
            var proportion = targetHeight / this.height
            // изменяем коэфициент масштабирования чтобы размер был кратен GRID_UNIT
            proportion = proportion * this.width / GRID_UNIT
            // Truncation rounds down. For example, 4000x3000 gives 160/3000*4000/8 = 26.67, then
            // 26, then 208, so the ratio is 1.3.
            proportion = proportion.toInt().toFloat()
            proportion *= GRID_UNIT

            targetWidth = proportion
        } else {
            targetWidth = DEFAULT_ITEM_HEIGHT
            var proportion = targetWidth / this.width
            // изменяем коэфициент масштабирования чтобы размер был кратен GRID_UNIT
            proportion = proportion * this.height / GRID_UNIT
            proportion = proportion.toInt().toFloat()
            proportion *= GRID_UNIT

            targetHeight = proportion
        }
        return targetWidth to targetHeight
    }
}
