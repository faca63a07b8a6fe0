/*
 * Publishes two values from Firebase Realtime Database as hot flows shared through GlobalScope: a
 * store version code chosen by build flavor and beta state, and unlocked features grouped by
 * numeric id. Each flow wraps a value listener in callbackFlow. The listener is added when the
 * shared flow starts and is removed in awaitClose once the callback flow closes. Feature snapshots
 * are converted on Dispatchers.Default by parseFeatureMap, which drops malformed entries and sends
 * each problem through reportError to the log and Crashlytics.
 */
package app.realtimedb

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.crashlytics.CrashlyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.logging.Logger
import unlock.UnlockedFeatureItem

class FirebaseRealtimeDbManager(
    private val crashlyticsManager: CrashlyticsManager,
    private val buildFlavor: String,
    private val isBetaBuild: Boolean
) {

    companion object {
        private const val UNLOCKED_FEATURES_PATH = "UnlockedFeatures"
    }

    private val db: FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Property initializers and init blocks run in declaration order, so this runs after db is
     * assigned and before the flows below are built; Firebase requires persistence to be enabled
     * before the instance is otherwise used.
     */
    init {
        db.setPersistenceEnabled(true)
    }

    /**
     * Lazily starts the listener with the first collector and never stops it; collectors see 0
     * until a Long arrives, and distinctUntilChanged hides repeated equal codes.
     */
    val storeVersionCodeFlow: StateFlow<Long> =
        createStoreVersionFlow().distinctUntilChanged().stateIn(GlobalScope, SharingStarted.Lazily, 0L)

    /**
     * With no initial value and a replay of 1, a late collector gets the latest parsed map, while
     * early collectors wait for the first successful parse.
     */
    val unlockedFeaturesFlow: SharedFlow<Map<Int, List<UnlockedFeatureItem>>> =
        createUnlockedFeaturesFlow().distinctUntilChanged().shareIn(GlobalScope, SharingStarted.Lazily, 1)

    private fun createStoreVersionFlow(): Flow<Long> = callbackFlow {

        // For example, flavor "unleashed" with isBetaBuild true gives the path
        // "AndroidVersionCode/UnleashedBeta"; any other flavor is reported.
        val buildPrefix = when (buildFlavor) {
            "unleashed" -> "/Unleashed"
            "entagged" -> "/Entagged"
            else -> {
                reportError("getStoreVersionCode: unknown Flavor: $buildFlavor")
            }
        }

        val betaPostfix = if (isBetaBuild) "Beta" else ""

        val path = "AndroidVersionCode$buildPrefix$betaPostfix"
        val reference = db.getReference(path)

        val listener = reference.addValueEventListener(
            object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    val cause = IllegalStateException(
                        "StoreVersionCode listener failure(" + error.code + "): " +
                            error.message + ". Details: " + error.details
                    )
                    Logger.exception(cause)
                    // Closing ends the flow for collectors. The awaitClose block
                    // below then removes the listener.
                    close()
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing node or a non-Long value sends nothing, so the previous code stays
                    // current.
                    val storeVersionCodeFromFirebase = snapshot.value as? Long ?: return
                    // trySend does not suspend, which keeps the Firebase callback from blocking.
                    trySend(storeVersionCodeFromFirebase)
                }
            })

        awaitClose {
            reference.removeEventListener(listener)
        }
    }

    private fun createUnlockedFeaturesFlow(): Flow<Map<Int, List<UnlockedFeatureItem>>> =
        callbackFlow {
            Logger.debug("getUnlockedFeatures -> addValueEventListener")

            val databaseReference = db.getReference(UNLOCKED_FEATURES_PATH)
            val listener = databaseReference.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    val cause = IllegalStateException(
                        "UnlockedFeatures failure(" + error.code + "): " +
                            error.message + ". Details: " + error.details
                    )
                    Logger.exception(cause)
                    // Closing with the cause ends the flow with this exception instead of
                    // completing it normally.
                    close(cause)
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Parsing and the suspending send both run outside the Firebase callback.
                    GlobalScope.launch(Dispatchers.Default) {
                        // If the value is not a HashMap, for example null for a missing node, the
                        // cast throws; featuresMap becomes null, parseFeatureMap returns null, and
                        // nothing is sent.
                        val featuresMap = try {
                            (snapshot.value as HashMap<*, *>).toMap()
                        } catch (e: Exception) {
                            reportError("Can't parse the realtime DB!", e)
                            null
                        }
                        val result = parseFeatureMap(featuresMap)

                        result?.let {
                            send(result)
                        }
                    }
                }
            })

            awaitClose { databaseReference.removeEventListener(listener) }
        }

    // Parses feature lists keyed by numeric id; entries that can't be parsed are reported and skipped.
    private fun parseFeatureMap(featuresMap: Map<*, *>?): Map<Int, List<UnlockedFeatureItem>>? {
        // For example, {"5": [{featureCode 3, expiry 100, signature "s"}], "x": [...]} reports "x"
        // and yields {5: [UnlockedFeatureItem(3, 100, "s")]}.
        return featuresMap?.mapNotNull { (featureId, featureValue) ->
            val featureIdInt = (featureId as? String)?.toIntOrNull()
            val featureEntry = when {
                featureIdInt == null -> {
                    reportError("Can't parse key $featureId")
                    null
                }
                // A non-list or empty value drops the whole id; an id whose items all fail below
                // still maps to an empty list.
                featureValue !is List<*> || featureValue.isEmpty() -> {
                    reportError("Can't parse key $featureIdInt value: $featureValue")
                    null
                }
                else -> {
                    featureIdInt to featureValue.mapNotNull { item ->
                        val featureMap = item as? Map<*, *>
                        if (featureMap == null) {
                            reportError("Can't parse key $featureIdInt feature: $item")
                            null
                        } else {
                            // Firebase delivers whole numbers as Long, and featureCode is narrowed
                            // with toInt when the item is built.
                            val featureKey = featureMap["featureCode"] as? Long
                            val featureExpiryDate = featureMap["expiry"] as? Long
                            val featureSignature = featureMap["signature"] as? String

                            if (featureKey == null || featureExpiryDate == null || featureSignature == null) {
                                reportError("Can't parse key $featureIdInt feature: $item")
                                null
                            } else {
                                UnlockedFeatureItem(featureKey.toInt(), featureExpiryDate, featureSignature)
                            }
                        }
                    }
                }
            }

            featureEntry
        }?.associate { it }?.takeIf { it.isNotEmpty() }
    }


    /**
     * Logs the message with the optional cause appended and records an IllegalArgumentException
     * that wraps that cause.
     */
    private fun reportError(message: String, exception: Exception? = null) {
        val reason = if (exception == null) "" else ", Reason: $exception"
        Logger.error("$message$reason")
        crashlyticsManager.recordException(IllegalArgumentException(message, exception))
    }
}
