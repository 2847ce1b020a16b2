/*
 * Derives progress facts from lesson content and a profile's progress: per-set mastery, earned and
 * next stickers, chunk, unit and level completion, area unlocking and the active seasonal theme.
 * Card-based checks resolve a set's cards through members, then test each card id against the
 * progress map with isMastered or boxOf. Rule-based checks all go through earned, which switches
 * on the EarnRule type string. earnedStickers, nextSticker and areaOpen reuse earned. The object
 * holds no state of its own.
 */
package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.data.Chunk
import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.data.EarnRule
import com.valvito.sonaktimo.data.IslandArea
import com.valvito.sonaktimo.data.LessonUnit
import com.valvito.sonaktimo.data.SeasonalTheme
import com.valvito.sonaktimo.data.SetNames
import com.valvito.sonaktimo.data.Sticker
import com.valvito.sonaktimo.state.ProfileProgress

import java.util.Calendar

object World {

    /** Cards belonging to a group/set — by the card's `set` field, else a resolved id list. */
    private fun members(set: String, cards: List<Card>, extra: Map<String, Set<String>>): List<Card> {
        // Cards whose own set field matches take precedence; the extra id list is consulted only
        // when no card claims the set.
        var m = cards.filter { it.set == set }
        // A set absent from extra resolves to an empty list.
        if (m.isEmpty()) m = extra[set]?.let { ids -> cards.filter { it.id in ids } } ?: emptyList()
        return m
    }

    // ---------- quests (cards) ----------
    data class SetState(val set: String, val mastered: Int, val total: Int, val started: Boolean) {
        /**
         * Requiring a nonzero total keeps an empty set from counting as done.
         */
        val done: Boolean get() = total > 0 && mastered == total
    }

    fun setStates(
        pathOrder: List<String>, cards: List<Card>,
        progress: Map<String, CardProgress>, extra: Map<String, Set<String>> = emptyMap(),
    ): List<SetState> {
        // Yields one SetState per pathOrder entry, in the same order. started is true once any
        // member has a progress entry, even an unmastered one.
        return pathOrder.map { set ->
            val m = members(set, cards, extra)
            val mastered = m.count { isMastered(progress, it.id) }
            SetState(set, mastered, m.size, started = m.any { it.id in progress })
        }
    }

    /** Stickers from cards — earned by mastering a category/set, else an explicit membership list. */
    fun earnedStickers(
        stickers: List<Sticker>, cards: List<Card>,
        progress: Map<String, CardProgress>, extra: Map<String, Set<String>> = emptyMap(),
    ): List<Sticker> = stickers.filter { s ->
        val m = members(s.category, cards, extra)
        // A category that resolves to no cards never earns its sticker, because all() alone would
        // be true on an empty list.
        m.isNotEmpty() && m.all { isMastered(progress, it.id) }
    }

    fun nextSticker(
        stickers: List<Sticker>, cards: List<Card>,
        progress: Map<String, CardProgress>, extra: Map<String, Set<String>> = emptyMap(),
    ): Sticker? {
        // The earned list is turned into a set so each membership test below is a lookup rather
        // than a scan.
        val earned = earnedStickers(stickers, cards, progress, extra).toSet()
        // Follows list order and returns null once every sticker is earned.
        return stickers.firstOrNull { it !in earned }
    }

    /** Cards that have reached at least box 1. */
    fun knownCount(cards: List<Card>, progress: Map<String, CardProgress>): Int =
        cards.count { boxOf(progress, it.id) >= 1 }

    // ---------- the atlas (lesson path) ----------

    /** Number of completed chunks across all units. */
    fun starsEarned(content: Content, progress: ProfileProgress): Int =
        content.units.sumOf { u -> u.chunks.count { chunkComplete(it.cardIds, progress.cards, it.id in progress.lessonsDone) } }

    /** "Numbers" or "Numbers 2 of 3" when a category spans several chunks. */
    fun chunkTitle(content: Content, unit: LessonUnit, chunk: Chunk): String {
        // An explicit chunk title overrides the numbered name.
        chunk.title?.let { return it }
        val sameSet = unit.chunks.filter { it.set == chunk.set }
        val base = SetNames.english(chunk.set)
        // If SetNames.english gives "Numbers", the second of three chunks sharing that set in the
        // unit is titled "Numbers 2 of 3".
        return if (sameSet.size > 1) "$base ${sameSet.indexOf(chunk) + 1} of ${sameSet.size}" else base
    }

    fun levelBlurb(content: Content, level: Int): String {
        val units = content.units.filter { it.level == level }
        // toSet drops ids repeated across units. Only ids found in byId with type "word" are
        // counted, and unknown ids are skipped.
        val words = units.flatMap { u -> u.chunks.flatMap { it.cardIds } }.toSet()
            .count { content.byId[it]?.type == "word" }
        // This counts units at the level, the same number as units.size.
        val cats = content.units.count { it.level == level }
        return "$words words · $cats categories"
    }

    /** Box at which a word counts toward chunk completion (known, not just started). */
    const val CHUNK_PASS_BOX = 2

    /**
     * The lesson must be done and every card must reach box 2. For example, boxes 2, 3 and 1 fail.
     * A chunk with no cards passes once its lesson is done.
     */
    fun chunkComplete(cardIds: List<String>, progress: Map<String, CardProgress>, lessonDone: Boolean): Boolean =
        lessonDone && cardIds.all { boxOf(progress, it) >= CHUNK_PASS_BOX }

    fun unitWordIds(content: Content, unitKey: String): List<String> =
        content.units.firstOrNull { it.key == unitKey }?.chunks?.flatMap { it.cardIds } ?: emptyList()

    /**
     * An unknown unitKey yields no ids, so the unit is not mastered.
     */
    fun unitMastered(content: Content, unitKey: String, progress: Map<String, CardProgress>): Boolean {
        val ids = unitWordIds(content, unitKey)
        return ids.isNotEmpty() && ids.all { isMastered(progress, it) }
    }

    /**
     * A level with no units counts as complete, since all() is true on an empty list.
     */
    fun levelComplete(content: Content, level: Int, progress: ProfileProgress): Boolean =
        content.units.filter { it.level == level }.all { u ->
            u.chunks.all { chunkComplete(it.cardIds, progress.cards, it.id in progress.lessonsDone) }
        }

    /**
     * Missing rule fields default to level 1, count 1 and storyLevel 2. An unrecognised type never
     * earns.
     */
    fun earned(rule: EarnRule, content: Content, progress: ProfileProgress): Boolean = when (rule.type) {
        "always" -> true
        "firstChunk" -> progress.lessonsDone.isNotEmpty()
        "unitsMastered" -> rule.units.isNotEmpty() && rule.units.all { unitMastered(content, it, progress.cards) }
        "levelComplete" -> levelComplete(content, rule.level ?: 1, progress)
        "anyLevelUnits" -> {
            val lv = rule.level ?: 1
            val units = content.units.filter { it.level == lv }
            // With count 2, a level with three units of which two are mastered earns the rule.
            units.count { unitMastered(content, it.key, progress.cards) } >= (rule.count ?: 1)
        }
        "dialogues" -> {
            val ids = content.conversations.filter { it.category in rule.categories }.map { it.id }
            ids.isNotEmpty() && ids.all { it in progress.conversationsDone }
        }
        "storiesLevel" -> {
            val lv = rule.storyLevel ?: 2
            val ids = content.stories.filter { it.level == lv }.map { it.id }
            ids.isNotEmpty() && ids.all { it in progress.storiesRead }
        }
        else -> false
    }

    fun earnedStickers(content: Content, progress: ProfileProgress): List<Sticker> =
        content.stickers.filter { earned(it.earn, content, progress) }

    /** First sticker not yet earned. */
    fun nextSticker(content: Content, progress: ProfileProgress): Sticker? =
        content.stickers.firstOrNull { !earned(it.earn, content, progress) }

    fun areaOpen(area: IslandArea, content: Content, progress: ProfileProgress): Boolean =
        earned(area.unlock, content, progress)

    /**
     * The highest-priority seasonal theme active at `nowMs`.
     *
     * A single-month theme is active from `dayFrom` to `dayTo` of that month. A multi-month
     * theme starts on `dayFrom` of its first month, ends on `dayTo` of its last month and
     * covers every listed month in between.
     */
    fun currentTheme(themes: List<SeasonalTheme>, nowMs: Long): SeasonalTheme? {
        // Month and day are read in the device's default time zone.
        val cal = Calendar.getInstance().apply { timeInMillis = nowMs }
        val m = cal.get(Calendar.MONTH) + 1          // Calendar is 0-based; theme months are 1-12
        val d = cal.get(Calendar.DAY_OF_MONTH)
        // With months [12, 1], dayFrom 20 and dayTo 6, Dec 25 passes the first-month test (25 >=
        // 20) and Jan 10 fails the last-month test (10 > 6). First and last follow list order, not
        // calendar order.
        return themes.filter { t ->
            when {
                m !in t.months                          -> false
                t.months.size <= 1                      -> d in t.dayFrom..t.dayTo
                m == t.months.first()                   -> d >= t.dayFrom
                // Among several matching themes, maxByOrNull keeps the first with the highest
                // priority. If none match, the result is null.
                m == t.months.last()                    -> d <= t.dayTo
                else                                    -> true   // entire middle month
            }
        }.maxByOrNull { it.priority }
    }
}
