/*
 * Supplies the fixed app name and a fresh random UUID string per call.
 */
package app.di

import java.util.UUID

object AppIdentity {
    val appName: String get() = "unleashed"
    fun generateUuid(): String = UUID.randomUUID().toString()
}
