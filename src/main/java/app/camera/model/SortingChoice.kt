/*
 * Defines a fixed set of sort choices, each pairing a string resource with an integer code exposed
 * through StyleSpec's resId and sign. fromCode maps a code back to its choice.
 */
package app.camera.model


import com.jallalio.unleashed.R
import timber.log.Timber

sealed class SortingChoice private constructor(
    private val stringResId: Int,
    private val code: Int
) : StyleSpec {
    override val resId: Int
        get() = stringResId

    override val sign: Int
        get() = code

    companion object SortingChoiceFactory {
        /**
         * NoneChoice's code -1 has no branch, so fromCode(-1) logs an error and returns
         * SecondChoice, while fromCode(2) returns ThirdChoice.
         */
        fun fromCode(its: Int) =
            when (its) {
                FirstChoice.sign -> FirstChoice
                SecondChoice.sign -> SecondChoice
                ThirdChoice.sign -> ThirdChoice
                FourthChoice.sign -> FourthChoice
                else -> {
                    // Unknown codes are logged and fall back to SecondChoice
                    Timber.e(IllegalArgumentException("Unable to convert to SortingChoice, unknown String entry: $its"))
                    SecondChoice
                }
            }
    }

    object NoneChoice : SortingChoice(stringResId = R.string.FieldMenuSortNone, code = -1)
    object FirstChoice : SortingChoice(stringResId = R.string.FieldMenuSortDate, code = 0)
    object SecondChoice : SortingChoice(stringResId = R.string.FieldMenuSortName, code = 1)
    object ThirdChoice : SortingChoice(stringResId = R.string.FieldMenuSortBuildingName, code = 2)
    object FourthChoice : SortingChoice(stringResId = R.string.FieldMenuSortResult, code = 3)
}
