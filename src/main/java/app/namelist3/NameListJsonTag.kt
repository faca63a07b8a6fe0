package app.namelist3

/**
 * Every field defaults to null, so a tag may arrive without a title, state or code.
 */
data class NameListJsonTag(
    @tf.c_2("title") val title: String? = null,
    @tf.c_2("is_done") val isDone: Boolean? = null,
    @tf.c_2("code") val code: String? = null
)
