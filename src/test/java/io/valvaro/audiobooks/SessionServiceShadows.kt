/*
 * Test sessions and controllers meet through static maps keyed by session token. A session's
 * setMetadata records the session and its metadata, then notifies every controller already built
 * for that token. Controllers read metadata and session activity back from the maps. Transport
 * controls look up their controller's session by token and call its dispatch method by reflection,
 * so they can reach a session only after that session's first setMetadata.
 */
package io.valvaro.audiobooks

import android.app.PendingIntent
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/*
 * Robolectric has no media session service. These shadows (robolectric.properties) stand in for it:
 * a session's metadata and activity reach the controllers of its token, and their transport
 * controls reach the session's callback.
 */

@Implements(MediaSession::class)
class SessionServiceShadow : ShadowMediaSession() {

    @RealObject
    private lateinit var session: MediaSession

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        val token = session.sessionToken
        // Only setMetadata registers a session here; setSessionActivity does not.
        sessions[token] = session
        SessionServiceShadow.metadata[token] = metadata
        // Controllers of other tokens are skipped, and a controller built later reads the stored
        // value through getMetadata instead.
        controllers.filter { it.token == token }.forEach { it.executeOnMetadataChanged(metadata) }
    }

    @Implementation
    fun setSessionActivity(activity: PendingIntent?) {
        activities[session.sessionToken] = activity
    }

    companion object {

        val sessions = HashMap<MediaSession.Token, MediaSession>()

        val metadata = HashMap<MediaSession.Token, MediaMetadata?>()

        val controllers = ArrayList<ControllerShadow>()

        val activities = HashMap<MediaSession.Token, PendingIntent?>()
    }
}

@Implements(MediaController::class)
class ControllerShadow : ShadowMediaController() {

    lateinit var token: MediaSession.Token

    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        super.__constructor__(context, token)
        this.token = token
        // Once listed, this controller is reached by later setMetadata calls for this token.
        SessionServiceShadow.controllers.add(this)
    }

    @Implementation
    override fun getMetadata(): MediaMetadata? = SessionServiceShadow.metadata[token]

    @Implementation
    override fun getSessionActivity(): PendingIntent? = SessionServiceShadow.activities[token]
}

@Implements(MediaController.TransportControls::class)
class TransportControlsShadow {

    @RealObject
    private lateinit var controls: MediaController.TransportControls

    private fun dispatch(method: String) {
        // TransportControls is an inner class of MediaController, so this$0 holds the controller
        // these controls belong to.
        val controller = ReflectionHelpers.getField<MediaController>(controls, "this$0")
        // The dispatch methods take the caller's RemoteUserInfo, which here is package host with
        // pid and uid 0.
        ReflectionHelpers.callInstanceMethod<Any>(SessionServiceShadow.sessions[controller.sessionToken], method,
                ClassParameter.from(RemoteUserInfo::class.java, RemoteUserInfo("host", 0, 0)))
    }

    @Implementation
    fun play() = dispatch("dispatchPlay")

    @Implementation
    fun pause() = dispatch("dispatchPause")

    @Implementation
    fun skipToNext() = dispatch("dispatchNext")

    @Implementation
    fun skipToPrevious() = dispatch("dispatchPrevious")
}
