/*
 * Holds at most one MediaPlayer in a singleton that is created lazily. play releases the previous
 * player, prepares the new chapter's URL asynchronously and starts playback once it is ready. The
 * chosen speed is kept in a field and is only applied to a player that is playing.
 */
package com.zalratec.vmnovel.utils.player

import android.media.MediaPlayer
import android.media.PlaybackParams
import com.zalratec.vmnovel.data.entity.Chapter

/** Plays one chapter's audio at a time. */
class PlayerManager private constructor() {
    private var player: MediaPlayer? = null
    private var speed = 1f
    var chapter: Chapter? = null
        private set

    fun play(chapter: Chapter) {
        // Releasing the old player first also clears chapter, which is set again on the next line.
        clear()
        this.chapter = chapter
        player = MediaPlayer().apply {
            setDataSource(chapter.audio_url)
            // The speed is applied after start because applySpeed skips a player that is not
            // playing; a setSpeed call made during preparation takes effect here.
            setOnPreparedListener { it.start(); applySpeed() }
            prepareAsync()
        }
    }

    fun playAudio() {
        player?.start()
    }

    fun pauseAudio() {
        if (isPlaying()) player?.pause()
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    fun clear() {
        player?.release()
        player = null
        chapter = null
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
        applySpeed()
    }

    private fun applySpeed() {
        // While the player is paused or still preparing, a new speed is only stored in the field.
        player?.takeIf { it.isPlaying }?.let { it.playbackParams = PlaybackParams().setSpeed(speed) }
    }

    companion object {
        private val INSTANCE by lazy { PlayerManager() }

        @JvmStatic
        fun getInstance(): PlayerManager = INSTANCE
    }
}
