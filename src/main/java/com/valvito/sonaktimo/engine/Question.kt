package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.data.Dialogue

/** A rendered question. */
sealed interface Question {
    val format: Format
    val rung: Rung
    /**
     * Null for Answer and Twins, which are not tied to a single card; the card-based subtypes
     * always return their card's id.
     */
    val cardId: String?
    /** True when this question closes a wave. */
    val closer: Boolean

    /** Build question: assemble the answer from letter tiles. */
    data class Build(override val rung: Rung, val card: Card, val promptEn: String,
                     val answer: List<String>, val tiles: List<String>, override val closer: Boolean = false) : Question {
        /**
         * A getter rather than a stored value, so it always follows card, including after copy.
         */
        override val cardId get() = card.id
        /**
         * Declared in the body, so it is left out of equals, hashCode and copy and is the same for
         * every Build.
         */
        override val format = Format.BUILD
    }

    /** Recall question; audioLocked marks it as locked from audio. */
    data class Recall(override val rung: Rung, val card: Card, val choices: List<String>,
                      val answer: String, val audioLocked: Boolean, override val closer: Boolean = false) : Question {
        override val cardId get() = card.id
        override val format = Format.RECALL
    }

    /** Letter question: choose the answer among the choices. */
    data class Letter(override val rung: Rung, val card: Card, val choices: List<String>,
                      val answer: String, override val closer: Boolean = false) : Question {
        override val cardId get() = card.id
        override val format = Format.LETTER
    }

    /** Picture question: choose the matching card. */
    data class Picture(override val rung: Rung, val card: Card, val choices: List<Card>,
                       override val closer: Boolean = false, val assist: Boolean = false) : Question {
        override val cardId get() = card.id
        override val format = Format.PICTURE
    }

    /** Word question: choose the word among the choices. */
    data class Word(override val rung: Rung, val card: Card, val choices: List<String>,
                    val answer: String, override val closer: Boolean = false) : Question {
        override val cardId get() = card.id
        override val format = Format.WORD
    }

    /** Dialogue question: choose among the dialogue choices. */
    data class Answer(val dialogue: Dialogue, val choices: List<Dialogue>, override val closer: Boolean = false) : Question {
        override val cardId: String? = null
        /**
         * Fixed here, not a constructor parameter, so copy cannot change it.
         */
        override val rung = Rung.ANSWER
        override val format = Format.DIALOGUE
    }

    /** Pair contrast between two words; target is the one asked for. */
    data class Twins(val a: String, val b: String, val target: String,
                     val exampleA: Card?, val exampleB: Card?, override val closer: Boolean = false) : Question {
        /**
         * Twins has two optional example cards, so neither stands as the question's card.
         */
        override val cardId: String? = null
        override val rung = Rung.MIX
        override val format = Format.TWINS
    }
}
