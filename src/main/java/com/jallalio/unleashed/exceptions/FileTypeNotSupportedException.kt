/*
 * Exception that carries a TransferImageMetadataContainer with an optional message and cause, so
 * the code that catches it can see which item was affected.
 */
package com.jallalio.unleashed.exceptions

import app.camera3.TransferImageMetadataContainer

class FileTypeNotSupportedException(
    val transferImageMetadataContainer: TransferImageMetadataContainer, override val message: String? = null, override val cause: Throwable? = null
) : Exception(message, cause)
