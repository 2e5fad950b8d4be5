/*
 * Fills a notification builder from the media session's current metadata. Title, subtitle and
 * description become the text lines, and the icon bitmap becomes the large icon. Tapping the
 * notification opens the session activity, and swiping it away sends a stop command. The builder
 * is returned unbuilt so callers can add further settings.
 */
package io.valvaro.audiobooks.util;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

public class NotificationBuilderFactory {

    public static NotificationCompat.Builder createMediaNotification(Context context,
                                                  MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        // Metadata must already be set on the session, otherwise getMetadata gives nothing to read
        // the description from.
        MediaDescriptionCompat description = controller.getMetadata().getDescription();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder;
    }


}
