package com.valvito.sonaktimo.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Settles a shaken tile back to rest with a damped spring. */
suspend fun shakeAt(shakes: List<Animatable<Float, AnimationVector1D>>, i: Int) {
    // Low damping plus a strong starting push overshoots zero several times, which makes the
    // shake.
    shakes[i].animateTo(
        0f,
        spring(dampingRatio = 0.2f, stiffness = 800f),
        initialVelocity = 2400f,
    )
}
