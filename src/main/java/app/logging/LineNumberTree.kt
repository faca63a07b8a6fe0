/*
 * Timber debug tree whose derived tags get the caller's line number appended, as in
 * "MainActivity(42)".
 */
package app.logging

import timber.log.Timber

class LineNumberTree: Timber.DebugTree() {

    override fun createStackElementTag(element: StackTraceElement): String {
        return super.createStackElementTag(element) + "(${element.lineNumber})"
    }
}
