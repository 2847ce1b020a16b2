package com.valvito.sonaktimo.engine

object SkillScale {
    // Level by volume AND accuracy. Speaking is scored differently, so it has
    // its own scale.
    fun level(t: SkillTally): SkillLevel = when {
        t.correct >= 60 && t.accuracy >= 0.85 -> SkillLevel.MASTERY
        t.correct >= 30 && t.accuracy >= 0.75 -> SkillLevel.PROFICIENT
        t.correct >= 12 && t.accuracy >= 0.6 -> SkillLevel.DEVELOPING
        t.correct >= 3 -> SkillLevel.EXPLORING
        else -> SkillLevel.BEGINNING
    }

    /** Speaking -- level from the number of times the learner said it out loud. */
    fun speakingLevel(saidIt: Int): SkillLevel = when {
        saidIt >= 80 -> SkillLevel.MASTERY
        saidIt >= 40 -> SkillLevel.PROFICIENT
        saidIt >= 15 -> SkillLevel.DEVELOPING
        saidIt >= 3 -> SkillLevel.EXPLORING
        else -> SkillLevel.BEGINNING
    }
}
