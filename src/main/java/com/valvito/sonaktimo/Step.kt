/*
 * Ordered learning stages, each with a display label and an icon string.
 */
package com.valvito.sonaktimo

enum class Step(val label: String, val icon: String) {
    MEET("Meet It", "\ud83d\udc4b"),
    HEAR("Hear It", "\ud83d\udc42"),
    SAY("Say It", "\ud83d\udde3\ufe0f"),
    PLAY("Play It", "\ud83c\udfae"),
    USE("Use It", "\ud83c\udf1f"),
}
