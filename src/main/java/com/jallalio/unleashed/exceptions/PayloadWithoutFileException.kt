/*
 * Exception that carries a TransferImageMetadataContainer with an optional message and cause, so a
 * catcher can inspect the affected item.
 */
package com.jallalio.unleashed.exceptions

import app.camera3.TransferImageMetadataContainer

class PayloadWithoutFileException(
    val transferImageMetadataContainer: TransferImageMetadataContainer, override val message: String? = null, override val cause: Throwable? = null
) : Exception(message, cause)
