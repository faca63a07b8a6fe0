/*
 * Receives NFC tag intents for an activity, filters the tags by the technology chosen in app
 * settings, and emits each tag's ID on a shared flow, or null for a rejected tag. enableForeground
 * and disableForeground switch foreground dispatch on and off, and their casts need the
 * constructor's context to be an Activity. handleIntent is then fed the delivered intents and
 * decides what to emit.
 */
package app.gallery

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class NfcManager(private val activity: Context, private val appSettingManager: AppSettingsManager) {
    private var _isScanning: Boolean = false
    val isScanning: Boolean
        get() = _isScanning
    fun setScanning(isScanning: Boolean) {
        _isScanning = isScanning
    }

    private val nfcAdapter by lazy {
        NfcAdapter.getDefaultAdapter(activity)
    }

    private val _tagFlow = MutableSharedFlow<ByteArray?>()

    fun disableForeground() {
        nfcAdapter?.disableForegroundDispatch(activity as Activity)
    }

    fun enableForeground() {
        // The PendingIntent relaunches this same activity class with SINGLE_TOP, and the null
        // filters and tech lists ask for every tag.
        val pendingIntent = PendingIntent.getActivity(
            activity, 0,
            Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_MUTABLE
        )
        nfcAdapter?.enableForegroundDispatch(activity as Activity, pendingIntent, null, null)
    }

    val tagFlow: SharedFlow<ByteArray?>
        get() = _tagFlow

    fun handleIntent(intent: Intent) {
        // Scanning is marked on for every call, even when the intent is not a tag intent.
        _isScanning = true
        var allow = true
        when (intent.action) {
            NfcAdapter.ACTION_TAG_DISCOVERED -> {
            }

            NfcAdapter.ACTION_TECH_DISCOVERED -> {
            }

            else -> {
                allow = false
            }
        }

        if (allow) {
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            // A missing tag is rejected. Otherwise the setting string picks the required
            // technologies, and any other setting accepts all tags. Example: a tag listing only
            // NfcV under the ISO 14443 setting is rejected.
            allow = tag?.let {
                val techList = tag.techList.toList()
                when (appSettingManager.getRfidTagFilter()) {
                    "ISO 14443 (ISO 7816, NfcA, NfcB, Mifare)" -> {
                        techList.any { it == "android.nfc.tech.NfcA" || it == "android.nfc.tech.NfcB" }
                    }
                    "ISO 15693 (NfcV)" -> {
                        techList.contains("android.nfc.tech.NfcV")
                    }
                    "ISO 18092 (NfcF, JIS 6319-4, Felica)" -> {
                        techList.contains("android.nfc.tech.NfcF")
                    }
                    else -> {
                        true
                    }
                }
            }?: false
            val id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)
            // With no ID extra nothing is emitted. emit suspends, so it runs in GlobalScope. With
            // no replay, an ID emitted while nobody collects is dropped.
            id?.apply {
                GlobalScope.launch {
                    _tagFlow.emit(
                        if (allow) {
                            id
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }

    val isNfcSupported = nfcAdapter != null
}
