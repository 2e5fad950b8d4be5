package io.valvaro.audiobooks.util;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.h_2;
import androidx.media.session.MediaButtonReceiver;

public class NotificationBuilderFactory {

    public static h_2.c_2 createMediaNotification(Context context,
                                                  MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.a();
        MediaDescriptionCompat description = controller.a().b();

        h_2.c_2 builder = new h_2.c_2(context);
        // Title, text and icon come from the session's current media description, so the
        // notification shows whatever metadata the session holds at this call.
        builder
                .b(description.g())
                .a(description.f())
                .c(description.a())
                .a(description.b())
                .a(controller.c())
                .b(MediaButtonReceiver.a(context, PlaybackStateCompat.ACTION_STOP))
                .c(1);
        // Returned unbuilt, so callers can add actions or a style before posting.
        return builder;
    }


}
