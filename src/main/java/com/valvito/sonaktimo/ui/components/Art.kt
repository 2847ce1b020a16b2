package com.valvito.sonaktimo.ui.components

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.data.Story
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Loads bundled art tiles.
 * Maps an art key (e.g. "card:<id>", "story:<id>:<page>") to a bundled
 * tile via assets/art/art.json. Returns null when a key has no art.
 */
object Art {

    /** key -> filename, parsed once from assets/art/art.json. */
    @Volatile
    private var map: Map<String, String>? = null

    fun keys(assets: AssetManager): Map<String, String> {
        map?.let { return it }
        synchronized(this) {
            map?.let { return it }
            // A missing or malformed art.json is cached as an empty map and never retried, so
            // every key reports no art.
            map = runCatching {
                assets.open("art/art.json").bufferedReader().use { it.readText() }
                    .let { Json.decodeFromString<Map<String, String>>(it) }
            }.getOrDefault(emptyMap())
            return map!!
        }
    }

    fun has(assets: AssetManager, key: String?): Boolean =
        key != null && keys(assets).containsKey(key)

    // 48MB budget for decoded art (bounds RAM).
    private val cache = object : LruCache<String, ImageBitmap>(48 * 1024 * 1024) {
        // Counts 4 bytes per pixel, so a 1000x1000 tile costs about 4MB and roughly twelve fit.
        override fun sizeOf(key: String, value: ImageBitmap): Int = value.width * value.height * 4
    }

    /** Decodes [key] downsampled by powers of two toward [maxPx]; cached per file and size. */
    fun bitmap(assets: AssetManager, key: String?, maxPx: Int): ImageBitmap? {
        if (key == null) return null
        val file = keys(assets)[key] ?: return null
        val ck = "$file@$maxPx"
        cache.get(ck)?.let { return it }

        val bm = runCatching {
            // This pass reads only the dimensions, so the stream is opened again for the real
            // decode.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            assets.open("art/$file").use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Halve while the next step stays at or above maxPx, so the decoded long side stays at
            // least maxPx: 4000px with maxPx 1000 gives sample 4, a 1000px side.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPx) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            assets.open("art/$file").use { BitmapFactory.decodeStream(it, null, opts) }
        }.getOrNull()?.asImageBitmap()

        // Failed decodes are not cached and are retried on the next call.
        if (bm != null) cache.put(ck, bm)
        return bm
    }

    fun card(c: Card): String = "card:${c.id}"

    fun storyPage(s: Story, page: Int): String = "story:${s.id}:$page"
}
