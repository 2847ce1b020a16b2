/*
 * Checks World's progress rules against the shipped content: which stickers are earned, when a
 * chunk or level is complete, how chunk titles read and which seasonal theme is current on a day.
 * It also checks that the content's card, unit and sticker references resolve. Many expectations
 * name units, cards and stories from content.json, so editing that file can change them.
 */
package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.data.EarnRule
import com.valvito.sonaktimo.data.SeasonalTheme
import com.valvito.sonaktimo.state.ProfileProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Calendar

class WorldTest {
    /**
     * Parsed from the working directory, as in QuizSessionTest.
     */
    private val c = Content.parse(File("src/main/assets/content.json").readText())

    /** Every chunk of these units done and every card mastered. */
    private fun known(vararg keys: String) = ProfileProgress(
        cards = keys.flatMap { World.unitWordIds(c, it) }.associateWith { CardProgress(4, mastered = true) },
        lessonsDone = keys.flatMap { k -> c.unitByKey(k).chunks.map { it.id } }.toSet(),
    )

    private fun earned(rule: EarnRule, p: ProfileProgress = ProfileProgress()) = World.earned(rule, c, p)

    @Test fun shippedContentReferencesResolve() {
        // Card ids from chunks, unit popups, the learning path and story vocabulary; any id
        // missing from byId is left in the difference and fails the check.
        val refs = c.units.flatMap { u -> u.chunks.flatMap { it.cardIds } + u.popupCardId } +
            c.learningPath + c.stories.flatMap { it.vocabIds }
        assertEquals(emptyList<String>(), refs - c.byId.keys)
        val sets = c.cards.map { it.set } + c.chunkSets.keys
        // Each sticker category must be a card set or a chunk set key, and each unit named by a
        // sticker's rule must exist.
        assertEquals(emptyList<String>(), c.stickers.map { it.category } - sets.toSet())
        assertEquals(emptyList<String>(), c.stickers.flatMap { it.earn.units } - c.units.map { it.key }.toSet())
        // A sticker that can be the next one is earned by mastering the unit that is its category's set.
        c.stickers.filter { it.earn.type != "always" }.forEach { s ->
            val unit = c.units.single { u -> u.chunks.all { it.set == s.category } }
            assertEquals(s.name, EarnRule("unitsMastered", units = listOf(unit.key)), s.earn)
        }
    }

    @Test fun earnRules() {
        assertTrue(earned(EarnRule("always")))
        // With no lesson done, firstChunk is not earned; one done lesson is enough.
        assertFalse(earned(EarnRule("firstChunk")))
        assertTrue(earned(EarnRule("firstChunk"), ProfileProgress(lessonsDone = setOf("food-1"))))
        val food = EarnRule("unitsMastered", units = listOf("food"))
        assertFalse(earned(food, known("greetings")))
        assertTrue(earned(food, known("food")))
        // A unitsMastered rule that names no units is not earned, even with food known.
        assertFalse(earned(EarnRule("unitsMastered"), known("food")))
        // levelComplete and anyLevelUnits default to level 1, count to 1.
        assertFalse(earned(EarnRule("levelComplete"), known("greetings", "sounds")))
        // Level 1 needs greetings, sounds and food together; two of the three are not enough.
        assertTrue(earned(EarnRule("levelComplete"), known("greetings", "sounds", "food")))
        assertTrue(earned(EarnRule("anyLevelUnits"), known("food")))
        val two = EarnRule("anyLevelUnits", level = 2, count = 2)
        // food is a level 1 unit, so it does not count toward two level 2 units; colors and family
        // do.
        assertFalse(earned(two, known("colors", "food")))
        assertTrue(earned(two, known("colors", "family")))
        val talk = EarnRule("dialogues", categories = listOf("Bonjou!"))
        assertFalse(earned(talk))
        // The category "Bonjou!" is met by the done conversation conv-bonjou; an unrelated
        // category is not.
        assertTrue(earned(talk, ProfileProgress(conversationsDone = setOf("conv-bonjou"))))
        assertFalse(earned(EarnRule("dialogues", categories = listOf("none")), ProfileProgress(conversationsDone = setOf("conv-bonjou"))))
        // storiesLevel defaults to level 2: story-plaj.
        assertFalse(earned(EarnRule("storiesLevel"), ProfileProgress(storiesRead = setOf("story-dlo"))))
        assertTrue(earned(EarnRule("storiesLevel"), ProfileProgress(storiesRead = setOf("story-plaj"))))
        // story-dlo does not count toward the default level, but a rule set to level 1 accepts it.
        assertTrue(earned(EarnRule("storiesLevel", storyLevel = 1), ProfileProgress(storiesRead = setOf("story-dlo"))))
        // Unknown types, including EarnRule's default "category", are never earned.
        assertFalse(earned(EarnRule(), known("greetings", "sounds", "food", "colors", "family", "plaj", "animals")))
    }

    @Test fun chunksAndLevels() {
        val ids = listOf("a", "b")
        val box = { b: Int -> ids.associateWith { CardProgress(b) } }
        // A chunk is complete only when its lesson is done and its cards are in box 2, as tested;
        // box 1 is not enough, and an empty chunk with its lesson done is complete.
        assertFalse(World.chunkComplete(ids, box(2), lessonDone = false))
        assertFalse(World.chunkComplete(ids, box(1), lessonDone = true))
        assertTrue(World.chunkComplete(ids, box(2), lessonDone = true))
        assertTrue(World.chunkComplete(emptyList(), emptyMap(), lessonDone = true))

        val title = { key: String, i: Int -> c.unitByKey(key).let { World.chunkTitle(c, it, it.chunks[i]) } }
        // A unit with two chunks numbers them, while a one-chunk unit shows the unit's name alone.
        assertEquals("Animals 1 of 2", title("animals", 0))
        assertEquals("Greetings", title("greetings", 0))
        assertEquals("OU, AN and CH", title("sounds", 1))

        // A level with no units counts as complete (all() of nothing).
        assertTrue(World.levelComplete(c, 9, ProfileProgress()))
        assertFalse(World.levelComplete(c, 1, ProfileProgress()))
    }

    /**
     * Noon of the given month and day in the default zone; Calendar months count from 0, hence
     * month - 1.
     */
    private fun on(month: Int, day: Int) =
        Calendar.getInstance().apply { set(2025, month - 1, day, 12, 0) }.timeInMillis

    @Test fun currentTheme() {
        val t = c.seasonalThemes
        val name = { m: Int, d: Int -> World.currentTheme(t, on(m, d))?.name }
        // Both ends of the Flag Day window match and the days either side do not; the Christmas
        // window runs past the year end, so an early January day still matches.
        assertNull(name(5, 9))
        assertEquals("Flag Day", name(5, 10))
        assertEquals("Flag Day", name(5, 18))
        assertNull(name(5, 19))
        assertNull(name(12, 19))
        assertEquals("Christmas and New Year", name(12, 20))
        assertEquals("Christmas and New Year", name(1, 6))
        assertNull(name(1, 7))
        assertNull(name(6, 10))

        val a = SeasonalTheme("A", months = listOf(3))
        val b = SeasonalTheme("B", months = listOf(3))
        // With the same months and priority, the first theme in the list wins; a higher priority
        // on the second makes it win instead.
        assertEquals("A", World.currentTheme(listOf(a, b), on(3, 1))?.name)
        assertEquals("B", World.currentTheme(listOf(a, b.copy(priority = 1)), on(3, 1))?.name)
    }
}
