package ng

/** ML Kit's Text (text recognition result) under the name the minified app gave it. */
typealias a = com.google.mlkit.vision.text.Text
