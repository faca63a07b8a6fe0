/*
 * Carries a camera model name and its coded integer under the fixed LensInfoKey.Model key, with
 * value equality over both.
 */
package app.camera3

import app.settings2.ResourceKey
import app.settings2.ResourceKey.LensInfoKey

class CameraModelContainer(
    val model: String,
    val codedModel: Int
) : ProtocolContainer(
    type = modelType
) {

    companion object {
        val modelType: ResourceKey = LensInfoKey.Model
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraModelContainer) return false

        // Name and code are both checked, so the same name with a different code counts as a
        // different model.
        if (model != other.model) return false
        if (codedModel != other.codedModel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = model.hashCode()
        result = 31 * result + codedModel.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraModelContainer(model=$model, codedModel=$codedModel)"
    }
}
