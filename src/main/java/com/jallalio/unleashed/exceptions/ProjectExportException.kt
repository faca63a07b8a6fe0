/*
 * Exception with only two constructors: one with no details, and one that wraps an underlying
 * Throwable as its cause.
 */
package com.jallalio.unleashed.exceptions

class ProjectExportException : Exception {
    constructor() : super()
    constructor(throwable: Throwable) : super(throwable)
}
