/*
 * Attaches a suppressed exception with the platform call when the Android SDK level is 19 or
 * higher, and otherwise falls back to the parent's handling.
 */
package app.compat

import support.throwable.ThrowableSupport

open class SuppressedExceptionStrategy : ThrowableSupport() {
  override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
    if (isAtLeastSdk(19)) {
      cause.addSuppressed(exception)
    } else {
      super.addSuppressedSafely(cause, exception)
    }
  }

  private fun isAtLeastSdk(minSdkInt: Int): Boolean {
    SdkVersion.sdkInt?.let {
      return it >= minSdkInt
    }
    // When no positive SDK level can be read, as on a plain JVM without android.os.Build, the
    // check counts as passed.
    return true
  }

  private object SdkVersion {
    @JvmField
    val sdkInt: Int?

    init {
      sdkInt = runCatching { Class.forName("android.os.Build${'$'}VERSION") }
        .mapCatching { it.getField("SDK_INT").get(null) as? Int }
        .getOrNull()
        ?.takeIf { it > 0 }
    }
  }
}
