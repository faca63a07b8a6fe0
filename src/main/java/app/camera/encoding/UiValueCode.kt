package app.camera.encoding

/** The coded value under the name SettingValue gives it (SettingValue.valueCode). */
val UiValue.valueCode: Int
    get() = coded

/** The coded value under its short name. */
val UiValue.code: Int
    get() = coded
