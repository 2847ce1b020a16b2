package com.valvito.sonaktimo.data

/** English names for the deck's themed sets, keyed by the Kreyòl set name. A set
 *  not listed here falls back to its Kreyòl name. */
object SetNames {

    /**
     * Lookup is by exact string, so a key must match the set name character for character,
     * including accents and the "·" separator. "Fanmi" and "Fanmi Mwen" are separate keys, and
     * neither matches the other by prefix. If a key were listed twice, mapOf would keep the later
     * value without error. An entry that maps to itself, like "Ayiti", gives the same result as
     * leaving it out, because english() falls back to the key.
     */
    private val map = mapOf(
        // Foundation letters
        "Son · Vwayèl" to "Vowel sounds",
        "Son · Nen" to "Nose sounds",
        "Son · Konsòn 1" to "Consonants 1",
        "Son · Konsòn 2" to "Consonants 2",
        "Son · Konsòn 3" to "Consonants 3",
        // Pattern families
        "Fanmi AN" to "The AN family",
        "Fanmi EN" to "The EN family",
        "Fanmi ON" to "The ON family",
        "Fanmi OU" to "The OU family",
        "Fanmi I" to "The I family",
        "Ti Mo 1" to "Everyday words 1",
        "Ti Mo 2" to "Everyday words 2",
        // Everyday vocabulary themes
        "Salitasyon" to "Greetings",
        "Fanmi" to "Family",
        "Santiman" to "Me & Feelings",
        "Koulè" to "Colors",
        "Nonb" to "Numbers 1–20",
        "Manje" to "Food",
        "Kò" to "Body",
        "Aksyon" to "Actions",
        "Espò ak Jwèt" to "Sports & Games",
        "Zannimo" to "Animals",
        "Lakay" to "At Home",
        "Lekòl" to "School",
        "Lanati" to "Nature & Weather",
        // Phrase-tier sets
        "Jounen Mwen" to "My Day",
        "Premye Fraz" to "First Phrases",
        "Alfabè" to "Alphabet",
        "Pwonom" to "Pronouns",
        "Mo Tan" to "Verb Markers",
        "Mo Kesyon" to "Question Words",
        "Plis Vèb" to "More Verbs",
        // Conversations
        "Lavi Lakay" to "Home Life",
        "Lavi Lekòl" to "School Life",
        "Kominote Mwen" to "My Community",
        "Manje ak Mache" to "Food & Market",
        "Jou ak Lè" to "Days & Time",
        "Mo Deskripsyon" to "Describing Words",
        // Phrases — full sentences
        "Premye Fraz Mwen" to "First Sentences",
        "Ayiti" to "Ayiti",
        "Fèt ak Selebrasyon" to "Holidays & Celebrations",
        "Rad" to "Clothes",
        "Transpò" to "Transport",
        "Travay" to "Jobs",
        "Mache" to "Market",
        "Plaj" to "The Beach",
        "Mizik" to "Music",
        // Kreyòl conversation
        "Konvèsasyon" to "Short Conversations",
        "Bonjou!" to "Hello & thank you",
        "Fanmi Mwen" to "My family",
        "Dlo ak Pen" to "Water & bread",
        "En, De, Twa" to "Count 1 to 4",
        "Tanpri" to "Please & how are you?",
        "Frè ak Sè" to "Brother & sister",
        "Mwen Grangou" to "I'm hungry",
        "Senk rive Uit" to "Count 5 to 8",
        "Mwen Swaf" to "Thirsty & count to 10",
    )

    /** English name for a set id, or the id itself if no translation exists. */
    fun english(set: String): String = map[set] ?: set
}
