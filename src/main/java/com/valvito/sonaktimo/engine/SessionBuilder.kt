package com.valvito.sonaktimo.engine

/**
 * The session builder -- picks the next lesson deterministically from
 * Leitner state; no randomness.
 *
 *  - Due reviews come first, at most REVIEW_CAP of them.
 *  - New cards are added only while the remaining backlog is small, and
 *    each new card is followed by the one before it so it is repeated
 *    right away.
 */
object SessionBuilder {
    const val REVIEW_CAP = 15
    const val MAX_NEW = 5
    const val LESSON_REVIEWS = 6

    /** Due cards by Leitner box -- lowest boxes first, most overdue first. */
    fun due(pool: List<String>, progress: Map<String, CardProgress>, nowMs: Long): List<String> =
        pool.distinct()
            .filter { id -> val p = progress[id]; p != null && (p.dueAt ?: 0L) <= nowMs }
            .sortedWith(compareBy({ progress[it]!!.box }, { progress[it]!!.dueAt ?: 0L }))

    /** How many new cards may be introduced for a given review backlog. */
    fun newCap(backlog: Int): Int = when {
        backlog <= 8 -> 6
        backlog <= 20 -> 3
        else -> 0
    }

    /** Build the next lesson: due reviews, then a few new cards. */
    fun build(learningPath: List<String>, progress: Map<String, CardProgress>, nowMs: Long): List<String> {
        val due = due(learningPath, progress, nowMs)
        val reviews = due.take(REVIEW_CAP)
        val cap = minOf(MAX_NEW, newCap(due.size - reviews.size))
        val newCards = learningPath.distinct()
            .filter { it !in progress }
            .take(cap)
        if (newCards.isEmpty()) return reviews

        val order = mutableListOf<String>()
        newCards.forEachIndexed { i, nc ->
            order.add(nc)
            if (i > 0) order.add(newCards[i - 1])
        }
        order.add(newCards.last())

        val combined = reviews + order
        // Remove adjacent duplicates, then cap the lesson length.
        return combined.filterIndexed { i, c -> i == 0 || c != combined[i - 1] }.take(25)
    }

    /** Cards due at or before untilMs. */
    fun dueBy(progress: Map<String, CardProgress>, untilMs: Long): Set<String> =
        progress.filter { (_, p) -> (p.dueAt ?: 0L) <= untilMs }.keys
}
