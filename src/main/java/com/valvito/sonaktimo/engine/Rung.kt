/*
 * Six ladder rungs numbered 1 to 6, matching their declaration order.
 */
package com.valvito.sonaktimo.engine

enum class Rung(val n: Int, val label: String) {
    RECOGNIZE(1, "Recognize"), LISTEN(2, "Listen"), RECALL(3, "Recall"),
    BUILD(4, "Build"), ANSWER(5, "Answer"), MIX(6, "Mix & Master"),
}
