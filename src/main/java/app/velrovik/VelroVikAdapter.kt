/*
 * Shows jobs in a RecyclerView, one row per JobModel, with the row's icon or spinner chosen by the
 * job's status. submitJobs replaces the whole list and forces a full rebind. Each bind writes
 * every view it touches, so recycled rows carry nothing over from an earlier job. Tapping a row
 * passes that row's job to the optional onClick callback.
 */
package app.velrovik

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.camera.model.CameraIconGlyphs
import com.jallalio.unleashed.R

class VelroVikAdapter(
    context: Context,
    private val onClick: ((job: JobModel) -> Unit)?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so getItemCount is 0 until submitJobs is called.
     */
    private var jobs: List<JobModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VelroVikViewHolder(
            inflater.inflate(
                R.layout.recycler_item_job,
                parent,
                false
            )
        )

    override fun getItemCount() = jobs.size

    /**
     * Only VelroVikViewHolder is ever created, so this cast always holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VelroVikViewHolder).bind(jobs[position])
    }

    /**
     * A null list counts as empty and clears the rows; notifyDataSetChanged redraws every row
     * because no per-item diff is computed.
     */
    fun submitJobs(jobList: List<JobModel>?) {
        jobs = jobList ?: emptyList()
        notifyDataSetChanged()
    }

    private inner class VelroVikViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Looked up once per holder; the !! makes a layout missing any of these ids fail when the
         * holder is created rather than later at bind.
         */
        private val layout: ConstraintLayout = item.findViewById(R.id.item_layout)!!
        private val title: TextView = item.findViewById(R.id.item_title)!!
        private val leadingIcon: TextView = item.findViewById(R.id.leading_icon)!!
        private val loadingIndicator: ProgressBar = item.findViewById(R.id.loading_indicator)!!
        private val explanationTextView: TextView =
            item.findViewById(R.id.explanation_text_view)!!

        fun bind(itemView: JobModel) {
            title.text = itemView.name
            explanationTextView.apply {
                // Hidden only when explanation is null; an empty string still leaves the view
                // visible.
                isVisible = itemView.explanation != null
                text = itemView.explanation
            }

            // Every branch sets both the spinner and icon visibility, so a recycled row never
            // keeps the previous job's look; only IMPORTING shows the spinner.
            when (itemView.status) {
                JobModel.JobStatus.INITIAL -> {
                    loadingIndicator.isVisible = false
                    leadingIcon.isVisible = true
                    leadingIcon.text = CameraIconGlyphs.Symbol20FolderPlus.glyph
                }
                JobModel.JobStatus.IMPORTING -> {
                    loadingIndicator.isVisible = true
                    leadingIcon.isVisible = false
                    // Cleared as well as hidden so the glyph from an earlier bind does not stay in
                    // the view.
                    leadingIcon.text = ""
                }
                JobModel.JobStatus.MANUAL_SYNC -> {
                    loadingIndicator.isVisible = false
                    leadingIcon.isVisible = true
                    leadingIcon.text = CameraIconGlyphs.Symbol20Sync.glyph
                }
                JobModel.JobStatus.ERROR -> {
                    loadingIndicator.isVisible = false
                    leadingIcon.isVisible = true
                    leadingIcon.text = CameraIconGlyphs.Symbol20xX.glyph
                }
                JobModel.JobStatus.AUTO_SYNC -> {
                    loadingIndicator.isVisible = false
                    leadingIcon.isVisible = true
                    leadingIcon.text = CameraIconGlyphs.Symbol20SyncAuto.glyph
                }
            }

            // Re-set on each bind so the listener captures the job bound now, not one from a
            // recycled row; with onClick null, taps do nothing.
            layout.setOnClickListener {
                onClick?.invoke(itemView)
            }
        }
    }
}
