package analytics

/**
 * Names of the analytics events' parameters; a screen reports which one it is through
 * [Param.Screen.Value].
 */
class AnalyticsEvent {
    class Param {
        class Screen {
            enum class Value {
                NAME_LIST
            }
        }
    }
}
