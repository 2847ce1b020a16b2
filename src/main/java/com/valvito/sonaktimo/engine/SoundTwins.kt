package com.valvito.sonaktimo.engine

/**
 * Sound-alike tracking: counts how often two words are confused with each
 * other, keyed by an order-free pair key.
 */
object SoundTwins {
    /**
     * A pair surfaces on its second confusion.
     */
    const val THRESHOLD = 2

    /** Order-free pair key — a-b == b-a; joined with '|' instead where a word has a hyphen of its own. */
    fun key(a: String, b: String): String =
        listOf(a.lowercase(), b.lowercase()).sorted().let { it.joinToString(if (it.any { w -> '-' in w }) "|" else "-") }

    /** Log one confusion. [target] is the word spoken, [chosen] the wrong pick. */
    fun record(conf: Map<String, Int>, target: String, chosen: String): Map<String, Int> {
        // Case and word order don't split the count.
        val k = key(target, chosen)
        return conf.toMutableMap().apply { put(k, (this[k] ?: 0) + 1) }
    }

    /** The first pair whose count has reached the threshold, or null if none has. */
    fun pair(conf: Map<String, Int>): Pair<String, String>? {
        // Returns the first qualifying pair in map iteration order, not the highest count. A
        // settled pair sits at zero, below the threshold.
        val k = conf.entries.firstOrNull { it.value >= THRESHOLD }?.key ?: return null
        val i = k.indexOf('|').takeIf { it >= 0 } ?: k.indexOf('-')
        return k.substring(0, i) to k.substring(i + 1)
    }

    /** Resets the confusion count of the pair [a]/[b] to zero. */
    fun settle(conf: Map<String, Int>, a: String, b: String): Map<String, Int> =
        conf.toMutableMap().apply { put(key(a, b), 0) }
}
