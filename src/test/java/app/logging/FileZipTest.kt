package app.logging

import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/**
 * The log archive holds the log, and only the password opens it: checked with Info-ZIP's unzip,
 * which the build needs anyway.
 */
class FileZipTest {

    private fun unzip(vararg args: String): Pair<Int, String> {
        val process = ProcessBuilder("unzip", *args).redirectErrorStream(false).start()
        val output = process.inputStream.readBytes().decodeToString()
        return process.waitFor() to output
    }

    @Test
    fun theArchiveHoldsTheLogAndOpensOnlyWithThePassword() {
        val dir = Files.createTempDirectory("logs").toFile()
        try {
            val log = dir.resolve("output.txt")
            val text = (1..500).joinToString("\n") { "2024-05-01 10:00:0$it- I/Tag line $it " }
            log.writeText(text)

            val archive = log.zip("<ZIP_PASSWORD>")

            assertEquals("output.zip", archive.name)
            assertEquals(0 to text, unzip("-p", "-P", "<ZIP_PASSWORD>", archive.path, "output.txt"))
            assertNotEquals(0, unzip("-p", "-P", "wrong", archive.path, "output.txt").first)
        } finally {
            dir.deleteRecursively()
        }
    }
}
