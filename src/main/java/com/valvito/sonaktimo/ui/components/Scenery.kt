/*
 * Paints animated scenery on Compose canvases: a sunny sky with turning sun rays and rolling
 * waves, and an island map that lays stickers along a winding trail. Each composable drives all
 * its motion from one phase value that runs linearly from 0 to 1 and repeats, or from a fixed
 * remembered value when animate is false, which gives a still frame. The shared DrawScope helpers
 * drawWaves and drawPalm take that phase, or a sway offset derived from it, so waves and palms
 * loop without a visible jump. Positions and sizes are fractions of the canvas, so the scene
 * scales to any size.
 */
package com.valvito.sonaktimo.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.data.Sticker
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/* ============================================================================================
 * Animated world scenery
 * ============================================================================================ */

@Composable
fun SunnySky(modifier: Modifier = Modifier, animate: Boolean = true) {
    val t = rememberInfiniteTransition(label = "sky")
    // Both branches yield a State<Float>, so the same delegate works whether the phase is animated
    // or held fixed.
    val ph by if (animate) {
        t.animateFloat(0f, 1f, infiniteRepeatable(tween(9000, easing = LinearEasing)), label = "ph")
    } else remember { mutableFloatStateOf(0.1f) }

    Canvas(modifier) {
        // sky gradient
        drawRect(Brush.verticalGradient(listOf(Color(0xFF1E5BD8), Pal.flagBlue)))

        // animated rays behind sun
        val sun = Offset(size.width * 0.86f, size.height * 0.28f)
        val r = size.minDimension * 0.22f
        // The rays turn one full circle around the sun centre per 9 s cycle.
        rotate(ph * 360f, sun) {
            // Twelve rays sit 30 degrees apart and run from 1.2r to 1.7r out from the centre, so
            // they start clear of the disc; with r = 100 px each ray spans 120 to 170 px and is 16
            // px thick.
            repeat(12) { i ->
                val a = i / 12f * 2 * PI.toFloat()
                drawLine(Pal.sun.copy(.55f),
                    sun + Offset(cos(a) * r * 1.2f, sin(a) * r * 1.2f),
                    sun + Offset(cos(a) * r * 1.7f, sin(a) * r * 1.7f),
                    strokeWidth = r * .16f, cap = StrokeCap.Round)
            }
        }
        // The disc is drawn after the rays so it lies on top of them.
        drawCircle(Brush.radialGradient(listOf(Color(0xFFFFE680), Pal.sun), center = sun, radius = r), r, sun)

        // parallax waves
        drawWaves(size.height * .82f, ph, Color.White.copy(.12f))
        // Adding half a cycle to the phase shifts this band's crests half a wavelength from the
        // band above, and the higher alpha makes the nearer band stronger.
        drawWaves(size.height * .90f, ph + .5f, Color.White.copy(.18f))
    }
}

/**
 * Fills from the bottom edge up to a sine line around y, with an amplitude of 8 px and a
 * wavelength of a third of the width; a phase change of 1 moves the wave one full wavelength, so a
 * phase of 1 matches a phase of 0.
 */
fun DrawScope.drawWaves(y: Float, ph: Float, c: Color) {
    val path = Path().apply {
        moveTo(0f, size.height); lineTo(0f, y)
        val wl = size.width / 3f
        var x = 0f
        // Sampling every 12 px past the right edge by one wavelength makes the crest reach the
        // edge; at width 360, wl is 120 and x runs from 0 to 480.
        while (x <= size.width + wl) {
            val yy = sin((x / wl + ph) * 2 * PI).toFloat() * 8f + y
            lineTo(x, yy); x += 12f
        }
        // Dropping to the bottom-right corner and closing makes the area under the wave a filled
        // shape.
        lineTo(size.width, size.height); close()
    }
    drawPath(path, c)
}

/** A whimsical palm that can gently sway. base = bottom-middle of trunk. */
fun DrawScope.drawPalm(base: Offset, h: Float, sway: Float = 0f) {
    // The crown leans right by 0.18h plus the sway in pixels, so a sway of ±3 rocks only the top
    // while the base stays put.
    val top = base + Offset(h * .18f + sway, -h)
    // trunk
    val trunk = Path().apply {
        // The trunk outline is the left edge curving up to the crown, a short step across, then
        // the right edge curving back, with a base 0.11h wide.
        moveTo(base.x - h * .05f, base.y)
        quadraticTo(base.x + h * .15f, base.y - h * .5f, top.x, top.y)
        lineTo(top.x + h * .06f, top.y + 4f)
        quadraticTo(base.x + h * .22f, base.y - h * .5f, base.x + h * .06f, base.y)
        close()
    }
    drawPath(trunk, Color(0xFF9A6B3F))
    // fronds
    repeat(5) { i ->
        // degrees to radians
        val a = (i * 35f - 160f) * 0.017453292f
        val tip = top + Offset(cos(a) * h * .55f, sin(a) * h * .35f + h * .12f)
        val ctrl = top + Offset(cos(a) * h * .30f, sin(a) * h * .30f - h * .12f)
        val frond = Path().apply {
            moveTo(top.x, top.y)
            quadraticTo(ctrl.x, ctrl.y, tip.x, tip.y)
            // The return curve uses a control point 0.10h lower, which gives the frond its width.
            quadraticTo(ctrl.x, ctrl.y + h * .10f, top.x, top.y + 6f)
            close()
        }
        drawPath(frond, if (i % 2 == 0) Pal.leaf else Color(0xFF239B61))
    }
    // coconut
    drawCircle(Color(0xFF7A4E2A), h * .035f, top + Offset(4f, 6f))
}

/* --------------------------------------------------------------------------------------------
 * Island map: animated waves, beach, sandy blob, winding trail of sticker nodes,
 * next-target highlight with pulse. Positions are fractions so they scale on any device.
 * ------------------------------------------------------------------------------------------ */
@Composable
fun IslandMap(
    stickers: List<Sticker>,
    earned: Set<String>,
    nextCategory: String?,
    modifier: Modifier = Modifier,
    animate: Boolean = true
) {
    // The measurer is remembered so the emoji and title can be measured on every frame without
    // creating a new one each time.
    val tm = rememberTextMeasurer()
    val t = rememberInfiniteTransition(label = "island")
    val ph by if (animate) {
        t.animateFloat(0f, 1f, infiniteRepeatable(tween(4000, easing = LinearEasing)), label = "ph")
    } else remember { mutableFloatStateOf(0.2f) }

    Canvas(modifier) {
        val w = size.width; val h = size.height
        // ocean
        drawRect(Brush.verticalGradient(listOf(Color(0xFFBAE6FD), Pal.sea, Pal.seaDeep)))
        // distant waves
        drawWaves(h * .12f, ph, Color.White.copy(.25f))
        // sun
        drawCircle(Pal.sun, w * .06f, Offset(w * .9f, h * .10f))

        // island blob (sand)
        fun blobPath(scaleX: Float, scaleY: Float): Path = Path().apply {
            val pts = listOf(0.10f to 0.30f, 0.35f to 0.10f, 0.70f to 0.14f, 0.92f to 0.36f,
                0.88f to 0.74f, 0.60f to 0.92f, 0.28f to 0.88f, 0.08f to 0.66f)
            // Each point is scaled about the island centre (0.5, 0.52), so calls with different
            // scales give nested outlines: foam at 1.04/1.06 and inland at 0.86/0.84.
            val mapped = pts.map { (px, py) ->
                Offset(w * (0.5f + (px - 0.5f) * scaleX), h * (0.52f + (py - 0.52f) * scaleY))
            }
            moveTo(w * 0.12f * scaleX + (1 - scaleX) * w / 2f, h * 0.5f)
            // smooth-ish polygon via quadratic midpoints
            val prev = mapped.last()
            // The path starts at the midpoint between the last and first vertices; each quadratic
            // then uses a vertex as its control point and ends at the next midpoint, which closes
            // a smooth loop.
            moveTo((prev.x + mapped[0].x) / 2f, (prev.y + mapped[0].y) / 2f)
            for (i in mapped.indices) {
                val cur = mapped[i]
                val nx = mapped[(i + 1) % mapped.size]
                quadraticTo(cur.x, cur.y, (cur.x + nx.x) / 2f, (cur.y + nx.y) / 2f)
            }
            close()
        }
        // shoreline foam
        drawPath(blobPath(1.04f, 1.06f), Color.White.copy(.5f))
        // The drawing order is foam, then sand, then the inland gradient, then its rim; each layer
        // covers the edge of the one before it.
        drawPath(blobPath(1.0f, 1.0f), Pal.sand)
        // inland
        drawPath(blobPath(.86f, .84f), Brush.verticalGradient(listOf(Color(0xFF86EFAC), Color(0xFF4ADE80))))
        // flag-blue rim
        drawPath(blobPath(.86f, .84f), Pal.flagBlue, style = Stroke(5f))

        // central peak (flavor)
        val peak = Path().apply {
            moveTo(w * .42f, h * .38f); lineTo(w * .52f, h * .20f); lineTo(w * .62f, h * .38f); close()
        }
        drawPath(peak, Color(0xFF16A34A))
        // The snow cap shares the peak's apex at (0.52w, 0.20h).
        drawPath(Path().apply { moveTo(w * .49f, h * .255f); lineTo(w * .52f, h * .20f); lineTo(w * .55f, h * .255f); close() }, Color.White) // snow

        // palms (swaying)
        drawPalm(Offset(w * .06f, h * .60f), h * .20f, sin(ph * 2 * PI).toFloat() * 3f)
        // Using cos here puts this palm a quarter cycle out of step with the first one.
        drawPalm(Offset(w * .88f, h * .70f), h * .16f, cos(ph * 2 * PI).toFloat() * 3f)

        // node positions: winding trail across island
        val n = stickers.size
        // An empty list maps to no positions, so the division by n never runs. Example for n = 10:
        // i = 0 gives a = 2.6 rad and i = 5 gives about 5.49 rad; the 0.92 factor leaves a gap so
        // the trail does not close on itself.
        val pos = stickers.mapIndexed { i, _ ->
            val a = i.toFloat() / n * 2 * PI.toFloat() * 0.92f + 2.6f
            // parametric winding path
            val fx = 0.5f + 0.30f * cos(a)
            // The nodes lie on an ellipse centred at (0.5w, 0.54h) with radii 0.30w and 0.26h.
            val fy = 0.54f + 0.26f * sin(a)
            Offset(w * fx, h * fy)
        }
        // trail
        val trail = Path().apply {
            pos.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) }
        }
        drawPath(trail, Color.White, style = Stroke(6f, cap = StrokeCap.Round,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 18f))))

        // nodes
        pos.forEachIndexed { i, c ->
            val s = stickers[i]
            // Earned status and the next-target check both match on category, so every sticker
            // that shares a category is marked the same way.
            val got = s.category in earned
            val isNext = s.category == nextCategory
            val base = min(w, h) * .055f
            if (got) drawCircle(Pal.sun.copy(.45f), base * 1.7f, c)
            if (isNext) {
                // The gold ring pulses between 1.23 and 1.47 times the disc radius.
                val pulse = sin(ph * 2 * PI).toFloat() * .12f + 1.35f
                drawCircle(Pal.gold, base * pulse, c, style = Stroke(5f))
            }
            // badge disc
            drawCircle(if (got) Pal.go else Color.White, base, c)
            drawCircle(Pal.flagBlue, base, c, style = Stroke(4f))
            // emoji
            val emScale = 1.05f
            // base is in pixels; dividing by density and using the result as sp makes the glyph
            // size follow the disc radius. Multiplying by emScale makes the glyph slightly bigger
            // than that.
            val lay: TextLayoutResult = tm.measure(s.emoji, TextStyle(fontSize = (base / density * emScale).sp))
            // Shifting by half the measured size centres the glyph on the node.
            translate(c.x - lay.size.width / 2f, c.y - lay.size.height / 2f) {
                drawText(lay)
            }
            // The veil is drawn over the emoji and stays 3 px inside the radius, so the blue rim
            // still shows on nodes that are not earned.
            if (!got) drawCircle(Color.White.copy(.6f), base - 3f, c) // dim
        }

        // beach marker
        val startNode = Offset(w * .18f, h * .86f)
        // The beach marker is set at a fixed spot near the bottom left, sized at 7% of the smaller
        // side.
        val lay: TextLayoutResult = tm.measure("🏖️", TextStyle(fontSize = (min(w, h) * .07f / density).sp))
        drawText(lay, topLeft = startNode - Offset(lay.size.width / 2f, lay.size.height / 2f))

        // world name
        val title: TextLayoutResult = tm.measure("Zile Mwen", TextStyle(
            color = Pal.flagBlue, fontSize = (min(w, h) * .05f / density).sp,
            fontWeight = FontWeight.ExtraBold, fontFamily = baloo))
        drawText(title, topLeft = Offset(w * .04f, h * .03f))
    }
}
