/*
 * Shows a one-off alert on the given context with an optional title, the message and an OK button
 * that only dismisses it; createBuilder returns the same builder type.
 */
package app.gallery

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.jallalio.unleashed.R

class MessageDialog(private val activity: Context) {
    inner class DialogBuilder : AlertDialog.Builder(activity)

    fun createBuilder(): DialogBuilder {
        return DialogBuilder()
    }

    fun showMessage(title: String? = null, message: String) {
        createBuilder().apply {
            title?.let { setTitle(it) }
            setMessage(message)
            setPositiveButton(R.string.ok_button) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }
}
