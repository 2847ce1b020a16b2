package com.valvito.sonaktimo.ui.components

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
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

/**
 * Draws the [key] art bitmap filling the box, or the supplied [fallback]
 * composable if that bitmap isn't available. The bitmap is loaded at a pixel
 * size derived from [size] (clamped to 64..1024) and remembered per key and size.
 */
@Composable
fun ArtOr(
    key: String?,
    modifier: Modifier,
    size: Dp,
    contentScale: ContentScale = ContentScale.Crop,
    fallback: @Composable BoxScope.() -> Unit,
) {
    val assets = LocalContext.current.assets
    // Pixel size follows screen density, then is clamped. For example, 48dp at density 3 gives
    // 144px, while 20dp at density 2 gives 40px, which is raised to 64.
    val px = with(LocalDensity.current) { size.toPx() }.toInt().coerceIn(64, 1024)
    // The bitmap is reloaded only when the key or the pixel size changes, not on every
    // recomposition.
    val bmp = remember(key, px) { Art.bitmap(assets, key, px) }
    Box(modifier, contentAlignment = Alignment.Center) {
        if (bmp != null) {
            Image(bmp, null, Modifier.fillMaxSize(), contentScale = contentScale)
        } else {
            fallback()
        }
    }
}

/** Thin wrapper: a fixed [size] × [size] art tile that falls back to a centered emoji. */
@Composable
fun ArtEmoji(
    key: String?,
    emoji: String,
    size: Dp,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = (size.value * 0.62f).sp,
    shape: Shape = RoundedCornerShape(size / 5),
    contentScale: ContentScale = ContentScale.Crop,
) {
    // The clip comes after the size, so both the art and the fallback get rounded corners. Here
    // [size] also sets the load resolution.
    ArtOr(key, modifier.size(size).clip(shape), size, contentScale) {
        // With the defaults, a 40dp tile gets a 24.8sp emoji and an 8dp corner radius.
        Text(emoji, fontSize = fontSize)
    }
}
