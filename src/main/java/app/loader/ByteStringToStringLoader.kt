package app.loader

import bk.v_2
import t4.l

class ByteStringToStringLoader : Loader<v_2, String> {
    /**
     * Relies entirely on the model's toString; no charset is chosen here.
     */
    override fun load(model: v_2, options: l): String = model.toString()
}
