/*
 * Holds the app version as a compile-time constant string.
 */
package com.valvito.sonaktimo

object BuildConfigInfo {
    const val VERSION = "0.5.3"
}
