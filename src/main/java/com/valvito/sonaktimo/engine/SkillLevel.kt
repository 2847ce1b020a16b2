package com.valvito.sonaktimo.engine

/** Skill levels, from Beginning to Mastery. */
enum class SkillLevel(val label: String) {
    BEGINNING("Beginning"), EXPLORING("Exploring"), DEVELOPING("Developing"),
    PROFICIENT("Proficient"), MASTERY("Mastery"),
}
