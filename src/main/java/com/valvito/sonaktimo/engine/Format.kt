/*
 * Ties each exercise format to one skill; no format here maps to speaking.
 */
package com.valvito.sonaktimo.engine

enum class Format(val skill: Skill) {
    PICTURE(Skill.LISTENING),
    WORD(Skill.LISTENING),
    LETTER(Skill.LISTENING),
    RECALL(Skill.READING),
    BUILD(Skill.SENTENCES),
    DIALOGUE(Skill.SENTENCES),
    TWINS(Skill.LISTENING),
}
