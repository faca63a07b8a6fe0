/*
 * Renders the settings LiveData as a lazily built Compose list. settingList observes the data and
 * hands each item, by its UI type, to one of three private row composables, and all of them use
 * SettingTexts for the title and explanation. The rows keep no state of their own: each row shows
 * what its item says and passes input straight to the caller's lambdas. A changed value therefore
 * appears only after the LiveData emits a new list.
 */
package ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Slider
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LiveData
import app.settings2.SettingUiType
import app.settings2.UnleashedSettingsData
import kotlin.math.roundToInt

/**
 * The unit-settings list (screen 25): one row per setting, drawn by its settingsUiType. A switch
 * reports the new state, a seekbar the value code of the allowed value it stops on, and a container
 * or button row a tap. Rows of unavailable settings are shown but do not react.
 */
@Composable
fun settingList(
    settings: LiveData<List<UnleashedSettingsData>>,
    onSettingSwitchChanged: (UnleashedSettingsData, Boolean) -> Unit,
    onSettingSeekbarChanged: (UnleashedSettingsData, Int) -> Unit,
    onSettingClicked: (UnleashedSettingsData) -> Unit
) {
    // Until the LiveData holds a value, the list is empty, so nothing is drawn. Each later
    // emission recomposes the list.
    val items by settings.observeAsState(emptyList())
    // Light texts on the app's dark window.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Without a key, rows are identified by their position, so a reordered list rebinds
            // rows by index.
            items(items) { setting ->
                when (setting.settingsUiType) {
                    SettingUiType.SWITCH -> SwitchRow(setting, onSettingSwitchChanged)
                    SettingUiType.SEEKBAR -> SeekbarRow(setting, onSettingSeekbarChanged)
                    // CONTAINER and BUTTON share one row type, so both kinds can only report a
                    // tap.
                    SettingUiType.CONTAINER, SettingUiType.BUTTON -> ClickRow(setting, onSettingClicked)
                }
            }
        }
    }
}

/**
 * The title always shows. An empty explanation is left out, so such rows take a single line.
 */
@Composable
private fun SettingTexts(setting: UnleashedSettingsData, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(text = setting.settingsTitle, fontSize = 16.sp)
        if (setting.settingsExplanation.isNotEmpty()) {
            Text(text = setting.settingsExplanation, fontSize = 12.sp)
        }
    }
}

@Composable
private fun ClickRow(setting: UnleashedSettingsData, onClick: (UnleashedSettingsData) -> Unit) {
    // The whole row is the tap target. When isAvailable is false, clickable is disabled: the row
    // is still drawn, but taps are ignored.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = setting.isAvailable) { onClick(setting) }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingTexts(setting, Modifier.weight(1f))
        // The right-hand text prefers the picker's user label and falls back to valueText. With no
        // current value, no text is shown.
        setting.currentValue?.let { Text(text = it.picker?.user ?: it.valueText) }
    }
}

@Composable
private fun SwitchRow(setting: UnleashedSettingsData, onChanged: (UnleashedSettingsData, Boolean) -> Unit) {
    // App settings keep switches as the text "true" or "false".
    val checked = setting.currentValue?.valueText.toBoolean()
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingTexts(setting, Modifier.weight(1f))
        // checked comes only from the setting, so the switch changes visually only once the caller
        // updates the LiveData.
        Switch(
            checked = checked,
            onCheckedChange = { onChanged(setting, it) },
            enabled = setting.isAvailable
        )
    }
}

@Composable
private fun SeekbarRow(setting: UnleashedSettingsData, onChanged: (UnleashedSettingsData, Int) -> Unit) {
    // A null list and null entries are both dropped, so slider positions index into this filtered
    // list only.
    val allowed = setting.allowedValues.orEmpty().filterNotNull()
    // A current value that is not in the list gives -1, which is coerced to 0, so the label and
    // thumb then show the first allowed value. For example, allowed [a, b, c] with current b gives
    // 1.
    val index = allowed.indexOfFirst { it == setting.currentValue }.coerceAtLeast(0)
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SettingTexts(setting, Modifier.weight(1f))
            allowed.getOrNull(index)?.let { Text(text = it.picker?.user ?: it.valueText) }
        }
        // With zero or one allowed value there is nothing to choose, so no slider is drawn; the
        // label still shows a single value.
        if (allowed.size > 1) {
            // steps counts the stops between the two ends, giving one stop per index: five values
            // give the range 0..4 and 3 steps. onValueChange fires while dragging, and each
            // position is rounded to the nearest index (1.6 becomes 2). Only a value that differs
            // from the current one is reported, so a single drag may report several codes.
            Slider(
                value = index.toFloat(),
                onValueChange = { position ->
                    val chosen = allowed[position.roundToInt().coerceIn(0, allowed.lastIndex)]
                    if (chosen != setting.currentValue) onChanged(setting, chosen.valueCode)
                },
                valueRange = 0f..allowed.lastIndex.toFloat(),
                steps = (allowed.size - 2).coerceAtLeast(0),
                enabled = setting.isAvailable
            )
        }
    }
}
