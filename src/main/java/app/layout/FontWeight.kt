/*
 * Font weight choices, each with a display label.
 */
package app.layout

enum class FontWeight(val label: String) {
    BOLD("Bold"),
    Headline("Headline"),
    LIGHT("Light"),
    MEDIUM("Medium"),
    REGULAR("Regular")
}
