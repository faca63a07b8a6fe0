package app.namelist3

/**
 * Containers may hold folders, so folders can nest to any depth.
 */
data class NameListJsonFolder(
    @tf.c_2("title") val title: String? = null,
    @tf.c_2("list") val nameListJsonContainers: List<NameListJsonContainer> = emptyList()
)
