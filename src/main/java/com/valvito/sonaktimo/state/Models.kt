package com.valvito.sonaktimo.state

/** Maximum number of profiles. */
const val MAX_PROFILES = 3
