package com.valvito.sonaktimo.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB with alpha FF, so every colour is fully opaque.
 */
object Pal {
    val flagBlue = Color(0xFF00209E)
    val flagRed = Color(0xFFD21034)
    val white = Color(0xFFFFFFFF)
    val go = Color(0xFF58CC02)
    val goDeep = Color(0xFF46A302)
    val sun = Color(0xFFFFC800)
    val sunDeep = Color(0xFFE5A500)
    val gold = Color(0xFFE2A93B)
    val navy = Color(0xFF1D3461)
    val choice = Color(0xFF1877F2)
    val choiceDeep = Color(0xFF0E5AC0)

    val cream = Color(0xFFFFF8E7)
    val sand = Color(0xFFFFE8B8)
    val sea = Color(0xFF7DD3FC)
    val seaDeep = Color(0xFF38BDF8)
    val coral = Color(0xFFFF7A59)
    val mango = Color(0xFFFF9600)
    val hibiscus = Color(0xFFFF4F8B)
    val leaf = Color(0xFF2BB673)

    /**
     * Same colour as navy but a separate value, so editing navy leaves SonTheme text colour
     * unchanged.
     */
    val ink = Color(0xFF1D3461)
    val soft = Color(0xFF64748B)
    val line = Color(0xFFE5E7EB)
    val locked = Color(0xFFCBD5E1)
    val lockedDeep = Color(0xFF94A3B8)

    // Parses a color string, falling back to flagBlue when it can't be parsed.
    fun hex(s: String): Color =
        runCatching { Color(android.graphics.Color.parseColor(s)) }.getOrDefault(Pal.flagBlue)
}
