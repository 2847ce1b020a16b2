package com.valvito.sonaktimo.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valvito.sonaktimo.ui.theme.Pal
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/** A green disc with a white tick, inside a ring of sun rays. */
@Composable
fun CheckBurst(size: Dp) {
    Canvas(Modifier.size(size)) {
        // `this.size` is the canvas; the bare `size` here would be the Dp parameter.
        val r = this.size.minDimension / 2
        repeat(12) { i ->
            val a = i / 12f * 2 * PI.toFloat()
            val d = Offset(cos(a), sin(a))
            drawLine(Pal.sun, center + d * r * .7f, center + d * r * .95f, strokeWidth = r * .09f, cap = StrokeCap.Round)
        }
        // the deeper disc peeks out below, like the chunky buttons' lower edge
        drawCircle(Pal.goDeep, r * .58f, center + Offset(0f, r * .06f))
        drawCircle(Pal.go, r * .58f, center)
        val tick = Path().apply {
            moveTo(center.x - r * .28f, center.y)
            lineTo(center.x - r * .08f, center.y + r * .2f)
            lineTo(center.x + r * .3f, center.y - r * .2f)
        }
        drawPath(tick, Color.White, style = Stroke(r * .13f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** Coloured bits drifting down over the whole parent; [seed] fixes where each one is. */
@Composable
fun Confetti(seed: Int) {
    val fall by rememberInfiniteTransition("confetti")
        .animateFloat(0f, 1f, infiniteRepeatable(tween(5000, easing = LinearEasing)), label = "fall")
    val colors = listOf(Pal.flagRed, Pal.flagBlue, Pal.sun, Pal.go, Pal.hibiscus, Pal.sea, Pal.mango)
    Canvas(Modifier.fillMaxSize()) {
        val rnd = Random(seed)
        val bit = Size(10.dp.toPx(), 5.dp.toPx())
        repeat(60) {
            // Each bit falls one screen height per cycle and wraps back to the top.
            val p = Offset(rnd.nextFloat() * size.width, (rnd.nextFloat() + fall) % 1f * size.height)
            rotate(rnd.nextFloat() * 360f + fall * 720f, p) {
                drawRect(colors[rnd.nextInt(colors.size)], p - Offset(bit.width / 2, bit.height / 2), bit)
            }
        }
    }
}
