package converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import entity.AccessoryEntity

/**
 * Stores the accessories of a unit as one text column: "accessories:" followed by the list as
 * JSON. The empty list is "accessories:[]", the value Migration13To14 writes for old rows.
 */
class AccessoryListConverter {
    private val gson = Gson()

    fun toDatabase(accessories: List<AccessoryEntity>): String = PREFIX + gson.toJson(accessories)

    fun fromDatabase(value: String?): List<AccessoryEntity> {
        val json = value?.removePrefix(PREFIX)
        if (json.isNullOrBlank()) return emptyList()
        return gson.fromJson(json, object : TypeToken<List<AccessoryEntity>>() {}.type) ?: emptyList()
    }

    private companion object {
        const val PREFIX = "accessories:"
    }
}
