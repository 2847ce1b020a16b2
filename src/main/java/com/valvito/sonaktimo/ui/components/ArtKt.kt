package com.valvito.sonaktimo.ui.components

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
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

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
