/*
 * Creates the app's two notification channels and builds its notifications: the ongoing one for
 * the foreground service, a login-failure alert and a missing location permission alert.
 * createNotificationChannels must run before posting on Android O and later, where a notification
 * on a channel that does not exist is not shown. Notifications are posted and cancelled through
 * the system NotificationManager by fixed ids, so posting again with an id replaces the earlier
 * notification.
 */
package br.com.raldazo.taxifonedriver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.CompanyConfigurationActivity;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;

public class NotificationService {

    /**
     * The session channel carries the foreground-service notification at low importance, without
     * sound. The several channel carries the alerts at default importance.
     */
    public static final String CHANNEL_ID_SESSION = "br.com.raldazo.taxifonedriver.session";
    private static final String CHANNEL_ID_SEVERAL = "br.com.raldazo.taxifonedriver.several";

    /**
     * Fixed ids let hideNotification and hideLoginNotification cancel what the show methods
     * posted.
     */
    public static final int NOTIFICATION_ID_SESSION = 1;
    public static final int NOTIFICATION_ID_LOGIN = 10;
    public static final int NOTIFICATION_ID_JOB = 11;
    public static final int NOTIFICATION_ID_NO_LOCATION_PERMISSION = 12;

    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Built once per process and reused, so every caller gets the same Notification object, and a
     * change to its content only shows after the process restarts.
     */
    private static Notification foregroundServiceNotification;

    private Context context;

    public NotificationService(Context context) {
        this.context = context;
    }

    public void createNotificationChannels() {
        createSessionNotificationChannel();
        createSeveralNotificationChannel();
    }

    private void createSessionNotificationChannel() {
        // Channels exist only from Android O; on older versions nothing is created, and
        // NotificationCompat ignores the channel id. Both channels use the app name as their
        // visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SESSION, channelName, importance);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createSeveralNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SEVERAL, channelName, importance);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification createForegroundServiceNotification() {
        if (foregroundServiceNotification == null) {
            Intent notificationIntent = HomeActivity.showIntent(context);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
            // refreshes its extras; tapping opens the intent from HomeActivity.showIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            foregroundServiceNotification =
                    new NotificationCompat.Builder(context, CHANNEL_ID_SESSION).setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle("Taxifone Motorista").setContentIntent(pendingIntent).build();
        }

        return foregroundServiceNotification;
    }

    public void hideNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public void showLoginErrorNotification(String notificationText) {
        Intent intent = new Intent(context, CompanyConfigurationActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing CompanyConfigurationActivity forward by
        // finishing the activities above it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent fire once; together with auto-cancel, a tap opens
        // the screen and removes the alert.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // setSound only takes effect below Android O; from O on, the sound comes from the channel.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID_SEVERAL).setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("Falha na Autenticação").setContentText(notificationText).setAutoCancel(true).setSound(soundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under NOTIFICATION_ID_LOGIN replaces any earlier login error, so only the latest
        // text is shown.
        notificationManager.notify(NotificationService.NOTIFICATION_ID_LOGIN, notificationBuilder.build());
    }

    public void hideLoginNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationService.NOTIFICATION_ID_LOGIN);
    }

    /**
     * Shows a title only, with no text. It uses the same one-shot, clear-top, auto-cancel pattern
     * as the login alert, but tapping opens the HomeActivity intent.
     */
    public void showNoLocationPermissionNotification() {
        String notificationTitle = "Sem Permissão de Localização";

        Intent intent = HomeActivity.showIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID_SEVERAL).setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(notificationTitle).setAutoCancel(true).setSound(soundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationService.NOTIFICATION_ID_NO_LOCATION_PERMISSION, notificationBuilder.build());
    }

}
