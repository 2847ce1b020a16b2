package com.valvito.sonaktimo.ui.components

import androidx.compose.ui.graphics.Color

/**
 * ZanColor — Zan's swappable colour system.
 *
 * Each colour carries its Kreyòl name and the body, light, belly and dark shades
 * the mascot is drawn in.
 */
enum class ZanColor(
    val kreyol: String,
    val body: Color,
    val light: Color,
    val belly: Color,
    val dark: Color,
) {
    VET("vèt", Color(0xFF2BB673), Color(0xFF5FD69A), Color(0xFFC9F2A6), Color(0xFF17804D)),
    BLE("ble", Color(0xFF1E8AD4), Color(0xFF62B6EB), Color(0xFFC8E7F8), Color(0xFF0B5A96)),
    WOUJ("wouj", Color(0xFFD21034), Color(0xFFF0485F), Color(0xFFFFC2CB), Color(0xFF8E0A22)),
    JON("jòn", Color(0xFFFFC800), Color(0xFFFFDD55), Color(0xFFFFF3B8), Color(0xFFC79200));

    companion object {
        /**
         * The mascot colour for a moment: gold when celebrating, blue for the plaj
         * unit and the water / blue cards, red for the colours unit, green otherwise.
         * A celebratory gesture overrides any world.
         */
        fun forMoment(
            unitKey: String? = null,
            celebrate: Boolean = false,
            cardId: String? = null,
            kreyol: String? = null,
        ): ZanColor {
            // Celebration is checked first, so gold wins over any unit, card or word.
            if (celebrate) return JON
            val id = cardId?.lowercase().orEmpty()
            // A null card id or word becomes empty and matches no branch; the card id is
            // lowercased but not trimmed.
            val kr = kreyol?.trim()?.lowercase().orEmpty()
            return when {
                // Blue tests run before the colours-unit test, so the blue card or word inside the
                // colours unit stays blue, not red.
                unitKey == "plaj" || id == "l1-food-dlo" || kr == "dlo" ||
                    id == "l1-colors-ble" || kr == "ble" -> BLE
                unitKey == "colors" -> WOUJ
                else -> VET
            }
        }
    }
}
