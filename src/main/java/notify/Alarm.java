/*
 * Runs a repeating background check. setAlarm registers an RTC_WAKEUP alarm that fires this
 * receiver every four minutes, starting now. Each onReceive holds a partial wake lock while it
 * calls the two ServiceThings count-update methods, if isOnlineNet reports a connection. Otherwise
 * it raises a try counter in Configuracion and logs it. cancelAlarm rebuilds an equal
 * PendingIntent so that AlarmManager can find and remove the one set earlier.
 */
package notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import dao.Configuracion;

import internet.ServiceThings;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //Acquire the lock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // Keeps the CPU running until release below, so the work is not cut short if the device
        // sleeps.
        wl.acquire();

        ServiceThings serviceThings = new ServiceThings(context);

        if(serviceThings.isOnlineNet()){

            serviceThings.documentsServiceCountToUpdate();
            serviceThings.documentsRssServiceCountToUpdate();

        }else{

            Configuracion configuration = new Configuracion(context);
            // Adds 1 to the stored try count; the returned int is what the log line reports.
            int tryCount = configuration.updateConfigTryCountMore(1);

            Log.d("ERROR", "No se ha podido verificar si hay documentos nuevos, esta es la " +
                    tryCount+" vez");
        }
        //Release the lock
        wl.release();
    }

    public void setAlarm(Context context)
    {
        AlarmManager am =( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        // Request code 0 and this target class must match in cancelAlarm, or cancel finds nothing
        // to remove.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // Interval is 4 × 60 × 1000 = 240000 ms; the first trigger is the current time, so it
        // fires at once.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (4 * 60 * 1000), pi);//4 minutes
    }

    public void cancelAlarm(Context context)
    {
        Intent i = new Intent(context, Alarm.class);
        // Built exactly as in setAlarm because PendingIntents match on request code and intent,
        // not on identity.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
