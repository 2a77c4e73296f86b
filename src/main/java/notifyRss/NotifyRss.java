package notifyRss;

import android.content.Context;

import notify.Notify;

/**
 * Notification of new gazette (Rss) documents: its tap opens MainActivity with the Rss update.
 */
public class NotifyRss extends Notify {

    public NotifyRss(Context context) {

        // GazetteTest expects "update_action_rss" as this tap's type, set apart from the plain
        // "update_action".
        super(context, "update_action_rss", 1);
    }
}
