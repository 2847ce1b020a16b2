package com.valvito.sonaktimo.audio

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.collections.ArrayDeque
import kotlin.math.abs

/**
 * Speaks a queue of [Say]s one after another.
 *
 * Kreyòl [Say]s play pre-recorded Kreyòl clips and English [Say]s play recorded
 * English clips; anything with no clip falls back to the device TTS (a French
 * voice for Kreyòl) so the player never goes silent.
 *
 * Completion is tracked on both paths: the device TTS via its progress listener,
 * and clips via MediaPlayer's onCompletion.
 */
class AndroidVoice(context: Context): Voice, TextToSpeech.OnInitListener {

    private val ctx = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    // True only in a debuggable build; gates the warnings logged when a phrase
    // has no clip and falls back to TTS.
    private val debuggable = (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * A missing or unreadable index leaves no clips, so every Kreyòl phrase goes to the French
     * TTS.
     */
    val clips: KreyolClips = runCatching {
        ctx.assets.open(KreyolClips.INDEX).bufferedReader().use { KreyolClips.parse(it.readText()) }
    }.getOrElse {
        Log.e(TAG, "Kreyòl clip index missing", it)
        KreyolClips.EMPTY
    }

    val english: EnglishClips = runCatching {
        ctx.assets.open(EnglishClips.INDEX).bufferedReader().use { EnglishClips.parse(it.readText()) }
    }.getOrElse {
        Log.e(TAG, "English clip index missing", it)
        EnglishClips.EMPTY
    }
    override val kreyolClipCount: Int get() = clips.size
    override val englishClipCount: Int get() = english.size
    override fun hasEnglish(text: String): Boolean = english.has(text)
    override fun hasKreyol(text: String): Boolean = clips.has(text)
    /** Exact recorded length of a Kreyòl phrase's clip, in seconds; null if it has none. */
    override fun clipSeconds(text: String): Double? = clips.secondsFor(text)

    override val status: MutableStateFlow<VoiceStatus> = MutableStateFlow(VoiceStatus.STARTING)

    override val speaking: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Speech rate for Kreyòl: sets the clips' playback speed (see [clipSpeed])
     * and the rate of the French TTS fallback.
     */
    override var kreyolRate: Float = 0.85f

    private val tts: TextToSpeech
    private var frenchLocale: Locale? = null
    private var englishLocale: Locale? = Locale.US

    private val queue = ArrayDeque<Say>()
    private var player: MediaPlayer? = null
    private var waitingForEngine: Say? = null
    // IDs only have to be unique among the utterances in flight, and at most one is.
    private var ttsSeq = 0
    /**
     * Bumped by every halt(); callbacks carry the value they started under and do nothing once it
     * has moved on, so a stopped queue can never advance a new one.
     */
    private var gen = 0
    private var currentUtterance: String? = null

    init {
        tts = TextToSpeech(ctx, this)
    }

    // ---- TextToSpeech.OnInitListener
    override fun onInit(result: Int) {
        // Init and progress callbacks may arrive off the main thread; all queue and player state
        // is touched only on main, so each is posted there.
        main.post {
            if (result == TextToSpeech.SUCCESS) {
                @Suppress("DEPRECATION")
                frenchLocale = listOf(Locale.FRANCE, Locale.FRENCH, Locale.CANADA_FRENCH)
                    .firstOrNull { tts.isLanguageAvailable(it) >= TextToSpeech.LANG_AVAILABLE }
                @Suppress("DEPRECATION")
                englishLocale = listOf(Locale.US, Locale.ENGLISH, Locale.UK)
                    .firstOrNull { tts.isLanguageAvailable(it) >= TextToSpeech.LANG_AVAILABLE }
                status.value = if (frenchLocale != null) VoiceStatus.READY else VoiceStatus.NO_FRENCH
                tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(id: String?) {}
                    override fun onDone(id: String?) {
                        main.post {
                            // Only the current utterance advances the queue; a flushed or stale ID
                            // finishing late is ignored.
                            if (id != null && id == currentUtterance) {
                                currentUtterance = null
                                next(gen)
                            }
                        }
                    }
                    // Errors count as done, so a failed utterance skips ahead instead of stalling
                    // the queue.
                    @Deprecated("Deprecated in Java") override fun onError(id: String?) = onDone(id)
                    override fun onError(id: String?, code: Int) = onDone(id)
                })
            } else {
                status.value = VoiceStatus.NO_ENGINE
            }
            // If a prompt arrived while the engine was getting ready, speak it now.
            waitingForEngine?.let { waitingForEngine = null; speakTts(it, gen) }
        }
    }

    override fun say(vararg parts: Say) {
        // Echo filtering runs on the caller's thread; only the queue work is posted.
        val copy = dropEnglishEchoes(parts.toList())
        main.post {
            // A new say() replaces whatever was playing or queued rather than appending to it.
            halt()
            queue.addAll(copy)
            speaking.value = true
            next(gen)
        }
    }

    // Speaks [p] with the device TTS: a French voice for Kreyòl, an English one otherwise.
    private fun speakTts(p: Say, g: Int) {
        if (g != gen) return // can only be stale if a flush slipped in between
        when (status.value) {
            // The engine is not ready yet, so one phrase is parked; onInit speaks it and the queue
            // resumes from its completion.
            VoiceStatus.STARTING -> { waitingForEngine = p; return }
            // With no engine the phrase is skipped and the queue moves on.
            VoiceStatus.NO_ENGINE -> { next(g); return }
            else -> {}
        }
        tts.setLanguage((if (p.lang == Lang.KREYOL) frenchLocale else englishLocale) ?: Locale.getDefault())
        tts.setSpeechRate(if (p.lang == Lang.KREYOL) kreyolRate else ENGLISH_RATE)
        val id = "u${++ttsSeq}"
        currentUtterance = id
        // Runs of two or more underscores (a blank, as in "je ___ manje") are read as a pause: "je
        // …  manje".
        if (tts.speak(p.text.replace(Regex("_{2,}"), " … "), TextToSpeech.QUEUE_FLUSH, Bundle(), id)
            != TextToSpeech.SUCCESS) { currentUtterance = null; next(g) }
    }

    override fun stop() {
        main.post { halt(); speaking.value = false }
    }

    /**
     * Unlike stop(), this runs on the calling thread.
     */
    fun shutdown() { halt(); tts.shutdown() }

    private fun halt() {
        gen++
        queue.clear()
        waitingForEngine = null
        currentUtterance = null
        // stop() can throw depending on the player's state; release() must still run.
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
        // tts.stop() is called only once the engine has initialised successfully.
        if (status.value != VoiceStatus.STARTING && status.value != VoiceStatus.NO_ENGINE) tts.stop()
    }

    private fun next(g: Int) {
        if (g != gen) return
        val p = queue.removeFirstOrNull() ?: run { speaking.value = false; return }

        if (p.lang == Lang.KREYOL) {
            val asset = clips.assetFor(p.text)
            if (asset != null && playClip(asset, p, g)) return
            if (debuggable) Log.w(TAG, "No Kreyòl clip for \"${p.text}\" (key \"${KreyolKey.of(p.text)}\"); falling back to fr-FR TTS")
        } else {
            // Recorded English clips; a phrase without one goes to the device TTS.
            val assets = english.assetsFor(p.text)
            if (assets != null && playEnglish(assets, 0, p, g)) return
            if (debuggable) Log.w(TAG, "No English clip for \"${p.text}\" (key \"${KreyolKey.of(p.text)}\"); falling back to device TTS")
        }
        speakTts(p, g)
    }

    /**
     * Returns false only if the clip could not be started, and the caller then falls back to TTS.
     */
    private fun playClip(asset: String, p: Say, g: Int): Boolean = MediaPlayer().let { mp -> try {
        ctx.assets.openFd(asset).use { fd -> mp.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length) }
        mp.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        // A newer player may already have replaced this one, so the field is cleared only if it
        // still holds it.
        mp.setOnCompletionListener { it.release(); if (player === it) player = null; next(g) }
        mp.setOnErrorListener { m, _, _ ->
            m.release(); if (player === m) player = null
            // Returning true stops MediaPlayer from also calling onCompletion, which would advance
            // the queue a second time.
            Log.w(TAG, "Clip failed: $asset"); speakTts(p, g); true
        }
        mp.prepare()
        val speed = clipSpeed(kreyolRate)
        // If the speed cannot be set, the clip plays at its recorded speed.
        if (speed != 1f) runCatching { mp.playbackParams = mp.playbackParams.setSpeed(speed) }
        player = mp
        mp.start()
        true
    } catch (e: Exception) { mp.release(); Log.w(TAG, "Could not play $asset", e); false } }

    // Plays the parts in order, each one once the previous has finished; if a part
    // fails, the whole phrase falls back to TTS.
    private fun playEnglish(assets: List<String>, i: Int, p: Say, g: Int): Boolean = MediaPlayer().let { mp -> try {
        // An empty asset list throws here and is caught, so the phrase goes to TTS.
        ctx.assets.openFd(assets[i]).use { fd -> mp.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length) }
        mp.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        mp.setOnCompletionListener { it.release(); if (player === it) player = null
            // Each part is chained only while the generation is current, so a halt stops the
            // remaining parts.
            if (g == gen) if (i + 1 < assets.size) { if (!playEnglish(assets, i + 1, p, g)) speakTts(p, g) } else next(g) }
        mp.setOnErrorListener { m, _, _ ->
            m.release(); if (player === m) player = null
            Log.w(TAG, "English clip failed: ${assets[i]}")
            if (g == gen) speakTts(p, g); true }
        mp.prepare()
        player = mp
        mp.start()
        true
    } catch (e: Exception) { mp.release(); Log.w(TAG, "Could not play ${assets.getOrNull(i)}", e); false } }

    companion object {
        private const val TAG = "SonVoice"
        private const val ENGLISH_RATE = 0.95f

        /** Rate → playbackParams speed multiplier, relative to the clips' baked speed. */
        fun clipSpeed(rate: Float): Float {
            // 0.85 is the baked rate, so 0.85 gives 1.0 and 1.0 gives about 1.18; 0.5 clamps to
            // 0.75 and 1.2 clamps to 1.2.
            val s = (rate / 0.85f).coerceIn(0.75f, 1.2f)
            // Speeds within 0.01 of 1 snap to exactly 1, so setSpeed is skipped.
            return if (abs(s - 1.0f) < 0.01f) 1.0f else s
        }

        /**
         * Drops an English part only when the part directly before it is Kreyòl with the same key.
         * For example, [Kreyòl "bonjou", English "bonjou"] becomes [Kreyòl "bonjou"]. The first
         * part is always kept.
         */
        fun dropEnglishEchoes(parts: List<Say>): List<Say> =
            parts.filterIndexed { i, p ->
                !(p.lang == Lang.ENGLISH && i > 0 &&
                  parts[i - 1].lang == Lang.KREYOL &&
                  KreyolKey.of(parts[i - 1].text) == KreyolKey.of(p.text))
            }

        /** Settings > Text-to-speech output, where the engine and its voice are set. */
        fun ttsSettingsIntent(): Intent =
            Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        /** Asks the TTS engine to install its voice data. */
        fun installVoiceIntent(): Intent =
            Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
