/*
 * Carries a user text, its integer code and a kind; Java-serializable.
 */
package app.camera.encoding

import java.io.Serializable

data class UiValue(val user: String, val coded: Int, val kind: String): Serializable
