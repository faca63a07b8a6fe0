/*
 * Gson type token that keeps the nullable Map<String, *> type for deserialising at runtime.
 */
package app.camera.settings

import com.google.gson.reflect.TypeToken

class JsonMapTypeToken : TypeToken<Map<String, *>?>()
