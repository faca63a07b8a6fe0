/*
 * Keeps camera images in two places: an internal per-camera folder under the app's files
 * directory, and a public Pictures/Unleashed/<camera model> folder. getPathForCamera chooses
 * between them from an image index and the storage permission. The other methods go through it to
 * save, list, delete and migrate files. File names end in "_<index>.jpg", and parseFileIndex reads
 * that index back to decide where a file belongs. Every file change is followed by a media scan so
 * the gallery sees it. Failures are logged with the file's state and are not rethrown.
 */
package app.layout

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import app.camera.settings.parseCameraModel
import app.camera.settings.randomString
import app.camera3.TransferImageMetadataContainer
import app.device.decode.CameraModelMapper
import app.gallery.RequirementsManager
import app.logging.Logger
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class GalleryModeFileManagementHelper(
    private val context: Context,
    private val requirementsManager: RequirementsManager,
    private val cameraModelMapper: CameraModelMapper
) {
    /**
     * On Android versions below 8 this only runs the media scan and deletes nothing. Errors are
     * logged, not thrown, so deleteAllImagesOf goes on with the next file.
     */
    private suspend fun deleteFile(file: File) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.debug("delete file: ${file.absolutePath}")
                Files.deleteIfExists(file.toPath())
            }
            MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null) { _, _ -> }
        } catch (ex: Exception) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.error(
                    """file checks:
                        | isHidden:${Files.isHidden(file.toPath())}
                        | isReadable:${Files.isReadable(file.toPath())}
                        | isWritable:${Files.isWritable(file.toPath())}
                        | exists:${Files.exists(file.toPath())}
                    """.trimMargin()
                )
            }
            Logger.exception(ex)
        }
    }

    private suspend fun getPathForCamera(camera: String, index: Int?): String {
        val hasStoragePermission = requirementsManager.hasStoragePermission()
        // index 1 and a missing storage permission keep the files in internal storage
        val shouldBeForced = index == 1 || !hasStoragePermission
        // Without the permission every index maps to the same internal folder, which
        // getCameraImageFiles relies on to avoid listing it twice.
        return if (shouldBeForced) {
            File(context.filesDir, camera).path
        } else {
            val gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
            "${gallery}${File.separator}Unleashed${File.separator}${camera.parseCameraModel(cameraModelMapper)}${File.separator}"
        }
    }

    private suspend fun getPathForNewImage(
        camera: String,
        imageName: String,
        fileIndex: Int
    ): File {
        val cameraPath = getPathForCamera(camera, fileIndex)
        val dir = File(cameraPath)
        if (!dir.exists()) dir.mkdirs()
        // For example, name "IMG" and index 3 give "IMG_<randomString(4)>_3.jpg", whose trailing
        // index parseFileIndex can read back.
        val fileName = imageName + "_" + randomString(4) + "_" + fileIndex.toString() + ".jpg"
        return File(dir, fileName)
    }

    private fun moveFile(file: File, targetFile: File, fileIndex: Int) {
        try {
            // Index 1 keeps the source file. Kotlin's copyTo without overwrite throws if the
            // target exists; that error is caught and logged below.
            when {
                fileIndex == 1 ->
                //cached always copy
                {
                    file.copyTo(targetFile)
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                    //from android 8
                {
                    // The target is cleared first, so an existing file is replaced rather than
                    // causing a failure.
                    Files.deleteIfExists(targetFile.toPath())
                    Files.move(
                        file.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING
                    )
                }

                else ->
                    //below android 8
                    file.renameTo(targetFile)

            }

            // The scan runs only after a change succeeds, because an exception skips straight to
            // the logging.
            MediaScannerConnection.scanFile(context, arrayOf(targetFile.toString()), null) { _, _ -> }
        } catch (ex: Exception) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.error(
                    """file checks:
                        | isHidden:${Files.isHidden(targetFile.toPath())}
                        | isReadable:${Files.isReadable(targetFile.toPath())}
                        | isWritable:${Files.isWritable(targetFile.toPath())}
                        | exists:${Files.exists(targetFile.toPath())}
                    """.trimMargin()
                )
            }
            Logger.exception(ex)
        }
    }

    suspend fun deleteAllImagesOf(camera: String) {
        val files = getCameraImageFiles(camera)
        files.forEach {
            deleteFile(it)
        }
    }

    suspend fun deleteImageFile(camera: String, fileName: String, quality: Int) {
        // The quality picks the folder exactly as it did when the file was saved, so the same
        // index must be passed.
        val dir = getPathForCamera(camera, quality)
        val file = File(dir, fileName)
        deleteFile(file)
    }

    suspend fun getCameraImageFiles(camera: String): List<File> {
        // Index 3 stands for any index other than 1, which resolves to the public folder when the
        // permission is granted.
        val cacheDir = File(getPathForCamera(camera, 1))
        val galleryDir = File(getPathForCamera(camera, 3))
        // listFiles returns null for a missing directory, which is treated as an empty list.
        val cachedFiles = cacheDir.listFiles()?.toList() ?: emptyList()
        val galleryFiles = if (galleryDir == cacheDir) emptyList() else galleryDir.listFiles()?.toList() ?: emptyList()
        return cachedFiles + galleryFiles
    }

    /**
     * Returns the number after the last underscore at the end of the name (before a ".jpg");
     * when the name contains dots, the part before the first dot is ignored.
     */
    fun parseFileIndex(fileName: String): Int? {
        val split = fileName.split(".")
        // Dropping the first segment skips the image's own name; the ".jpg" the gallery's file
        // names end in may follow the index, so names with or without it parse alike.
        var noName = if (split.size > 1) split.drop(1) else split
        val dotsAsOne = noName.joinToString(".")
        val endingNumber = Regex("_(\\d+)(\\.jpg)?\$")

        val match = endingNumber.find(dotsAsOne) ?: return null
        val second = match.groups[1] ?: return null
        val str = second.value
        return str.toIntOrNull()
    }

    suspend fun moveCachedImagesToStorage(): Boolean {
        Logger.info("moving cached files to the external storage")
        var atLeastOneMoved = false
        // Without the permission the public folder cannot be used, so nothing moves and false is
        // returned.
        if (!requirementsManager.hasStoragePermission()) return atLeastOneMoved

        val cacheRoot = context.filesDir

        // The !! throws if the files directory cannot be listed.
        cacheRoot.listFiles()!!.forEach { cache ->
            if (cache is File && cache.isDirectory) {
                val cachedImages = cache.listFiles()
                // Only non-empty folders whose entries are all ".jpg" files count as image caches,
                // so other directories under filesDir are left alone.
                if (cachedImages != null && cachedImages.isNotEmpty() && cachedImages.all { it.extension == "jpg" }) {
                    val cameraName = cache.nameWithoutExtension

                    cachedImages.forEach {
                        // The extension is stripped, so "IMG_x1_3.jpg" is parsed as "IMG_x1_3" and
                        // gives 3. Names without an index default to 1 and stay cached.
                        val imageQuality = parseFileIndex(it.nameWithoutExtension) ?: 1
                        // Files with an index other than 1 were put in the internal folder only
                        // because the permission was missing, so they are moved out and keep their
                        // names.
                        if (imageQuality != 1) {
                            val cameraDir = getPathForCamera(cameraName, imageQuality)
                            moveFile(it, File(cameraDir, it.name), imageQuality)
                            atLeastOneMoved = true
                        }
                    }
                }
            }
        }
        Logger.info("moved cached files to the external storage")
        return atLeastOneMoved
    }


    suspend fun moveToCameraDirectory(
        camera: String,
        file: File,
        metadata: TransferImageMetadataContainer
    ): File {
        val tmpName = metadata.fileName
        // The image type serves as the file index: 1 copies into internal storage, and other
        // values move the file to the public folder when the permission is granted.
        val quality = metadata.imageType
        val newFile = getPathForNewImage(camera, tmpName, quality)
        moveFile(file, newFile, quality)
        return newFile
    }
}
