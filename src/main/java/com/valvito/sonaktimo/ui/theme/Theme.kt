/*
 * Builds the app's Material 3 theme from two bundled font families, a typography scale that uses
 * them and a light color scheme taken from Pal. Composables wrapped in SonTheme read fonts and
 * colors through MaterialTheme, so display, headline, title and labelLarge text uses baloo while
 * body and labelMedium text uses Nunito.
 */
package com.valvito.sonaktimo.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.R

/**
 * Each Font ties one bundled resource to a weight; the baloo styles below request only Bold or
 * ExtraBold, both declared here.
 */
val baloo = FontFamily(
    Font(R.font.baloo2_600, FontWeight.SemiBold),
    Font(R.font.baloo2_700, FontWeight.Bold),
    Font(R.font.baloo2_800, FontWeight.ExtraBold),
)
/**
 * Nunito spans Normal to ExtraBold, though the typography below uses only SemiBold and ExtraBold.
 */
val Nunito = FontFamily(
    Font(R.font.nunito_400, FontWeight.Normal),
    Font(R.font.nunito_600, FontWeight.SemiBold),
    Font(R.font.nunito_700, FontWeight.Bold),
    Font(R.font.nunito_800, FontWeight.ExtraBold),
)

/**
 * Only these ten slots are set; every other Typography slot keeps the Material 3 default.
 */
private val typography = Typography(
    displayLarge = TextStyle(fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 64.sp, lineHeight = 70.sp),
    displayMedium = TextStyle(fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 48.sp, lineHeight = 54.sp),
    headlineLarge = TextStyle(fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 34.sp, lineHeight = 40.sp),
    headlineMedium = TextStyle(fontFamily = baloo, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 34.sp),
    titleLarge = TextStyle(fontFamily = baloo, fontWeight = FontWeight.Bold, fontSize = 24.sp, lineHeight = 30.sp),
    titleMedium = TextStyle(fontFamily = baloo, fontWeight = FontWeight.Bold, fontSize = 20.sp, lineHeight = 26.sp),
    bodyLarge = TextStyle(fontFamily = Nunito, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 25.sp),
    bodyMedium = TextStyle(fontFamily = Nunito, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, lineHeight = 22.sp),
    labelLarge = TextStyle(fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp, lineHeight = 26.sp),
    labelMedium = TextStyle(fontFamily = Nunito, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, lineHeight = 18.sp),
)

@Composable
fun SonTheme(content: @Composable () -> Unit) {
    // Color roles not named here, such as onSecondary or surfaceVariant, keep lightColorScheme
    // defaults; text on background and surface uses Pal.ink.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Pal.flagBlue, onPrimary = Pal.white, secondary = Pal.sun,
            tertiary = Pal.flagRed, background = Pal.cream, onBackground = Pal.ink,
            surface = Pal.white, onSurface = Pal.ink, error = Pal.flagRed,
        ),
        typography = typography, content = content,
    )
}
