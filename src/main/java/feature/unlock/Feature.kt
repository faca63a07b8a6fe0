package feature.unlock


import com.jallalio.unleashed.R
/** Uniquely identifies a feature. */
sealed class Feature private constructor(
  val descriptionRes: Int,
  val nameRes: Int?,
) {
  object Beta : Feature(R.string.feature__beta__description, R.string.feature__beta__name)
  object Basic : Feature(R.string.feature__basic__description, null)
  object Promo : Feature(R.string.feature__promo__description, R.string.feature__promo__name)

  companion object Factory {
    /** Resolves a feature implementation for a numeric feature ID. */
    fun forId(id: Int): Feature? =
      when (id) {
        // IDs other than 1, 2 and 3 resolve to null, and the unlock manager drops such entries
        // rather than failing.
        1 -> Beta
        2 -> Basic
        3 -> Promo
        else -> null
      }
  }
}
