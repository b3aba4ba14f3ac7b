package br.com.raldazo.taxifonedriver;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player (the device's part, not the app's): a looping sound keeps one playback event per loop. Robolectric's
 * player schedules the next event again after a looping restart has scheduled it, so each loop would double the pending events;
 * set in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerOnDevice extends ShadowMediaPlayer {

    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        getHandler().removeMessages(MEDIA_EVENT, event);
        super.postEventDelayed(event, delay);
    }
}
