package com.jallalio.unleashed.presentation.ui.customViews

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged

/** A text field with a label above it, as used by the name-list tag forms. */
class EditTextWithLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val editText = EditText(context)
    private var onTextChanged: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        addView(label)
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.doAfterTextChanged { onTextChanged?.invoke(it?.toString().orEmpty()) }
    }

    var labelText: CharSequence?
        get() = label.text
        set(value) { label.text = value }

    var editTextText: CharSequence?
        get() = editText.text
        set(value) { editText.setText(value) }

    var editTextHint: CharSequence?
        get() = editText.hint
        set(value) { editText.hint = value }

    fun addTextChangeListener(listener: (Editable?) -> Unit) {
        editText.doAfterTextChanged(listener)
    }

    /** Reports the whole text after each change; replaces the listener set before. */
    fun setOnTextChangedListener(listener: (String) -> Unit) {
        onTextChanged = listener
    }
}
