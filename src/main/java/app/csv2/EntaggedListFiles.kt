/*
 * Maps list names to files inside a cache directory from the file manager, adding an extension
 * when needed.
 */
package app.csv2

import app.gallery.FileManager
import java.io.File

class EntaggedListFiles(private val fileManager: FileManager) {

    companion object

    private fun getProjectsDirectory(): File {
      return fileManager.getCacheFile("entaggedListProjects")

    }


    fun getEntaggedListFile(fileName: String?): File {
        val dir = getProjectsDirectory()
        var fName = fileName
        // Names containing "entaggedlist" or "csv" are kept as given; "trip" becomes
        // "trip.entaggedlist" and a null name becomes "null.entaggedlist".
        if(!(fileName?.contains("entaggedlist") == true || fileName?.contains("csv") == true))
            fName = "$fileName.entaggedlist"
        return File(dir, fName)
    }

    /** The list file of the named project. */
    fun fileFor(projectName: String): File = getEntaggedListFile(projectName)
}
