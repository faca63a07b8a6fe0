package table

import app.camera.encoding.CallToActionError
import app.camera.encoding.EncodingCollection
import app.camera.encoding.EncodingTableModel
import app.camera.encoding.TryToAction
import app.camera.encoding.UiValue
import app.camera3.SettingContainer
import app.settings2.ErrorCodeKey
import app.settings2.MessageSeverity
import app.settings2.ResourceKey
import camera.settings.PropertyNames
import table.helper.TableJsonParser
import java.util.Locale

/**
 * Lookups in the conversion (encoding) table: the collections that turn the coded values a device
 * sends into the texts shown, the named constants and the call-to-action entries. Until
 * initialize has loaded a table every lookup finds nothing.
 */
class EncodingTableManager(
    private val source: Source,
    private val parser: TableJsonParser = TableJsonParser(),
) {

    /**
     * Where the table JSON and the call-to-action JSON are read from.
     */
    interface Source {
        suspend fun readTable(): String
        suspend fun readCallToActions(): String
    }

    @Volatile
    private var table: EncodingTableModel? = null

    /**
     * The loaded table's version as "major.minor", or "none" before a table is loaded.
     */
    val tableId: String
        get() = table?.version?.let { "${it.major}.${it.minor}" } ?: "none"

    /**
     * Reads and parses both JSON documents and replaces the current table. A failure leaves the
     * previous table in place and is thrown to the caller.
     */
    suspend fun initialize() {
        table = parser.parse(source.readTable(), source.readCallToActions())
    }

    private val language: String
        get() = Locale.getDefault().language

    private fun collection(name: String): EncodingCollection? = table?.collections?.get(name)

    /**
     * The value of code in the named collection, in its variant kind ("default" when null, and the
     * default variant when the value has no such kind). Null when the collection or code is
     * unknown.
     */
    fun findEncoding(collectionName: String, code: Int, kind: String?): UiValue? {
        return collection(collectionName)?.encodedValues?.get(code)
            ?.getVariant(kind)
            ?.localize(language)
            ?.let { (user, type) -> UiValue(user, code, type) }
    }

    fun findValue(collectionName: String, code: Int): UiValue? = findEncoding(collectionName, code, null)

    fun findEncodingForName(name: String, code: Int): UiValue? = findEncoding(name, code, null)

    /**
     * Like findValue, but an unknown code gives the collection's fallback text. Null only when the
     * collection is unknown.
     */
    fun findValueOrDefault(collectionName: String, code: Int): UiValue? {
        return collection(collectionName)?.resolveValue(code, null, language)
            ?.let { (user, type) -> UiValue(user, code, type) }
    }

    /**
     * The value for a setting key's collection (its PropertyNames name).
     */
    fun select(type: ResourceKey, code: Int, kind: String?): UiValue? {
        return PropertyNames.nameOf(type)?.let { findEncoding(it, code, kind) }
    }

    /**
     * The code of a named constant: first from the table's constants map of that name, else from
     * the collection value that carries the constant. Null when neither has it.
     */
    fun findKeyForConstant(collectionName: String, constant: ErrorCodeKey): Int? {
        val constants = table?.constants
        val constantsMap = when (collectionName) {
            "errorCode" -> constants?.errorCode
            "exposureCompensation" -> constants?.exposureCompenstaion
            "TimeLapseArrows" -> constants?.timelapseArrows
            else -> null
        }
        return constantsMap?.entries?.firstOrNull { it.value == constant.name }?.key
            ?: collection(collectionName)?.encodedValues?.values
                ?.firstOrNull { it.constant == constant.name }?.encodedValue
    }

    /**
     * The value of a named constant in variant kind. A constant the table lacks gives its own name
     * as text, with code -1.
     */
    fun findEncodingForConstant(collectionName: String, constant: ErrorCodeKey, kind: String?): UiValue {
        val code = findKeyForConstant(collectionName, constant)
            ?: return UiValue(constant.name, -1, "text")
        return findEncoding(collectionName, code, kind)
            ?: findValueOrDefault(collectionName, code)
            ?: UiValue(constant.name, code, "text")
    }

    /**
     * The meta values of code in the named collection, empty when unknown.
     */
    fun getValues(collectionName: String, code: Int): List<String> {
        return collection(collectionName)?.getMetaValues(code) ?: emptyList()
    }

    fun getValuesForType(type: ResourceKey, code: Int): List<String> {
        return PropertyNames.nameOf(type)?.let { getValues(it, code) } ?: emptyList()
    }

    fun getFloatValueForType(type: ResourceKey, code: Int): Float? {
        return PropertyNames.nameOf(type)?.let { collection(it)?.getVariantNumeric(code) }
    }

    /**
     * True when the setting's current value carries meta value meta in its key's collection.
     */
    fun hasMetaValue(container: SettingContainer?, meta: String): Boolean {
        if (container == null) return false
        return getValuesForType(container.type, container.currentValue.valueCode).contains(meta)
    }

    /**
     * The severity of an error code: its errorType meta value, matched to a MessageSeverity name
     * ignoring case. Null when the code has none or it names no severity.
     */
    fun getSeverity(code: Int): MessageSeverity? {
        val errorType = collection("errorCode")?.getErrorType(code) ?: return null
        return MessageSeverity.values().firstOrNull { it.name.equals(errorType, ignoreCase = true) }
    }

    fun getCallToActions(cause: TryToAction): List<CallToActionError> {
        return table?.callToActionErrors?.filter { it.condition == cause.value } ?: emptyList()
    }
}
