package app.namelist3

data class NameListJsonContainer(
    @tf.c_2("tag") val item: NameListJsonTag? = null,
    @tf.c_2("tag_folder") val nameListJsonFolder: NameListJsonFolder? = null
) {

    /**
     * A container that holds only a folder still returns false.
     */
    fun hasItem(): Boolean {
        return item != null
    }
}
