/*
 * Shows a list of label/value string pairs, one editable EditTextWithLabel row per pair. Edits are
 * reported through onItemChanged as a new pair of the row's label and the current text. setItems
 * replaces the whole list and redraws every row. A null list shows no rows.
 */
package tagedit.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel

class KeyValueAdapter(private val context: Context,
    private val onItemChanged: ((Pair<String, String>) -> Unit)?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Pair<String, String>>? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is not called before setItems
        // supplies data.
        return items?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val editText = EditTextWithLabel(context)
        // Rows fill the parent's width and take their own content height.
        editText.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return KeyValueViewHolder(editText)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items != null) {
            val pair = items?.get(position)
            (holder as KeyValueViewHolder).bind(pair!!)
        }
    }

    fun setItems(items: List<Pair<String, String>>?) {
        this.items = items
        // Every row is rebound, because the adapter does not compare the old list with the new
        // one.
        notifyDataSetChanged()
    }


    inner class KeyValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(pair: Pair<String, String>) {
            val label = pair.first
            val value = pair.second
            val editText = itemView as EditTextWithLabel
            editText.labelText = label
            editText.editTextText = value
            // The listener is registered after the text is set, so writing this bind's value is
            // not reported by the listener created here; the label is captured per bind.
            editText.setOnTextChangedListener { text ->
                onItemChanged?.invoke(Pair(label, text))
            }
        }
    }
}
