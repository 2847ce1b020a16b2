/*
 * Renders an animated character, either as a prebuilt bitmap looked up by pose and colour or, when
 * that lookup returns null, as vector shapes drawn on a Canvas. Zan derives three looping values
 * from one infinite transition, maps mood and talking state to a pose key, and feeds the values to
 * the bitmap's graphics layer or to drawZan. drawZan places every shape in fractions of the canvas
 * width and height, so the figure scales with its size. Both paths bob and tilt from the same sine
 * of the shared phase, with slightly different amounts per mood.
 */
package com.valvito.sonaktimo.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valvito.sonaktimo.ui.theme.Pal
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * The default colour depends on mood: DANCE, SPIN and TRUMPET get JON and every other mood gets
 * VET. The drawing area is size wide and 1.08 times size tall.
 */
@Composable
fun Zan(
    modifier: Modifier = Modifier,
    size: Dp = 120.dp,
    mood: ZanMood = ZanMood.IDLE,
    talking: Boolean = false,
    animate: Boolean = true,
    color: ZanColor = if (mood == ZanMood.DANCE || mood == ZanMood.SPIN || mood == ZanMood.TRUMPET) ZanColor.JON else ZanColor.VET,
) {
    // One shared infinite transition drives all animation. If Art has a bitmap
    // for the pose it is shown; otherwise the hand-drawn Canvas below is used.
    val t = rememberInfiniteTransition("zan")
    // Phase runs from 0 to 1 every 1600 ms. When frozen it stays at 0.25, where sin(2π·0.25) = 1,
    // so the static figure sits at the peak of its bob rather than at rest.
    val phase by if (animate) t.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, easing = LinearEasing)), label = "phase") else remember { mutableFloatStateOf(0.25f) }
    // Jaw goes from 0 to 1 in 260 ms and back, so one open-close cycle takes 520 ms. When frozen
    // it stays at 0, which keeps the mouth shut.
    val fast by if (animate) t.animateFloat(0f, 1f, infiniteRepeatable(tween(260, easing = LinearEasing), RepeatMode.Reverse), label = "jaw") else remember { mutableFloatStateOf(0f) }
    val blinkF by if (animate) t.animateFloat(0f, 1f, infiniteRepeatable(
        keyframes {
            durationMillis = 3800
            // Blink stays 0 for 3500 ms, reaches 1 at 3620 and is back to 0 at 3740. The eye
            // therefore closes for about 240 ms once every 3.8 s.
            0f at 0; 0f at 3500; 1f at 3620; 0f at 3740
        }), label = "blink") else remember { mutableFloatStateOf(0f) }

    val assets = LocalContext.current.assets
    // Size in pixels, clamped so the bitmap request stays within 96 to 512. For example, 120.dp at
    // density 3 gives 360, and at density 5 gives 600, which is clamped to 512.
    val px = with(LocalDensity.current) { size.toPx() }.toInt().coerceIn(96, 512)
    // True only while the jaw value is in the upper half of its swing. The bitmap pose therefore
    // flips between talk and idle every 260 ms. When animation is off, fast is 0, so this is
    // always false.
    val talkActive = (talking || mood == ZanMood.TALK) && fast > 0.5f
    val pose = when (mood) {
        ZanMood.WAVE -> "wave"
        ZanMood.THINK -> "think"
        ZanMood.DANCE -> "dance"
        ZanMood.SPIN, ZanMood.TRUMPET -> "celebrate"
        // Without animation talkActive can never be true, so the !animate check is what lets a
        // still TALK figure show the talk pose.
        ZanMood.TALK -> if (talkActive || !animate) "talk" else "idle"
        ZanMood.IDLE -> if (talkActive) "talk" else "idle"
    }
    // Keyed on pose, colour and pixel size, so each pose flip runs the lookup again. The key
    // reads, for example, "zan:talk:jon" for the JON colour.
    val art = remember(pose, color, px) { Art.bitmap(assets, "zan:$pose:${color.name.lowercase()}", px) }
    if (art != null) {
        val s = sin(2 * PI * phase).toFloat()
        Image(
            bitmap = art,
            contentDescription = "Zan",
            modifier = modifier
                .size(size, size * 1.08f)
                .graphicsLayer {
                    // The offset is a fraction of the layer height. DANCE uses -abs(s), so the
                    // figure only hops upward, twice per phase cycle.
                    translationY = ((if (mood == ZanMood.DANCE) -abs(s) * 0.07f else s * 0.02f) * this.size.height)
                    rotationZ = if (!animate) 0f else when (mood) {
                        ZanMood.DANCE -> s * 8f
                        // SPIN turns one full revolution every 1600 ms.
                        ZanMood.SPIN -> phase * 360f
                        else -> s * 1.5f
                    }
                    // The pivot sits near the bottom centre, so the figure sways from its feet
                    // rather than its middle.
                    transformOrigin = TransformOrigin(0.5f, 0.9f)
                },
            contentScale = ContentScale.Fit,
        )
    } else {
        Canvas(modifier = modifier.size(size, size * 1.08f)) {
            // Unlike the bitmap path, the raw jaw value is passed here, so the mouth opens
            // smoothly. It stays 0 (closed) unless talking or the mood is TALK.
            drawZan(mood, phase, if (talking || mood == ZanMood.TALK) fast else 0f, blinkF, color)
        }
    }
}

/**
 * Expects phase, jawOpen and blink in 0..1. Shapes are painted in order, so later ones cover
 * earlier ones: the tail and feet first, then the body, head and face, with the arm and props on
 * top.
 */
fun DrawScope.drawZan(mood: ZanMood, phase: Float, jawOpen: Float, blink: Float, color: ZanColor = ZanColor.VET) {
    val w = size.width
    val h = size.height
    // Converts fractional coordinates to pixels; for example, (0.5, 0.66) on a 200×216 canvas
    // becomes (100, 142.56).
    fun p(x: Float, y: Float) = Offset(x * w, y * h)

    val s = sin(2 * PI * phase).toFloat()

    // per-mood body motion
    val bob = (when (mood) {
        // DANCE lifts by up to 7% of the height and never drops below rest.
        ZanMood.DANCE -> -abs(s) * 0.07f
        ZanMood.TRUMPET -> s * 0.015f
        else -> s * 0.02f
    }) * h
    // Rotation in degrees. THINK holds a fixed lean of -8°, while SPIN reaches 360° at the end of
    // each phase cycle.
    val tilt = when (mood) {
        ZanMood.THINK -> -8f
        ZanMood.DANCE -> s * 10f
        ZanMood.SPIN -> phase * 360f
        else -> s * 2f
    }
    val leftArmAngle = when (mood) {
        // The angle swings between 79° and 115°. It is applied negated below, so the arm swings up
        // from hanging. DANCE swings it between 0° and 50°.
        ZanMood.WAVE -> 97f + s * 18f   // raised, waving
        ZanMood.DANCE -> 50f * (0.5f + 0.5f * s)
        else -> 0f
    }
    // Scales the cheek radius: cheekR = w·(0.05 + 0.05·puff). For example, 0.35 gives 0.0675w and
    // 1 gives 0.1w.
    val puff = when (mood) {
        ZanMood.TALK -> 0.5f + 0.5f * jawOpen
        ZanMood.DANCE, ZanMood.SPIN, ZanMood.TRUMPET -> 1f
        else -> 0.35f
    }

    // ground shadow
    drawOval(Color(0x22000000), p(0.18f, 0.92f), Size(w * 0.62f, h * 0.06f))

    // The shadow is drawn before this translate, so it stays on the ground while the body bobs and
    // tilts.
    translate(top = bob) {
        rotate(tilt, pivot = p(0.5f, 0.66f)) {

            // ---- tail (curls behind, at lower-left) ----
            val tail = Path().apply {
                moveTo(w * 0.30f, h * 0.74f)
                cubicTo(w * 0.12f, h * 0.80f, w * 0.04f, h * 0.62f, w * 0.12f, h * 0.54f)
                cubicTo(w * 0.20f, h * 0.46f, w * 0.28f, h * 0.58f, w * 0.20f, h * 0.62f)
            }
            // The wide dark stroke under a narrower body-coloured one leaves a dark outline
            // 0.0125w wide on each side of the tail.
            drawPath(tail, color.dark, style = Stroke(width = w * 0.075f, cap = StrokeCap.Round))
            drawPath(tail, color.body, style = Stroke(width = w * 0.05f, cap = StrokeCap.Round))
            // feet
            drawOval(color.dark, p(0.26f, 0.80f), Size(w * 0.12f, h * 0.10f))
            drawOval(color.body, p(0.48f, 0.81f), Size(w * 0.12f, h * 0.09f))
            // toes
            for (x in listOf(0.27f, 0.31f, 0.35f, 0.49f, 0.53f, 0.57f)) {
                // Each toe sits 0.01 to the right of its listed x, along the bottom of the feet.
                drawCircle(color.light, w * 0.018f, p(x + 0.01f, 0.905f))
            }

            // ---- body ----
            // dark rounded limb behind the body
            drawRoundRect(color.dark, p(0.50f, 0.62f), Size(w * 0.06f, h * 0.20f), CornerRadius(w * 0.03f))

            // body, tilted back
            rotate(-28f, pivot = p(0.44f, 0.66f)) {
                // The body oval, belly and back dots are all drawn inside the -28° rotation, so
                // they lean together.
                drawOval(
                    brush = Brush.verticalGradient(listOf(color.light, color.body), startY = h * 0.5f, endY = h * 0.86f),
                    topLeft = p(0.22f, 0.52f), size = Size(w * 0.46f, h * 0.30f)
                )
                // belly
                drawOval(color.belly, p(0.32f, 0.66f), Size(w * 0.30f, h * 0.14f))
                // dark dots along the back
                for (x in listOf(0.30f, 0.38f, 0.46f, 0.54f)) drawCircle(color.dark, w * 0.016f, p(x, 0.535f))
            }

            // ---- head ----
            drawOval(
                brush = Brush.radialGradient(
                    colors = listOf(color.light, color.body),
                    center = p(0.64f, 0.36f) - Offset(w * 0.05f, h * 0.05f),
                    radius = w * 0.26f
                ),
                topLeft = p(0.47f, 0.24f), size = Size(w * 0.40f, h * 0.24f)
            )
            // puffed cheek
            val cheekR = w * (0.05f + 0.05f * puff)
            drawCircle(Color(0xFFFF8A3D), cheekR, p(0.62f, 0.49f))
            // A smaller circle at 60% of the cheek radius, on the same centre, gives the cheek a
            // two-tone look.
            drawCircle(Color(0xFFFFB37A), cheekR * 0.6f, p(0.62f, 0.49f))

            // eye (white + navy pupil with blink)
            val eyeC = p(0.66f, 0.32f)
            drawCircle(Color.White, w * 0.075f, eyeC)
            drawCircle(Pal.navy.copy(0.25f), w * 0.075f, eyeC, style = Stroke(w * 0.006f))
            // Only the pupil and its highlight are squashed. At blink 1 they shrink to 10% of
            // their height about the eye centre, while the white of the eye stays round.
            scale(scaleX = 1f, scaleY = 1f - 0.9f * blink, pivot = eyeC) {
                drawCircle(Pal.navy, w * 0.045f, eyeC + Offset(w * 0.012f, 0f))
                drawCircle(Color.White, w * 0.015f, eyeC + Offset(w * 0.026f, -w * 0.016f))
            }

            // nose
            drawCircle(color.dark, w * 0.008f, p(0.84f, 0.33f))
            drawCircle(Color(0x66FF86D0), w * 0.028f, p(0.74f, 0.42f))

            // mouth: filled when the jaw is open
            val jawY = 0.45f + jawOpen * 0.03f
            val mouth = Path().apply {
                moveTo(p(0.70f, 0.42f).x, p(0.70f, 0.42f).y)
                quadraticTo(p(0.78f, jawY).x, p(0.78f, jawY).y, p(0.86f, 0.38f).x, p(0.86f, 0.38f).y)
            }
            // The filled mouth is skipped for small openings. Its lower edge dips to y = 0.45 +
            // 0.05·jawOpen (0.50 when fully open) and returns along a curve through y = 0.43.
            if (jawOpen > 0.05f) {
                val open = Path().apply {
                    moveTo(p(0.70f, 0.42f).x, p(0.70f, 0.42f).y)
                    quadraticTo(p(0.78f, 0.45f + jawOpen * 0.05f).x, (0.45f + jawOpen * 0.05f) * h, p(0.86f, 0.38f).x, p(0.86f, 0.38f).y)
                    quadraticTo(p(0.78f, 0.43f).x, 0.43f * h, p(0.70f, 0.42f).x, 0.42f * h)
                    close()
                }
                drawPath(open, Color(0xFF8E2B3A))
            }
            // The outline is stroked after the fill, so it stays visible over the open mouth.
            drawPath(mouth, Pal.navy, style = Stroke(w * 0.012f, cap = StrokeCap.Round))

            // ---- arm ----
            rotate(-leftArmAngle, pivot = p(0.58f, 0.60f)) {
                // The arm and its three hand dots rotate together about the shoulder point. The
                // dots land at x ≈ 0.5805, 0.612 and 0.6435.
                drawRoundRect(color.body, p(0.56f, 0.58f), Size(w * 0.065f, h * 0.22f), CornerRadius(w * 0.032f))
                for (dx in listOf(-0.02f, 0.0325f, 0.085f)) drawCircle(color.light, w * 0.02f, p(0.5925f + dx * 0.6f, 0.80f))
            }

            // ---- mood props ----
            if (mood == ZanMood.THINK) {
                // little thought dot
                drawCircle(color.light, w * 0.020f, p(0.78f, 0.47f))
            }
            // The trumpet and notes are drawn last, inside the head's tilt, so they move with the
            // figure.
            if (mood == ZanMood.TRUMPET) {
                // trumpet
                val tp = Path().apply {
                    moveTo(p(0.84f, 0.40f).x, p(0.84f, 0.40f).y)
                    lineTo(p(0.98f, 0.32f).x, p(0.98f, 0.32f).y)
                    lineTo(p(0.99f, 0.46f).x, p(0.99f, 0.46f).y)
                    close()
                }
                drawPath(tp, Pal.gold)
                // rising notes
                val rise = ((3 * phase) % 1f)
                // The rise value loops three times per phase cycle. At phase 0.5 it is 0.5, which
                // puts the note head at (0.925, 0.13).
                drawCircle(Pal.flagBlue, w * 0.022f, p(0.90f + rise * 0.05f, 0.18f - rise * 0.10f))
                // The note stem runs straight up 0.10 of the height from a point 0.02 of the width
                // right of the note head's centre.
                drawLine(Pal.flagBlue, p(0.92f + rise * 0.05f, 0.18f - rise * 0.10f), p(0.92f + rise * 0.05f, 0.08f - rise * 0.10f), strokeWidth = w * 0.01f)
            }
        }
    }
}
