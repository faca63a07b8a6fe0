package image.decode

import i4.e_2
import image.decode.g_2
import n4.m_2
import t4.l

interface ImageFetcher {

    interface Factory {

        /**
         * Builds one fetcher per request, with its options and cache policy.
         */
        fun create(
            options: m_2,
            cachePolicy: l,
            request: e_2
        ): ImageFetcher
    }

    suspend fun fetch(): g_2

}
