package com.valvito.sonaktimo.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB with alpha FF, so every colour is fully opaque.
 */
object Pal {
    val FlagBlue = Color(0xFF00209E)
    val FlagRed = Color(0xFFD21034)
    val White = Color(0xFFFFFFFF)
    val Go = Color(0xFF58CC02)
    val GoDeep = Color(0xFF46A302)
    val Sun = Color(0xFFFFC800)
    val SunDeep = Color(0xFFE5A500)
    val Gold = Color(0xFFE2A93B)
    val Navy = Color(0xFF1D3461)
    val Choice = Color(0xFF1877F2)
    val ChoiceDeep = Color(0xFF0E5AC0)

    val Cream = Color(0xFFFFF8E7)
    val Sand = Color(0xFFFFE8B8)
    val Sea = Color(0xFF7DD3FC)
    val SeaDeep = Color(0xFF38BDF8)
    val Coral = Color(0xFFFF7A59)
    val Mango = Color(0xFFFF9600)
    val Hibiscus = Color(0xFFFF4F8B)
    val Leaf = Color(0xFF2BB673)

    /**
     * Same colour as Navy but a separate value, so editing Navy leaves SonTheme text colour
     * unchanged.
     */
    val Ink = Color(0xFF1D3461)
    val Soft = Color(0xFF64748B)
    val Line = Color(0xFFE5E7EB)
    val Locked = Color(0xFFCBD5E1)
    val LockedDeep = Color(0xFF94A3B8)

    // Parses a color string, falling back to FlagBlue when it can't be parsed.
    fun hex(s: String): Color =
        runCatching { Color(android.graphics.Color.parseColor(s)) }.getOrDefault(Pal.FlagBlue)
}
