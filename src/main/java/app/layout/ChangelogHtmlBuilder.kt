/*
 * Produces a self-contained HTML page that shows grouped changelog entries. buildHtml wraps a head
 * from buildStyleTag around a body from buildChangelogBody. buildStyleTag turns the three ARGB
 * colours into CSS hex and declares the bundled fonts. The body sorts the change types by their
 * order value and renders each type as a heading with a bullet list. It then ends with a link to
 * the full changelog. An empty input map is replaced by a single placeholder entry.
 */
package app.layout

import androidx.annotation.ColorInt
import app.devices.ResourceProvider
import app.settings2.ChangelogEntry
import app.settings2.ChangelogType
import com.jallalio.unleashed.R

class ChangelogHtmlBuilder(private val resourcesManager: ResourceProvider) {

    @Suppress("SpellCheckingInspection")
    private val changelogUrl = "https://vendor.example/products/unleashed/changelog/firmware"

    private class VersionOrderComparator : Comparator<ChangelogType> {
        override fun compare(o1: ChangelogType?, o2: ChangelogType?): Int {
            // Types are sorted by ascending order, and compareValues puts a null order before any
            // non-null one.
            return compareValues(o1?.order, o2?.order)
        }
    }

    /**
     * Used when the caller passes no entries: a single IMPROVED group holding the placeholder
     * text, so the body never lists zero groups.
     */
    private val defaultChangelog: Map<ChangelogType, List<ChangelogEntry>> =
        mapOf(ChangelogType.IMPROVED to listOf(ChangelogEntry(ChangelogType.IMPROVED, resourcesManager.getString(
            R.string.app_settings_version_changelog_placeholder
        ), canDelete = true, defaultEntry = true)))

    private class ChangelogGroupFormatter(private val changelog: Map<ChangelogType, List<ChangelogEntry>>):
        (ChangelogType) -> CharSequence {
        // Emits one heading and list per type. For example, a type with two entries gives an h3, a
        // ul and two li lines. A type with no entries in the map still gets its heading and an
        // empty list. Titles and descriptions are inserted as they are.
        override fun invoke(firmwareFeature: ChangelogType): CharSequence {
            var lastGroupString = "<h3>${firmwareFeature.title}</h3>\n"
            lastGroupString += "<ul>\n"
            changelog[firmwareFeature]?.forEach { entry ->
                lastGroupString += "<li>${entry.description}</li>\n"
            }
            lastGroupString += "</ul>\n"
            return lastGroupString
        }
    }

    @Suppress("SpellCheckingInspection", "CssUnusedSymbol")
    fun buildHtml(
        @ColorInt textColor: Int,
        @ColorInt backgroundColor: Int,
        @ColorInt linkColor: Int,
        changelogGrouped: Map<ChangelogType, List<ChangelogEntry>>
    ): String {
        val content = """
            <html>
                <head>${this.buildStyleTag(textColor, backgroundColor, linkColor)}</head>
                <body>${this.buildChangelogBody(changelogGrouped)}</body>
            </html>
        """
        return content
    }

    private fun buildChangelogBody(changelog: Map<ChangelogType, List<ChangelogEntry>>): String {
        val changelogInternal = if (changelog.isEmpty()) {
            defaultChangelog
        } else {
            changelog
        }
        // Each group string already ends in a newline, so joining with another newline leaves a
        // blank line between groups.
        var text = changelogInternal
            .keys
            .sortedWith(VersionOrderComparator())
            .joinToString(separator = "\n", transform =
            ChangelogGroupFormatter(changelogInternal)
            )

        // Appends the full-changelog link after the last group, with its label taken from the
        // string resources.
        text = if (changelogInternal.isNotEmpty()) {
            "$text<a href=\"$changelogUrl\">${resourcesManager.getString(
                R.string.app_settings_full_changelog)}</a>\n\n"
        } else { text }
        return text
    }

    @Suppress("SpellCheckingInspection")
    private fun buildStyleTag(@ColorInt textColor: Int, @ColorInt backgroundColor: Int, 
                              @ColorInt linkColor: Int): String {
        // Integer.toHexString gives the 8-digit ARGB value and drop(2) removes the alpha byte. For
        // example, opaque 0xFF336699 becomes #336699.
        return """
            <meta name='viewport' content='width=device-width,
            initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0,
            user-scalable=no'>
            <style>
                @font-face
                {
                  font-family: 'Geomanist-Regular.otf';
                  src: url('fonts/Geomanist-Regular.otf');
                }
                @font-face
                {
                  font-family: 'Geomanist-Light.otf';
                  src: url('fonts/Geomanist-Light.otf');
                }
                body {
                  font-family: 'Geomanist-Light.otf';
                  font-size: 16;
                  background-color: #${Integer.toHexString(backgroundColor).drop(2)};
                  color:  #${Integer.toHexString(textColor).drop(2)};
                }
                h3, h5 {
                  padding-left = 0;
                  font-family: 'Geomanist-Regular.otf';
                  font-size: 16;
                }
                a {
                  color:  #${Integer.toHexString(linkColor).drop(2)};
                  text-decoration: none;
                }
                h5 {line-height: normal; }
                ul {
                  padding-left: 1em;
                }
            </style>
        """
    }
}
