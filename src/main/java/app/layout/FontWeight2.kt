/*
 * Defines the font weights, each paired with the display label text it carries.
 */
package app.layout

enum class FontWeight2(val label: String){

    BLACK("Black"),
    BOLD("Bold"),
    BOOK("Book"),
    EXTRA_LIGHT("ExtraLight"),
    LIGHT("Light"),
    MEDIUM("Medium"),
    REGULAR("Regular"),
    REGULAR_ITALIC("Regular_Italic"),
    THIN("Thin"),
    ULTRA("Ultra")
}
