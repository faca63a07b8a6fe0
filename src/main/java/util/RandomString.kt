package util

/**
 * length characters drawn at random from A-Z, a-z and 0-9, for example to keep file names apart.
 */
fun generateRandomString(length: Int): String {
    val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return (1..length).map { chars.random() }.joinToString("")
}
