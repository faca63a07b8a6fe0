package com.dinuscxj.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Stand-in for CircleProgressBar of com.dinuscxj:circleprogressbar, whose AAR can't be had here.
 * A determinate (horizontal-style) ProgressBar that keeps the formatter of the centre text; it
 * draws no ring and no text. Only the members the app calls.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    /** Turns progress and max into the text shown in the ring's centre. */
    interface ProgressFormatter {
        fun format(progress: Int, max: Int): CharSequence
    }

    private var progressFormatter: ProgressFormatter? = null

    /** A null formatter shows no centre text. */
    fun setProgressFormatter(progressFormatter: ProgressFormatter?) {
        this.progressFormatter = progressFormatter
    }
}
