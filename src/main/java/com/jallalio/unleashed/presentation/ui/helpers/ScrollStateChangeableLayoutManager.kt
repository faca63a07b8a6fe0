package com.jallalio.unleashed.presentation.ui.helpers

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical list layout whose scrolling can be switched off, e.g. while a long press on a row is
 * held.
 */
class ScrollStateChangeableLayoutManager(context: Context) : LinearLayoutManager(context) {

    var scrollEnabled: Boolean = true

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
