/*
 * Draws the gallery settings screen: a centered header, a synchronize button with a label under
 * it, a delete button when any camera is listed, and a back chevron. It keeps no state of its own.
 * Both action buttons pass the full cameras list to the caller's callbacks. The number of cameras
 * only decides whether the delete button appears and which title it shows.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jallalio.unleashed.R
import app.camera.model.CameraIconGlyphs
import app.layout.FontWeight2
import app.layout.geomanistFontFamily

@Composable
fun GallerySettings(
    cameras: List<String>,
    synchronizeButtonClicked: (List<String>) -> Unit,
    deleteGalleryButtonClicked: (List<String>) -> Unit,
    onBackButtonClick: () -> Unit
) {

    // A Box stacks its children, so the NavigationButton drawn after the Column sits above it in
    // drawing order, and both share the 16dp horizontal padding.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = 16.dp)) {
        Column(
            modifier =
            Modifier
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                HeaderText(header = stringResource(R.string.gallery))
            }
            // The lambda captures the cameras list from the current composition, so the callback
            // receives the list as it was last drawn.
            SynchronizeButton(
                onClick = { synchronizeButtonClicked.invoke(cameras) }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // An empty list hides the delete button entirely. One camera gives the singular title,
            // and two or more give the plural one.
            if (cameras.isNotEmpty()) {
               DeleteGalleryButton(
                   enabled = cameras.size > 1,
                   onClick =  { deleteGalleryButtonClicked.invoke(cameras) }
               )
            }
        }
        NavigationButton(
            visible = true,
            glyphType = CameraIconGlyphs.Symbol22xChevronLeft,
            onClick = onBackButtonClick
        )
    }
}

@Composable
private fun SynchronizeButton(onClick: () -> Unit) {
   ContainerButton(
        title = stringResource(R.string.synchronize_title),
        iconId = null,
        backgroundColor = colorResource(R.color.accent_color),
        enabled = true,
        subtitle = null,
        onClick = onClick
    )
    // SynchronizeButton emits two children with no wrapper, so the enclosing Column stacks this
    // label directly beneath the button.
    Text(
        text = stringResource(R.string.synchronize_label),
        style = TextStyle(
            color = colorResource(R.color.accent_color),
            fontFamily = geomanistFontFamily(FontWeight2.REGULAR),
            fontSize =12.sp,
            letterSpacing = 0.79.sp
        ),
        modifier = Modifier
            .padding(
                start = 16.dp,
                top = 8.dp,
                end = 16.dp,
                bottom = 8.dp
            ),
        textAlign = TextAlign.Start
    )
}

@Composable
private fun DeleteGalleryButton(enabled: Boolean, onClick: () -> Unit) {
   // The enabled flag only picks the title: for example, 3 cameras choose delete_galleries_title.
   // ContainerButton still receives enabled = true either way.
   val titleId = if (enabled) {
        R.string.delete_galleries_title
    } else {
        R.string.delete_gallery_title
    }

   ContainerButton(
        title = stringResource(titleId),
        iconId = null,
        backgroundColor = colorResource(R.color.delete_button_color),
        enabled = true,
        subtitle = null,
        onClick = onClick
    )
}
