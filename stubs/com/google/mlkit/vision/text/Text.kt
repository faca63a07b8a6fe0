package com.google.mlkit.vision.text

import android.graphics.Point
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/*
 * Stand-in for ML Kit's text recognition API (com.google.mlkit:text-recognition): Text with its
 * blocks and lines, TextRecognition and TextRecognizer. There is no recognizer model here, so
 * every image yields a Text without blocks.
 */
class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val lines: List<Line>, val cornerPoints: Array<Point>?)

    class Line(val text: String, val cornerPoints: Array<Point>?)
}

interface TextRecognizer : AutoCloseable {
    fun process(image: InputImage): Task<Text>
    override fun close()
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> = Tasks.forResult(Text("", emptyList()))
        override fun close() = Unit
    }
}
