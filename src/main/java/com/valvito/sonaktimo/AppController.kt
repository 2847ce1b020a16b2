/*
 * AppController keeps the app's Compose-observed state: the profiles, each profile's progress, the
 * settings and the current screen. Each change replaces a state value and then hands the new value
 * to Persist. Progress changes go through update, which transforms the active profile's
 * ProfileProgress. Screens change by assigning screen, and a unit popup can hold back a
 * continuation until closePopup runs. Quiz runners built here report each answer back through
 * syncQuiz, and finishSession records the session and shows the results.
 */
package com.valvito.sonaktimo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valvito.sonaktimo.audio.Voice
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.data.Chunk
import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.data.LessonUnit
import com.valvito.sonaktimo.data.Line
import com.valvito.sonaktimo.engine.AnswerRecord
import com.valvito.sonaktimo.engine.Format
import com.valvito.sonaktimo.engine.Leitner
import com.valvito.sonaktimo.engine.QuizSession
import com.valvito.sonaktimo.engine.Rung
import com.valvito.sonaktimo.engine.SessionBuilder
import com.valvito.sonaktimo.engine.SkillTally
import com.valvito.sonaktimo.engine.World
import com.valvito.sonaktimo.state.AppSettings
import com.valvito.sonaktimo.state.MAX_PROFILES
import com.valvito.sonaktimo.state.Profile
import com.valvito.sonaktimo.state.ProfileProgress
import com.valvito.sonaktimo.state.Store
import com.valvito.sonaktimo.ui.components.ZanMood
import kotlin.random.Random

/**
 * Owns all app data — profiles, progress, settings — and the navigation between
 * screens. Persistence is injected through [Persist].
 */
class AppController(
    val content: Content,
    val voice: Voice,
    private val persist: Persist,
    initial: Store.Snapshot = Store.Snapshot(emptyList(), emptyMap(), AppSettings()),
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val rng: Random = Random.Default,
) {
    /** The seam between the controller and whatever durably stores data. */
    interface Persist {
        /**
         * Each hook has an empty default body, so an implementation overrides only what it stores.
         * delete receives the profile list as it is after the removal.
         */
        fun delete(id: String, remaining: List<Profile>) {}
        fun profiles(p: List<Profile>) {}
        fun progress(id: String, p: ProfileProgress) {}
        fun settings(s: AppSettings) {}
    }

    // ── persistent state (Compose-observed) ─────────────────────────────────
    var profiles by mutableStateOf(initial.profiles)
        private set
    var progressById by mutableStateOf(initial.progress)
        private set
    var settings by mutableStateOf(initial.settings)
        private set

    // The app starts on Home only when profiles exist and an active id is set. The id is not
    // checked against the list here.
    var screen: Screen by mutableStateOf(
        if (initial.profiles.isNotEmpty() && initial.settings.activeProfileId != null) Screen.Home() else Screen.Profiles,
    )

    /** Card popup shown when a unit is first met; the continuation runs after it closes. */
    var popup: Card? by mutableStateOf(null)
        private set
    // The continuation is held until closePopup. It is cleared before it is invoked, so a
    // continuation that opens another popup keeps its own continuation.
    private var afterPopup: (() -> Unit)? = null

    // Goes up by one on each finishSession and picks the celebration mood.
    private var celebrationIndex = 0

    // ── derived ─────────────────────────────────────────────────────────────
    val active: Profile? get() = profiles.find { it.id == settings.activeProfileId }
    // With no active profile, or no entry for it, this returns a fresh ProfileProgress that is not
    // stored.
    val progress: ProfileProgress get() = active?.let { progressById[it.id] } ?: ProfileProgress()
    // Recomputed from the clock on every read, so the day can change while the app is running.
    private val today: String get() = Leitner.dayKey(clock())

    // Returns false at MAX_PROFILES. A blank name becomes "Explorer n" with n one past the current
    // count, so with 2 profiles it is "Explorer 3". Names are cut to 16 characters. The id joins
    // the clock time with a random number from 0 to 999.
    fun createProfile(name: String, buddy: Int): Boolean {
        if (profiles.size >= MAX_PROFILES) return false
        val p = Profile(
            id = "p${clock()}${rng.nextInt(1000)}",
            name = name.trim().ifBlank { "Explorer ${profiles.size + 1}" }.take(16),
            buddy = buddy, createdAt = clock(),
        )
        // The list is persisted, then the empty progress, then selectProfile persists the settings
        // and goes to Home.
        profiles = profiles + p
        persist.profiles(profiles)
        progressById = progressById + (p.id to ProfileProgress())
        persist.progress(p.id, ProfileProgress())
        selectProfile(p.id)
        return true
    }

    fun selectProfile(id: String) {
        updateSettings(settings.copy(activeProfileId = id))
        screen = Screen.Home()
    }

    fun deleteProfile(id: String) {
        profiles = profiles.filterNot { it.id == id }
        progressById = progressById - id
        persist.delete(id, profiles)
        // Deleting the active profile activates the first remaining one, or none. With no active
        // profile left the app goes to Profiles, as it does at the start.
        if (settings.activeProfileId == id) {
            updateSettings(settings.copy(activeProfileId = profiles.firstOrNull()?.id))
        }
        if (active == null) screen = Screen.Profiles
    }

    // Every settings change passes through here, and that keeps the voice's Kreyòl rate in step
    // with the settings.
    fun updateSettings(s: AppSettings) {
        settings = s
        persist.settings(s)
        voice.kreyolRate = s.kreyolRate
    }

    // Does nothing with no active profile. A missing entry starts from an empty ProfileProgress.
    // The whole map is replaced, so Compose sees the change.
    private fun update(f: ProfileProgress.() -> ProfileProgress) {
        val id = active?.id ?: return
        val np = (progressById[id] ?: ProfileProgress()).f()
        progressById = progressById + (id to np)
        persist.progress(id, np)
    }

    // ── worlds ──────────────────────────────────────────────────────────────
    fun levelUnlocked(level: Int): Boolean {
        // For any level above 0, every chunk of every non-side unit on a lower level must be
        // complete. For example, level 2 needs all main chunks of levels 0 and 1.
        if (settings.openAllLessons || level <= 0) return true
        return content.units.filter { it.level < level && !it.isSide }
            .all { u -> u.chunks.all { ch -> World.chunkComplete(ch.cardIds, progress.cards, ch.id in progress.lessonsDone) } }
    }

    /** Node states, with at most one CURRENT: the first unfinished main chunk, if its level is unlocked. */
    fun chunkStates(): List<Triple<LessonUnit, Chunk, NodeState>> {
        val p = progress
        var current: NodeState? = null
        var sawIncomplete = false
        // Side chunks open once any lesson is done, whatever their level.
        val sideUnlocked = settings.openAllLessons || p.lessonsDone.isNotEmpty()
        return content.allChunks.map { (u, ch) ->
            val done = World.chunkComplete(ch.cardIds, p.cards, ch.id in p.lessonsDone)
            val state = when {
                u.isSide -> when { done -> NodeState.DONE; sideUnlocked -> NodeState.OPEN; else -> NodeState.LOCKED }
                done -> NodeState.DONE
                !levelUnlocked(u.level) -> NodeState.LOCKED
                // sawIncomplete is set only after a chunk's state is chosen, so the first
                // incomplete main chunk itself can be CURRENT. After an incomplete main chunk,
                // even a locked one, no later chunk can be CURRENT.
                !sawIncomplete && current == null -> { current = NodeState.CURRENT; NodeState.CURRENT }
                settings.openAllLessons -> NodeState.OPEN
                else -> NodeState.LOCKED
            }
            if (!u.isSide && !done) sawIncomplete = true
            Triple(u, ch, state)
        }
    }

    // Recomputes every node state on each call.
    fun currentChunk(): Pair<LessonUnit, Chunk>? = chunkStates().firstOrNull { it.third == NodeState.CURRENT }?.let { it.first to it.second }

    // ── popups ──────────────────────────────────────────────────────────────
    /** Shows the unit popup if unseen (always, when forced), then continues. */
    fun showPopup(unit: LessonUnit, force: Boolean = false, then: () -> Unit = {}) {
        // If the popup card is not in the content, the continuation runs at once.
        val card = content.byId[unit.popupCardId]
        if (card != null && (force || unit.popupCardId !in progress.seenPopups)) {
            popup = card; afterPopup = then
        } else then()
    }
    // Does nothing when no popup is shown. Closing introduces the card to Leitner from any
    // existing state, marks the popup seen and counts saidIt.
    fun closePopup(saidIt: Boolean) {
        val c = popup ?: return
        update {
            copy(
                cards = cards + (c.id to Leitner.introduce(cards[c.id], clock())),
                seenPopups = seenPopups + c.id,
                saidIt = this.saidIt + (if (saidIt) 1 else 0),
            )
        }
        popup = null
        val a = afterPopup
        afterPopup = null
        a?.invoke()
    }

    // ── navigation ──────────────────────────────────────────────────────────
    fun openChunk(unit: LessonUnit, chunk: Chunk) {
        // A chunk that chunkStates does not list gives null here, which is not LOCKED, so it
        // opens.
        if (chunkStates().find { it.first.id == unit.id && it.second.id == chunk.id }?.third == NodeState.LOCKED) return
        showPopup(unit) {
            // Session = the chunk's cards plus up to 6 due reviews from elsewhere.
            val pool = reviewPool()
            // Reviews leave out the chunk's own cards and the popup card, and are capped at
            // LESSON_REVIEWS.
            val reviews = SessionBuilder.due(pool, progress.cards, clock())
                .filter { it !in chunk.cardIds && it != unit.popupCardId }.take(SessionBuilder.LESSON_REVIEWS)
            // The unit's intro card joins the run on the unit's first chunk.
            val intro = if (chunk == unit.chunks.first()) listOf(unit.popupCardId) else emptyList()
            val run = LessonRun(this, unit, chunk, chunk.cardIds.map { content.card(it) }, intro + reviews)
            screen = Screen.Lesson(run)
        }
    }

    fun openUnitPreview(unit: LessonUnit) =
        showPopup(unit, force = unit.popupCardId !in progress.seenPopups) { screen = Screen.UnitPreview(unit) }

    // The learning path plus the category cards whose popup has been seen.
    private fun reviewPool(): List<String> = content.learningPath + content.categoryCards.filter { it.id in progress.seenPopups }.map { it.id }

    /** New cards introduced today, and how many more are allowed right now. */
    fun newCardsToday(): Int = if (progress.newDay == today) progress.newToday else 0
    // Due cards beyond LESSON_REVIEWS feed newCap, and the cards already introduced today are
    // taken off, never going below 0. If newCap gives 5 and 3 are introduced, 2 are left.
    fun newCardsLeftToday(): Int {
        val due = SessionBuilder.due(reviewPool(), progress.cards, clock()).size
        val cap = SessionBuilder.newCap(maxOf(0, due - SessionBuilder.LESSON_REVIEWS))
        return maxOf(0, cap - newCardsToday())
    }

    // Tries the current chunk first, then due reviews up to REVIEW_CAP, then the ten weakest known
    // cards sorted by box and then dueAt, with a null dueAt counted as 0.
    fun todaysAdventure() {
        val cur = currentChunk()
        val due = SessionBuilder.due(reviewPool(), progress.cards, clock())
        if (cur != null && cur.second.id !in progress.lessonsDone) {
            // Open the next chunk when its new cards fit today's budget, or when
            // nothing new has been introduced yet today and some budget is left.
            val fresh = cur.second.cardIds.count { it !in progress.cards }
            val left = newCardsLeftToday()
            // With 4 fresh cards and 2 left, the chunk still opens if nothing new was introduced
            // today. If one card was already introduced, control falls through to reviews.
            if (fresh == 0 || fresh <= left || (newCardsToday() == 0 && left > 0)) {
                openChunk(cur.first, cur.second)
                return
            }
        }
        if (due.isNotEmpty()) {
            screen = Screen.Quiz(newRunner(due.take(SessionBuilder.REVIEW_CAP), null), "Review time")
            return
        }
        // Nothing due: practice the weakest known cards.
        val weakest = progress.cards.entries
            .sortedWith(compareBy({ it.value.box }, { it.value.dueAt ?: 0L }))
            .map { it.key }
            .take(10)
        // No weakest cards means no card has been introduced yet, so the lesson path is used
        // instead of practice.
        if (weakest.isEmpty() && cur != null) {
            openChunk(cur.first, cur.second)
            return
        }
        // The first five learning-path cards are used only when no card is known.
        val runner = newRunner(weakest.ifEmpty { content.learningPath.take(5) }, null)
        screen = Screen.Quiz(runner, "Practice time")
    }

    fun mixAndMaster() {
        // Cards in box 3 or higher count as known. Up to 10 are shuffled in. Otherwise the first 6
        // cards are used, and that list may be empty.
        val known = progress.cards.filter { it.value.box >= 3 }.keys.shuffled(rng).take(10)
        val ids = if (known.isNotEmpty()) known else progress.cards.keys.take(6)
        screen = Screen.Quiz(newRunner(ids, null), "Mix & Master")
    }

    // The session starts from the current cards and confusions and reports each answer through
    // syncQuiz.
    fun newRunner(ids: List<String>, rungs: Set<Rung>?, dialogue: Boolean = true): QuizRunner =
        QuizRunner(
            QuizSession(content, ids, progress.cards, progress.confusions, rng, rungs, dialogue, clock),
            voice, ::syncQuiz,
        )

    // Called after each answer. Inside update, cards still holds the stored map, so newIntro
    // counts the ids the session added before the map is replaced wholesale.
    fun syncQuiz(s: QuizSession, r: AnswerRecord) = update {
        val key = r.format.skill.name
        val tally = (skills[key] ?: SkillTally())
            // Hinted correct answers are not counted in the skill tally.
            .let { if (!r.hinted || !r.correct) it.add(r.correct) else it }
        // Count first-ever introductions from the session's progress map.
        val newIntro = s.progress.keys.count { it !in cards }
        // If the session map has 2 ids the stored map lacks, newToday goes up by 2. It is first
        // reset to 0 when newDay was an earlier day.
        val day = today
        copy(
            cards = s.progress,
            confusions = s.confusions,
            skills = skills + (key to tally),
            dialogues = if (r.format == Format.DIALOGUE) dialogues.add(r.correct) else dialogues,
            newDay = day,
            newToday = (if (newDay == day) newToday else 0) + newIntro,
        )
    }

    fun saidIt() = update { copy(saidIt = this.saidIt + 1) }

    // Stars are counted before and after the update, and the difference goes on the results screen
    // as new stars.
    fun finishSession(title: String, correct: Int, practiced: Int, newStars: Int, mission: Line?, chunkId: String?) {
        val key = today
        val before = World.starsEarned(content, progress)
        update {
            copy(
                daysPlayed = this.daysPlayed + key,
                lessonsDone = if (chunkId != null) this.lessonsDone + chunkId else lessonsDone,
                sessions = this.sessions + 1,
                lastMission = mission ?: this.lastMission,
                todayKey = key,
                todayCount = if (this.todayKey == key) this.todayCount + 1 else 1,
                )
        }
        // Moods cycle in turn, so the fourth call shows DANCE again.
        val moods = listOf(ZanMood.DANCE, ZanMood.SPIN, ZanMood.TRUMPET)
        screen = Screen.Results(
            SessionSummary(title, correct, practiced, World.starsEarned(content, progress) - before,
                mission, moods[celebrationIndex++ % moods.size]),
        )
    }

    // todayCount is divided by 1 and capped at 1, so any session finished today gives 1.
    fun todayFraction(): Float = if (progress.todayKey == today) (progress.todayCount / 1f).coerceAtMost(1f) else 0f

    // Uses the first card with non-blank useItKr, and returns null if there is none.
    fun missionFor(cards: List<Card>): Line? = cards.firstOrNull { it.useItKr.isNotBlank() }
        ?.let { Line(it.useItKr, "Say it to someone at home today: ${it.useItEn}") }

    fun openStory(id: String) { screen = Screen.StoryReader(id, 0) }
    fun storyPage(id: String, page: Int) { screen = Screen.StoryReader(id, page) }
    fun finishStory(id: String) = update { copy(storiesRead = storiesRead + id) }
    fun openSong(id: String) { screen = Screen.SongPlayer(id, 0) }
    fun openConversation(id: String) { screen = Screen.Conversation(id) }
    fun markSongSung(id: String) = update { copy(songsSung = songsSung + id) }
    fun markConversation(id: String) = update { copy(conversationsDone = conversationsDone + id) }
    // Stops any playing audio before going back home.
    fun home(tab: HomeTab = HomeTab.PATH) { voice.stop(); screen = Screen.Home(tab) }
    fun openParents(tab: ParentTab = ParentTab.PROGRESS) { screen = Screen.Gate(tab) }
    fun markVoiceTipShown() = updateSettings(settings.copy(voiceTipShown = true))
}
