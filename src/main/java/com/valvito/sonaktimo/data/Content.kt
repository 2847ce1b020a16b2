/*
 * Decodes one JSON document into the lesson content and offers lookups and filtered views over its
 * cards and units. Each derived view is built lazily on first access and then reused. Lookups by
 * id or key throw when nothing matches rather than returning null.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Content(
    val version: String,
    val cards: List<Card>,
    val units: List<LessonUnit>,
    val level2: List<Level2Slot>,
    val grammarPreview: List<GrammarTile>,
    val dialogues: List<Dialogue>,
    val scenes: List<Scene>,
    val missions: List<Line>,
    val stories: List<Story>,
    val songs: List<Song>,
    val stickers: List<Sticker>,
    val teachingOrder: List<String>,
    val pathOrder: List<String>,
    val learningPath: List<String>,
    val visuallySimilar: Map<String, List<String>>,
    val letterConfusions: Map<String, List<String>>,
    val praise: List<String> = emptyList(),
    val alphabet: List<AlphabetLetter> = emptyList(),
    val conversations: List<Conversation> = emptyList(),
    val praiseLines: List<SpeakLine> = emptyList(),
    val tryAgainLines: List<SpeakLine> = emptyList(),
    val mascotLines: List<SpeakLine> = emptyList(),
    val islandAreas: List<IslandArea> = emptyList(),
    val seasonalThemes: List<SeasonalTheme> = emptyList(),
    val parentTips: List<ParentTip> = emptyList(),
    val grammarNotes: List<GrammarNote> = emptyList(),
    val missionList: List<MissionItem> = emptyList(),
) {
    /**
     * When ids repeat, the later card in the list wins.
     */
    val byId: Map<String, Card> by lazy { cards.associateBy { it.id } }
    /**
     * Throws NoSuchElementException for an id that is not in byId.
     */
    fun card(id: String): Card = byId.getValue(id)
    /**
     * Scans units in list order and returns the first match, throwing NoSuchElementException if no
     * unit has the key.
     */
    fun unitByKey(key: String): LessonUnit = units.first { it.key == key }

    /** Cards that are not categories. */
    val foundation: List<Card> by lazy { cards.filter { !it.isCategory } }
    val soundCards: List<Card> by lazy { cards.filter { it.isSound } }
    val wordCards: List<Card> by lazy { cards.filter { it.type == "word" } }
    val categoryCards: List<Card> by lazy { cards.filter { it.isCategory } }

    /** Every chunk, with units sorted by order, paired with its unit. */
    val allChunks: List<Pair<LessonUnit, Chunk>> by lazy {
        // The sort is stable, so units that share an order keep their list order, and chunks keep
        // their order within each unit.
        units.sortedBy { it.order }.flatMap { unit -> unit.chunks.map { unit to it } }
    }

    /** Chunk sets that no card carries as its set, mapped to the card ids
     *  of all chunks in that set. */
    val chunkSets: Map<String, Set<String>> by lazy {
        // Example: with card sets {a} and chunks in sets a, b and b, the result maps b to the
        // union of both b chunks' card ids.
        val labelled = cards.map { it.set }.toSet()
        units.flatMap { it.chunks }.filter { it.set !in labelled }
            .groupBy { it.set }.mapValues { (_, cs) -> cs.flatMap { it.cardIds }.toSet() }
    }

    companion object {
        /**
         * Extra JSON keys are skipped; fields with defaults may be absent, but the others are
         * required.
         */
        val json = Json { ignoreUnknownKeys = true }
        fun parse(text: String): Content = json.decodeFromString<Content>(text)
    }
}
