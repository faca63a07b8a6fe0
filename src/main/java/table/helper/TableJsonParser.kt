/*
 * Turns two JSON strings into an EncodingTableModel. One is the table document with version, table
 * and constants sections; the other is a list of call-to-action errors read with Gson. parse runs
 * off the caller's thread under a five-second timeout and reads the version first, then the
 * collections, constants and errors. Collections are read in two passes: first each one is built
 * from its own settings, then collections naming a valueReferenceKey are swapped for a copy of the
 * collection they point to. parseTableVersion reads only the version section, so callers can check
 * it cheaply.
 */
package table.helper

import app.camera.encoding.CallToActionError
import app.camera.encoding.Constants
import app.camera.encoding.EncodingCollection
import app.camera.encoding.EncodingTableModel
import app.camera.encoding.EncodingTableModelVersion
import app.camera.encoding.EncodingValue
import app.camera.encoding.EncodingVariant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import app.logging.Logger
import kotlin.time.Duration.Companion.seconds

class TableJsonParser {
    private val gson = Gson()
    /**
     * A subclass of TypeToken keeps the generic List<CallToActionError> type at runtime, which
     * Gson needs to build a typed list rather than raw maps.
     */
    private class ErrorListTypeToken : TypeToken<List<CallToActionError>>()

    suspend fun parse(json: String, actionErrorsJson: String): EncodingTableModel = withContext(Dispatchers.IO) {
        // If parsing goes past five seconds, withTimeout throws a TimeoutCancellationException to
        // the caller instead of returning a partial model.
        withTimeout(5.seconds) {
            val tableRoot = JSONObject(json)
            val version = parseVersionObject(tableRoot)
            Logger.debug("Parsed table version ${version}")
            val collections = parseCollectionTables(tableRoot)
            Logger.debug("Parsed encoded collections")
            val constants = parseConstantsObject(tableRoot)
            Logger.debug("Parsed constants")

            // Only this step tolerates a JSONException: it is logged and becomes an empty list. A
            // JSONException from the table sections above reaches the caller.
            val callToActionErrors = try {
                parseActionErrorsJson(actionErrorsJson)
            }
            catch (e: JSONException) {
                Logger.error("Error parsing call to action errors: ${e}")
                emptyList<CallToActionError>()
            }
            Logger.debug("Parsed call to action errors")

            EncodingTableModel(version, collections, constants, callToActionErrors)
        }
    }

    // Parses only the version JSON part, instead of the entire table structure
    suspend fun parseTableVersion(json: String): EncodingTableModelVersion = withContext(Dispatchers.IO) {
        withTimeout(5.seconds) {
            val tableRoot = JSONObject(json)
            parseVersionObject(tableRoot)
        }
    }

    /**
     * Inverts a name-to-code object into a code-to-name map, so {"minusOne": -1, "zero": 0}
     * becomes {-1: "minusOne", 0: "zero"}. If two names share a code, the one read later wins, and
     * a non-integer value makes getInt throw.
     */
    private fun parseEncodedMap(obj: JSONObject, key: String): Map<Int, String> {
        val constMap = obj.getJSONObject(key)
        val map = mutableMapOf<Int, String>()
        for (constKey in constMap.keys()) {
            val code = constMap.getInt(constKey)
            map[code] = constKey
        }
        return map.toMap()
    }

    private fun parseActionErrorsJson(json: String): List<CallToActionError> {
        return gson.fromJson(json, ErrorListTypeToken().type)
    }

    /**
     * All three named sub-objects must be present under "constants", since getJSONObject throws on
     * any missing key.
     */
    private fun parseConstantsObject(obj: JSONObject): Constants {
        val constsObj = obj.getJSONObject("constants")
        val exposureCompensationMap = parseEncodedMap(constsObj, "exposureCompensation")
        val errorCodeMap = parseEncodedMap(constsObj, "errorCode")
        val timelapseArrowsMap = parseEncodedMap(constsObj, "TimeLapseArrows")
        return Constants(exposureCompensationMap, errorCodeMap, timelapseArrowsMap)
    }

    /**
     * Returns the live LinkedHashMap, typed as read-only, so callers see collections in table
     * order.
     */
    private fun parseCollectionTables(obj: JSONObject): Map<String, EncodingCollection> {
        // Keeps the insertion order of the collections (mutableMapOf is a LinkedHashMap)
        var encodingMap = mutableMapOf<String, EncodingCollection>()
        // Collections that reference another collection; they are replaced later by a copy of
        //    the referenced collection under their own name
        var encodingMapWithRefs = mutableMapOf<String, String>()

        val tableObj = obj.getJSONObject("table")
        for (collectionKey in tableObj.keys()) {
            val collectionObj = tableObj.getJSONObject(collectionKey)

            val encodedValues = mutableMapOf<Int, EncodingValue>()
            // An empty string means the collection has no reference; the check after the settings
            // loop relies on this.
            var valueReferenceKey = ""
            var sortOrder = "ascending"
            // These are the defaults when a collection omits the matching setting.
            var specialValuesStart = 122
            var specialValuesPosition = "start"
            var specialValuesSortOrder = "ascending"

            for (setting in collectionObj.keys()) {
                when (setting) {
                    "values" -> {
                        val valuesObj = collectionObj.getJSONObject("values")
                        for (encodedKey in valuesObj.keys()) {
                            try {
                                // Value keys must be integer strings such as "3". A
                                // NumberFormatException here propagates, so the whole parse fails.
                                val encodedValue = encodedKey.toInt()
                                val encodedValueObj = valuesObj.getJSONObject(encodedKey)

                                encodedValues[encodedValue] = parseEncodedValue(encodedValue, encodedValueObj)
                            }
                            catch (e: Exception) {
                                // Can't parse value!
                                throw e
                            }
                        }
                    }
                    "valueReferenceKey" -> valueReferenceKey = collectionObj.getString(setting)
                    // Skip valueReferenceRanges
                    "valueReferenceRanges" -> continue
                    "sortOrder" -> sortOrder = collectionObj.getString(setting)
                    "specialValuesStartKey" -> specialValuesStart = collectionObj.getString(setting).toInt()
                    "specialValuesPosition" -> specialValuesPosition = collectionObj.getString(setting)
                    "specialValuesSortOrder" -> specialValuesSortOrder = collectionObj.getString(setting)

                    else -> Logger.warn("Unknown key in collection: ${setting}")
                }
            }

            if (!valueReferenceKey.equals("", ignoreCase = true)) {
                // Add to the collections with reference keys, so we'll later add the base collection
                //   values
                encodingMapWithRefs[collectionKey] = valueReferenceKey
            }

            // A referencing collection is still stored here with its own values, and the second
            // pass overwrites it below.
            encodingMap[collectionKey] = EncodingCollection(
                collectionKey,
                encodedValues,
                specialValuesStart,
                sortOrder,
                specialValuesPosition,
                specialValuesSortOrder
            )
        }

        // Example: if "B" has valueReferenceKey "A", then "B" becomes A's values and settings
        // under the name "B", and whatever B declared itself is discarded. The referenced key must
        // exist in the table, or the !! throws.
        for ((collectionWithRefKey, refKey) in encodingMapWithRefs) {
            val baseCollection = encodingMap[refKey]!!
            val collectionWithRef = encodingMap[collectionWithRefKey]!!

            encodingMap[collectionWithRefKey] = baseCollection.copy(name = collectionWithRef.name)
        }

        return encodingMap
    }

    /**
     * Known keys set the scalar fields, and every other key is taken as a variant name whose
     * object must hold "type" and "localizedString".
     */
    private fun parseEncodedValue(i: Int, obj: JSONObject): EncodingValue {
        var numericValue: Float? = null

        var metaValues: MutableList<String> = mutableListOf()
        var metaErrorType: String? = null

        var special: String? = null
        var constantValue: String? = null

        // Any other key is a variant with localized strings
        var localizedStrings = mutableMapOf<String, EncodingVariant>()

        for (key in obj.keys()) {
            when (key) {
                "numeric" -> numericValue = obj.getDouble(key).toFloat()
                // "meta": array of key/value entries; an "errorType" entry sets metaErrorType
                "meta" -> {
                    val metaArray = obj.getJSONArray("meta")
                    if (metaArray.length() > 0) {
                        for (metaEntryI in 0 until metaArray.length()) {
                            try {
                                val metaEntryObj = metaArray.getJSONObject(metaEntryI)
                                try {
                                    // An entry whose "key" is "errorType" sets metaErrorType, but
                                    // its "value" is still added to metaValues below like any
                                    // other entry.
                                    if (metaEntryObj.get("key") == "errorType") {
                                        // Found an errorType meta key
                                        metaErrorType = metaEntryObj.getString("value")
                                    }
                                }
                                // (Ignore)
                                catch (_: Exception) {}

                                val metaValue = metaEntryObj.getString("value")
                                metaValues.add(metaValue)
                            }
                            catch (e: Exception) {
                                // An entry that is not an object or has no "value" is logged and
                                // skipped, and the remaining entries are still read.
                                Logger.exception(e, "Error parsing metas: ${metaArray}")
                            }
                        }
                    }
                }
                "metaErrorType" -> metaErrorType = obj.getString("metaErrorType")
                "special" -> special = obj.getString("special")
                "constant" -> constantValue = obj.getString("constant")
                else -> {
                    // Any unexpected non-object key lands here, and getJSONObject throws, failing
                    // the whole parse.
                    val localizedStringObj = obj.getJSONObject(key)
                    val localizedStr = parseLocalizedString(localizedStringObj)
                    localizedStrings[key] = localizedStr
                }
            }
        }

        return EncodingValue(i, localizedStrings, numericValue, metaValues, metaErrorType, special, constantValue)
    }

    private fun parseLocalizedString(obj: JSONObject): EncodingVariant {
        var type = obj.getString("type")

        // A "default" string, plus the "alternatives" strings per language key
        var strings = mutableMapOf<String, String>()

        val localizedString = obj.getJSONObject("localizedString")

        // "default" is required. An alternative also keyed "default" would overwrite it in the
        // loop below.
        strings["default"] = localizedString.getString("default")

        // "alternatives" must be present even when empty, or getJSONObject throws.
        val alternatives = localizedString.getJSONObject("alternatives")
        for (languageKey in alternatives.keys()) {
            val stringValue = alternatives.getString(languageKey)
            strings[languageKey] = stringValue
        }

        return EncodingVariant(type, strings)
    }

    private fun parseVersionObject(obj: JSONObject): EncodingTableModelVersion {
        val versionObj = obj.getJSONObject("version")
        // Both numbers are required integers, and a missing or non-numeric field throws a
        // JSONException.
        val major = versionObj.getInt("major")
        val minor = versionObj.getInt("minor")

        return EncodingTableModelVersion(major, minor)
    }

    companion object
}
