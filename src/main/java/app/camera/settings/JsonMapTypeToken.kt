package app.camera.settings

import zf.a_2

/**
 * As a subclass, its generic superclass keeps Map<String, *>? readable through reflection despite
 * erasure.
 */
class JsonMapTypeToken : a_2<Map<String, *>?>()
