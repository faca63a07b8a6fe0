/*
 * RecyclerView adapter that lists setting values as text buttons, each paired with a flag that
 * shows a check mark. Tapping a value reports the row's adapter position to the constructor
 * callback. The tap also shows that row's progress bar through a coroutine that hides it again
 * after ten seconds. All rows share one job, so a new tap cancels the previous spinner. Rebinding
 * a row also hides its bar.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingValuesListAdapter(
    context: Context,
    private val itemClickListener: (itemIndex: Int)->Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Each pair holds the displayed value and whether it is the current choice; setValuePairs
     * turns null input into an empty list.
     */
    private var valuePairs: List<Pair<String, Boolean>> = listOf()
    /**
     * White means no tint: bind applies a color filter only for other colors. setHighlightColor
     * does not redraw, so rows bound earlier keep their old look until they are rebound.
     */
    private var highlightColor: Int = Color.WHITE


    fun setValuePairs(data: List<Pair<String, Boolean>>?) {
        this.valuePairs = data ?: emptyList()
        notifyDataSetChanged()
    }

    fun setHighlightColor(color: Int) {
        highlightColor = color
    }

    override fun getItemCount(): Int {
        return valuePairs.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates SettingsValuesViewHolder, so this cast always
        // matches.
        val vh = holder as SettingsValuesViewHolder
        vh.bind(valuePairs[position])
    }

    /**
     * Shared by all rows, so tapping any row cancels the spinner coroutine started by the previous
     * tap.
     */
    private var job: Job? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.item_setting_values, parent, false)
        return SettingsValuesViewHolder(v)
    }

    private inner class SettingsValuesViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        private val valueButton: TextView = itemView.findViewById(R.id.settings_value_button)
        private val checkedIndicator: TextView = itemView.findViewById(R.id.value_checked_indicator)
        private val changingProgressBar: ProgressBar = itemView.findViewById(R.id.value_changing_progressbar)

        fun bind(valuePair: Pair<String, Boolean>) {
            // The filter is applied to the button's existing background drawable with SRC_ATOP,
            // tinting its visible pixels with the highlight color.
            if (highlightColor != Color.WHITE) {
                valueButton.background?.apply {
                    setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP)
                }
            }

            val (value, isChecked) = valuePair
            // Underscores in raw values display as spaces, so "a_b" is shown as "a b".
            valueButton.text = value.replace("_", " ")
            checkedIndicator.visibility = if (isChecked) View.VISIBLE else View.GONE
            changingProgressBar.visibility = View.GONE
            valueButton.setOnClickListener { onValueClicked(it) }
        }

        private fun onValueClicked(v: View) {
            job?.cancel()
            // Runs on the main dispatcher because it touches views. The finally block hides the
            // bar both when the delay ends and when a later tap cancels the job.
            job = GlobalScope.launch(Dispatchers.Main) {
                try {
                    changingProgressBar.visibility = View.VISIBLE
                    // Keep the progress indicator shown for at most ten seconds
                    delay(10000)
                } finally {
                    changingProgressBar.visibility = View.GONE
                }
            }

            // Fires at once without waiting for the coroutine. bindingAdapterPosition is the row's
            // current position and can be RecyclerView.NO_POSITION if the row has left the
            // adapter.
            itemClickListener(bindingAdapterPosition)
        }

    }
}
