/*
 * Plays raw sound resources through one reused MediaPlayer inside a started service, optionally
 * looping, vibrating or stopping after a timeout. The static helpers pack each request into Intent
 * extras and start the service. onStartCommand reads them on the main thread and either starts a
 * sound or stops the current one. A new sound first cancels any pending timed stop and running
 * vibration, then prepares asynchronously, and playback starts in onPrepared.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

/**
 * Toca sons de recursos raw usando STREAM_TYPE_DEFAULT como stream de áudio.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SoundService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Extra keys shared by the static helpers and onStartCommand.
     */
    private static final String EXTRA_SOUND_RES_ID = "EXTRA_SOUND_RES_ID", EXTRA_IS_LOOPING = "EXTRA_IS_LOOPING", EXTRA_STOP_PLAYING = "EXTRA_STOP_PLAYING", EXTRA_VIBRATE = "EXTRA_VIBRATE", EXTRA_TIMEOUT_MILIS = "EXTRA_TIMEOUT_MILIS";
    public static final int STREAM_TYPE_DEFAULT = AudioManager.STREAM_NOTIFICATION;

    /**
     * Created on first play and reused after stop/reset; released only in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only while a looping vibration runs, so every cancel path can tell whether one is
     * active.
     */
    private Vibrator vibrator;
    /**
     * Created on the first command; schedules stopRunnable for timed loops.
     */
    private Handler handler;

    public static void play(int soundResId, Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundResId);
        intent.putExtra(EXTRA_IS_LOOPING, false);
        context.startService(intent);
    }

    public static void playLooping(int soundResId, boolean vibrate, Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundResId);
        intent.putExtra(EXTRA_IS_LOOPING, true);
        intent.putExtra(EXTRA_VIBRATE, vibrate);
        context.startService(intent);
    }

    /**
     * The loop is stopped after duration milliseconds by stopRunnable; this form never vibrates.
     */
    public static void playLooping(int soundResId, long duration, Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundResId);
        intent.putExtra(EXTRA_IS_LOOPING, true);
        intent.putExtra(EXTRA_TIMEOUT_MILIS, duration);
        context.startService(intent);
    }

    /**
     * Only silences playback and vibration; the service itself keeps running.
     */
    public static void stopPlaying(Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_STOP_PLAYING, true);
        context.startService(intent);
    }

    public SoundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handler == null) {
            handler = new Handler();
        }
        // The sound extra is checked first, so an intent carrying both keys plays rather than
        // stops; an id of -1 is ignored.
        if (intent.hasExtra(EXTRA_SOUND_RES_ID)) {
            int soundResId = intent.getIntExtra(EXTRA_SOUND_RES_ID, -1);
            if (soundResId != -1) {
                // Drops an earlier timeout so it cannot cut the new sound short, e.g. a 5000 ms
                // loop replaced after 3 s would otherwise stop the new sound 2 s later.
                handler.removeCallbacks(stopRunnable);
                play(soundResId, intent.getBooleanExtra(EXTRA_IS_LOOPING, false), intent.getBooleanExtra(EXTRA_VIBRATE, false));
                if (intent.hasExtra(EXTRA_TIMEOUT_MILIS)) {
                    long timeoutMilis = intent.getLongExtra(EXTRA_TIMEOUT_MILIS, 0);
                    handler.postDelayed(stopRunnable, timeoutMilis);
                }
            }
        } else if (intent.hasExtra(EXTRA_STOP_PLAYING)) {
            stop();
        }
        // If the process is killed, the system does not restart the service or redeliver requests.
        return Service.START_NOT_STICKY;
    }

    private void play(int soundResId, boolean isLooping, boolean vibrate) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(STREAM_TYPE_DEFAULT);
            } else {
                // Returns the existing player to idle so setDataSource can be called again.
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }

            // A bad resource id throws, which the catch below logs, and no sound plays.
            AssetFileDescriptor afd = getResources().openRawResourceFd(soundResId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            mediaPlayer.setLooping(isLooping);

            if (isLooping && vibrate) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Off 200 ms, on 600 ms, off 200 ms; repeat index 0 loops the pattern until
                // cancel().
                long[] pattern = {200, 600, 200};
                vibrator.vibrate(pattern, 0);
            }

            mediaPlayer.setOnPreparedListener(this);
            // Preparation runs asynchronously; onPrepared starts playback once it finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception ex) {
            Log.e("app", "erro inesperado", ex);
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Uses the field, which is the only player this listener is registered on.
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A looping player never completes, so this only handles one-shot sounds.
        if (!mediaPlayer.isLooping()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Posted for timed loops; removed when a new sound starts or the service is destroyed.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
}
