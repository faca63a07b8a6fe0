/*
 * Contract for an object that produces a decoded image in a suspend call; its Factory builds one
 * from a coil SourceResult, Options and ImageLoader.
 */
package image.decode

import coil.ImageLoader
import coil.decode.DecodeResult
import coil.fetch.SourceResult
import coil.request.Options

interface ImageFetcher {

    interface Factory {

        fun create(
            options: SourceResult,
            cachePolicy: Options,
            request: ImageLoader
        ): ImageFetcher
    }

    suspend fun fetch(): DecodeResult

}
