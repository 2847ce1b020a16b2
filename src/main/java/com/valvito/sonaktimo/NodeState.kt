package com.valvito.sonaktimo

/** A path node's standing. */
enum class NodeState { DONE, CURRENT, OPEN, LOCKED }
