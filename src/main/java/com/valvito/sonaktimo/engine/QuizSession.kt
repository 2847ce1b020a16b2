package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.data.Content
import kotlin.random.Random

/**
 * One quiz session over a list of cards.
 *
 * The session is a queue of card ids. A missed card comes back two questions
 * later, up to maxReturnsPerCard times. When the queue runs out after a wrong
 * answer, a Closer question is asked; a missed Closer is re-asked with assist.
 * Wrong answers feed the sound-pair confusions (SoundTwins), which can schedule
 * a twins question, and dialogue questions are mixed in once some session card
 * is well known.
 */
class QuizSession(
    private val content: Content,
    cardIds: List<String>,
    progress: Map<String, CardProgress>,
    /** Confusion counts per sound pair; see SoundTwins. */
    confusions: Map<String, Int>,
    private val rng: Random = Random.Default,
    private val allowedRungs: Set<Rung>? = null,
    private val includeDialogue: Boolean = true,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val maxReturnsPerCard: Int = 2
) {

    var progress = progress
        private set
    /** Confusion counts per sound pair; raised by wrong answers and settled by
     *  twins questions. */
    var confusions = confusions
        private set
    // Ids unknown to content.byId are dropped before anything is queued.
    private val queue = ArrayDeque(cardIds.filter { content.byId.containsKey(it) })
    private val sessionCards: List<String>
    private val returns = HashMap<String, Int>()
    private var closerDone = false
    private var pendingCloser: Question? = null
    private var pendingTwins: Question.Twins? = null
    private var lastFormat: Format? = null
    private var lastCorrect = true
    private var dialoguesServed = 0
    val records = mutableListOf<AnswerRecord>()
    /** Cards that became mastered during this session. */
    val newlyMastered = LinkedHashSet<String>()

    init {
        // Taken once from the filtered queue, so later re-queued misses never change it;
        // duplicates in cardIds count once.
        sessionCards = queue.toList().distinct()
    }

    // Re-queued misses and dialogues raise this total as the session goes on; a pending Closer is
    // not counted.
    val plannedTotal: Int get() = records.size + queue.size + (if (pendingTwins != null) 1 else 0)
    val answered: Int get() = records.size
    val correctCount: Int get() = records.count { it.correct }
    val formatsSeen: List<Format> get() = records.map { it.format }

    fun next(): Question? {
        // A pending twins question is served before a pending Closer, and both come ahead of the
        // queue.
        pendingTwins?.let { pendingTwins = null; lastFormat = it.format; return it }
        pendingCloser?.let { pendingCloser = null; lastFormat = it.format; return it }
        if (queue.isEmpty()) {
            // The Closer is asked only if the last answer was wrong, no Closer has yet been
            // answered right, and at least one answer exists.
            if (!lastCorrect && !closerDone && records.isNotEmpty()) {
                val q = closer(assist = false); lastFormat = q.format; return q
            }
            return null
        }
        // A dialogue is dealt once some session card has reached box 3, never
        // back-to-back, and at most once per eight session cards (plus one).
        if (includeDialogue && allowedRungs == null &&
            dialoguesServed < sessionCards.size / 8 + 1 &&
            records.size >= 2 && lastFormat != Format.DIALOGUE &&
            content.dialogues.size >= 3 &&
            sessionCards.any { boxOf(progress, it) >= 3 }
        ) {
            // Dialogues do not take a card from the queue; e.g. 20 session cards allow 20 / 8 + 1
            // = 3 dialogues.
            dialoguesServed++
            return dialogue().also { lastFormat = it.format }
        }
        val q = questionFor(content.card(queue.removeFirst()))
        lastFormat = q.format
        return q
    }

    /** Records the answer, updates progress and confusions, and re-queues a
     *  missed card. */
    fun answer(q: Question, chosen: String, hinted: Boolean): Feedback {
        val correctAnswer = correctAnswerOf(q)
        // Exact, case-sensitive string match against the expected answer.
        val correct = chosen == correctAnswer
        val now = clock()
        var returned = false
        var mastered = false
        q.cardId?.let { id ->
            val before = progress[id]
            // A hinted right answer leaves the card's Leitner progress untouched.
            if (!correct || !hinted) {
                val after = Leitner.record(before, correct, now)
                progress = progress + (id to after)
                // Counts as newly mastered only on the change from not mastered (or no progress
                // yet) to mastered.
                if (after.mastered && (before == null || !before.mastered)) {
                    newlyMastered += id
                    mastered = true
                }
            }
            // A miss comes back at most maxReturnsPerCard times; the Closer is
            // never re-queued.
            if (!correct && !q.closer) {
                val r = returns[id] ?: 0
                if (r < maxReturnsPerCard) {
                    returns[id] = r + 1
                    // Inserting at index 2 brings the missed card back after two other questions,
                    // e.g. [x, y, z] becomes [x, y, id, z]; with fewer than two left it goes to
                    // the end.
                    queue.add(minOf(2, queue.size), id)
                    returned = true
                }
            }
        }
        if (!correct) recordConfusion(q, chosen)
        // A twins question settles its pair whichever way it was answered.
        if (q is Question.Twins) {
            // Settling happens on right and wrong answers alike; a wrong answer has first been
            // recorded as a confusion above.
            confusions = SoundTwins.settle(confusions, q.a, q.b)
        }
        records.add(AnswerRecord(q.format, q.rung, q.cardId, correct, hinted))
        lastCorrect = correct
        if (q.closer) {
            // A wrong Closer schedules an assisted Closer each time, so it keeps coming back until
            // answered right.
            if (correct) closerDone = true
            else pendingCloser = closer(assist = true)
        }
        return Feedback(correct, hinted, correctAnswer, q.cardId, returned, mastered)
    }

    /** The answer string a question expects. */
    fun correctAnswerOf(q: Question): String = when (q) {
        is Question.Picture -> q.card.id
        is Question.Word -> q.answer
        is Question.Letter -> q.answer
        is Question.Recall -> q.answer
        is Question.Build -> q.answer.joinToString(" ")
        is Question.Answer -> q.dialogue.answer
        is Question.Twins -> q.target
    }

    /** Collects the (correct, chosen) sound pair behind a wrong answer. Letters
     *  pair directly; words pair their highlighted graphemes when both are in
     *  the teaching order. */
    private fun recordConfusion(q: Question, chosen: String) {
        val pair: Pair<String, String>? = when (q) {
            is Question.Letter -> q.answer to chosen
            is Question.Word -> {
                val picked = content.foundation.firstOrNull { it.kreyol == chosen }
                val a = q.card.highlight.lowercase()
                val b = picked?.highlight?.lowercase()
                // A pair needs two different highlights, both in the teaching order; a chosen word
                // missing from foundation gives no pair.
                if (b != null && a != b && a in content.teachingOrder && b in content.teachingOrder)
                    a to b else null
            }
            else -> null
        }
        if (pair == null) return
        confusions = SoundTwins.record(confusions, pair.first, pair.second)
        // A twins question is queued only when none is already pending.
        SoundTwins.pair(confusions)?.let {
            // Only one twins question waits at a time; a pair found while one is pending is not
            // queued.
            if (pendingTwins == null) pendingTwins = twins(it)
        }
    }

    /** A twins question for a confused pair, targeting one of the two at random. */
    private fun twins(p: Pair<String, String>): Question.Twins {
        fun ex(g: String) = content.soundCards.firstOrNull { it.grapheme == g }
        val target = if (rng.nextBoolean()) p.first else p.second
        return Question.Twins(p.first, p.second, target, ex(p.first), ex(p.second))
    }

    /** A random dialogue with two distractors, choices shuffled. */
    private fun dialogue(): Question.Answer {
        val d = content.dialogues[rng.nextInt(content.dialogues.size)]
        // Distractors never share an answer with the right one, directly or
        // through an accepted alternative.
        val others = content.dialogues
            .filter {
                it.id != d.id && it.answer != d.answer &&
                    it.answer !in d.alsoAccept && d.answer !in it.alsoAccept
            }
            .shuffled(rng).distinctBy { it.answer }.take(2)
        return Question.Answer(d, (others + d).shuffled(rng))
    }

    /** The Closer, asked about the session card in the highest box. After a
     *  picture question the unassisted Closer switches to listening. */
    private fun closer(assist: Boolean): Question {
        // Ties go to the earliest session card; the first learning-path card is used only when
        // there are no session cards.
        val card = content.card(sessionCards.maxByOrNull { boxOf(progress, it) }
            ?: content.learningPath.first())
        // Only the unassisted Closer switches; an assisted one is always a picture question.
        val other = !assist && lastFormat == Format.PICTURE
        return if (other) {
            if (card.isSound) (make(Rung.LISTEN, Format.LETTER, card) as Question.Letter).copy(closer = true)
            else (make(Rung.LISTEN, Format.WORD, card) as Question.Word).copy(closer = true)
        } else Question.Picture(Rung.RECOGNIZE, card, pictureChoices(card), closer = true, assist = assist)
    }

    /** Picks a rung for the card's box (narrowed to the allowed rungs, if any)
     *  and a format for it, avoiding the previous format when possible. */
    private fun questionFor(card: Card): Question {
        val b = boxOf(progress, card.id)
        val path = Ladder.rungsFor(b, isMastered(progress, card.id))
        // If none of the card's rungs is allowed, every allowed rung is used, in order of n.
        val candidates = (allowedRungs?.let { a -> path.filter { it in a }.ifEmpty { a.sortedBy { it.n } } } ?: path)
            .flatMap { rung -> formatsFor(rung, card).map { rung to it } }
        // The previous format is repeated only when it is the sole candidate.
        val fresh = candidates.filter { it.second != lastFormat }.ifEmpty { candidates }
        val (rung, format) = fresh[rng.nextInt(fresh.size)]
        return make(rung, format, card)
    }

    /** The formats a rung can use for a card; Build needs an example sentence
     *  of 2 to 6 tokens. */
    private fun formatsFor(r: Rung, card: Card): List<Format> {
        // A sentence of 2 to 6 tokens is buildable; 1 or 7 tokens falls back to Recall.
        val buildable = card.useItKr.isNotBlank() && (2..6).contains(Ladder.tokens(card.useItKr).size)
        return when (r) {
            Rung.RECOGNIZE -> listOf(Format.PICTURE)
            Rung.LISTEN -> listOf(if (card.isSound) Format.LETTER else Format.WORD)
            Rung.RECALL -> listOf(Format.RECALL)
            Rung.BUILD, Rung.ANSWER -> listOf(if (buildable) Format.BUILD else Format.RECALL)
            Rung.MIX -> buildList {
                add(Format.PICTURE)
                add(if (card.isSound) Format.LETTER else Format.WORD)
                add(Format.RECALL)
                if (buildable) add(Format.BUILD)
            }
        }
    }

    /** The card pool distractors are drawn from, by card kind. */
    private fun poolFor(card: Card) = when {
        card.isCategory -> content.categoryCards
        card.isSound -> content.soundCards
        else -> content.wordCards
    }

    /** The card plus its distractors, shuffled. */
    private fun pictureChoices(card: Card): List<Card> =
        (Distractors.words(card, poolFor(card), content.visuallySimilar) + card).shuffled(rng)

    private fun make(rung: Rung, format: Format, card: Card): Question = when (format) {
        Format.PICTURE -> Question.Picture(rung, card, pictureChoices(card))
        Format.WORD -> Question.Word(rung, card,
            (Distractors.words(card, poolFor(card), content.visuallySimilar).map { it.kreyol } + card.kreyol).shuffled(rng),
            card.kreyol)
        Format.LETTER -> {
            // Falls back to the card title when the card has no grapheme.
            val g = card.grapheme ?: card.title
            // Letters from recorded confusions feed the distractors.
            val twins = confusions.keys.flatMap { it.split(if ('|' in it) '|' else '-') }
            Question.Letter(rung, card,
                (Distractors.letters(g, content.teachingOrder, content.letterConfusions, twins) + g).shuffled(rng),
                g)
        }
        Format.RECALL -> Question.Recall(rung, card,
            (Distractors.words(card, poolFor(card), content.visuallySimilar).map { it.kreyol } + card.kreyol).shuffled(rng),
            card.kreyol, boxOf(progress, card.id) >= 3)
        Format.BUILD -> {
            val ans = Ladder.tokens(card.useItKr)
            // Extras are single-word foundation entries that match no answer token, ignoring case;
            // e.g. a 4-token answer gets 2 extras, 6 tiles in all.
            val extra = content.foundation.asSequence().map { it.kreyol }
                .filter { it.lowercase() !in ans.map { a -> a.lowercase() }.toSet() && !it.contains(' ') }
                .distinct().toList().shuffled(rng).take(if (ans.size < 5) 2 else 1)
            Question.Build(rung, card, card.useItEn, ans, (ans + extra).shuffled(rng))
        }
        else -> error("not card formats")
    }
}
