package app.logging

import yk.a_2

class LineNumberTree: a_2.a_3() {

    override fun q(element: StackTraceElement): String {
        // Appends the line number, such as "(42)", to the base result.
        return super.q(element) + "(${element.lineNumber})"
    }
}
