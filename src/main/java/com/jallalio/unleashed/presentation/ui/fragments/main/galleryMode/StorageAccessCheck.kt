/*
 * Collects the storage-access flow and refreshes the gallery whenever access is reported granted.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

internal suspend fun storageAccessCheck(model: GalleryModeViewModel) =
    model.fileSaver.observeStorageAccess(true)
        .collect(StorageAccessGrantCollector(model))
