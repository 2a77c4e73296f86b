/*
 * Builds and posts notifications that open MainActivity with a "type" extra. showNotify builds
 * through constructNotify on channel "987654" and posts with id 123 + kind through
 * NotificationManagerCompat. createNotificationChannel works only on API 26 and up. It creates
 * channel "987654321", named and described by the given text, then posts its own notification with
 * id 987654321 + kind. On older API levels it does nothing. Each kind value gives its own
 * notification ids and PendingIntent request code, so notifications of different kinds do not
 * replace each other.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.finanzasaldia.MainActivity;

public class Notify {

    private Context context;
    // What MainActivity does on the tap, and the request code and id offset that keep this
    // notification and its PendingIntent apart from those of the other kinds.
    private String type;
    private int kind;

    public Notify(Context context) {

        // Defaults give type "update_action" and kind 0, so the ids are 123 and 987654321 and the
        // request code is 0.
        this(context, "update_action", 0);
    }

    /**
     * Two instances with the same kind share notification ids and request codes, so a later post
     * replaces an earlier one.
     */
    protected Notify(Context context, String type, int kind) {

        this.context = context;
        this.type = type;
        this.kind = kind;
    }

    /**
     * The vibration pattern alternates wait and vibrate times in milliseconds, starting with a
     * 1000 ms wait. Auto-cancel removes the notification when it is tapped.
     */
    private NotificationCompat.Builder constructNotify(int img, String text, String description){

        NotificationCompat.Builder builder = new NotificationCompat.Builder
                (context, "987654")//CHANNEL_ID
                .setSmallIcon(img)
                .setContentTitle(text)
                .setContentText(description)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intentNotification())
                .setVibrate(new long[]{1000, 1000, 1000, 1000})
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

        return builder;
    }

    public void createNotificationChannel(int img, String text, String description) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager =

                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The posted id is this plus kind; for example, kind 2 gives 987654323.
            int notificationId = 987654321;
            String notificationChannelId = "987654321";

            // The user-visible name of the channel.
            CharSequence notificationName = text;

            // The user-visible description of the channel.
            String notificationDescription = description;
            int notificationImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId,
                    notificationName, notificationImportance);
            notificationChannel.setDescription(notificationDescription);

            // Configure the notification channel.
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000});
            notificationChannel.enableLights(true);

            // Calling this again with an existing channel id creates nothing new; it can only
            // update the name and description.
            notificationManager.createNotificationChannel(notificationChannel);

            // Built here rather than through constructNotify because it must target the channel
            // just created, not "987654".
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, notificationChannelId);
            notificationBuilder.setSmallIcon(img);
            notificationBuilder.setContentTitle(text);
            notificationBuilder.setContentText(description);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setContentIntent(intentNotification());
            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000});
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setAutoCancel(true);

            // This id range is separate from showNotify's 123 + kind, so both notifications can be
            // shown at the same time.
            notificationManager.notify(notificationId + kind, notificationBuilder.build());
        }
    }

    private PendingIntent intentNotification(){

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", type);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK replaces
        // any existing task of MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Extras do not make PendingIntents distinct. With flags 0, a PendingIntent with the same
        // request code is reused with its old extras, so kind keeps the types apart.
        PendingIntent pi = PendingIntent.getActivity(context, kind, intent, 0);
        return pi;
    }

    public void showNotify(int img, String text, String description){

        NotificationCompat.Builder builder = constructNotify(img, text, description);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // This path does no API-level check and posts to channel "987654" regardless.
        notificationManagerCompat.notify(123 + kind, builder.build());
    }
}
