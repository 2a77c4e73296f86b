/*
 * Tests the gazette (Rss) path against the local service. A row appended to its rss.tsv is picked
 * up when the alarm fires and notified apart from the document update. MainActivity then lists it
 * on an update_show_rss intent and opens it through its link. The file also covers the empty
 * gazette list and the hour format of the gazette date stored at first start.
 */
package com.example.finanzasaldia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import dao.Configuracion;
import notify.Alarm;

public class GazetteTest extends AppTestBase {

    @Test
    public void aNewGazetteItemIsNotifiedDownloadedListedAndOpened() throws Exception {
        startService();
        startMain();
        // One minute ahead of the clock, so the item is dated after the start that just ran.
        String published = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
        // Tab-separated row: name, summary, the yyyy-MM-dd part of the timestamp, the full
        // timestamp and the link. It goes to the temporary copy, so stubs/data is left as it was.
        Files.writeString(data.resolve("rss.tsv"), "Decreto de tarifas\tNuevas tarifas arancelarias.\t"
                + published.substring(0, 10) + "\t" + published + "\thttp://gaceta.example/decreto-tarifas\n", StandardOpenOption.APPEND);

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new Alarm().onReceive(app, new Intent());
        // The new documents are notified too: each notification leads to its own update.
        Map<String, Intent> taps = new HashMap<>();
        // Keys each notification's saved tap intent by its type, so passes that see the same
        // notification again just overwrite it. The wait ends once both kinds are present.
        waitFor(() -> {
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                taps.put(tap.getStringExtra("type"), tap);
            }
            return taps.keySet().equals(Set.of("update_action", "update_action_rss"));
        });
        Intent tap = taps.get("update_action_rss");

        start(MainActivity.class, tap);
        List<Intent> intents = new ArrayList<>();
        // addAll is false on an empty batch, so the type check runs only after new intents arrive,
        // and any batch holding update_show_rss ends the wait. intents accumulates because
        // started() drains the queue.
        waitFor(() -> intents.addAll(started()) && withType(intents, "update_show_rss") != null);
        // The gazette tap does not start the document list.
        assertNull(withType(intents, "update_show"));
        Intent show = withType(intents, "update_show_rss");

        MainActivity gazette = start(MainActivity.class, show);
        LinearLayout items = gazette.findViewById(R.id.categories_documents_search);
        assertEquals(List.of("Decreto de tarifas\n [" + published.substring(0, 10) + "]"), texts(items));
        items.getChildAt(0).performClick();
        assertEquals("Decreto de tarifas", ((TextView) gazette.findViewById(R.id.document_modal_title_categories)).getText().toString());
        gazette.findViewById(R.id.see_more_documents_categories).performClick();
        // See more on a gazette item starts an intent with the item's link as its data.
        assertEquals("http://gaceta.example/decreto-tarifas", started().get(0).getDataString());
    }

    @Test
    public void withNoGazetteItemsTheListSaysThereAreNone() {
        startMain();
        Intent show = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "update_show_rss");
        MainActivity gazette = start(MainActivity.class, show);
        assertEquals("En estos momento no hay documentos provenientes de la gaceta", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(gazette.findViewById(R.id.categories_documents_search)).isEmpty());
    }

    @Test
    public void theFirstStartInTheEveningStoresTheGazettesDateInTwentyFourHourTime() {
        TimeZone zone = TimeZone.getDefault();
        // Hours to add to UTC so the local hour is 20. With UTC hour 3, (20 - 3 + 24) % 24 = 17,
        // which is above 12, so -7 is used and gives UTC-7. With UTC hour 10 the offset is +10.
        // Either way the local time falls between 20:00 and 20:59.
        int offset = (20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "Tarde"));
        try {
            String date = new Configuracion(startMain()).getConfiguration().getFechaUltimoDocumentoRssConfiguracion();
            // Splitting "yyyy-MM-dd HH:mm:ss" on a space or colon leaves the hour at index 1. A
            // value of 20 or more holds only in 24-hour form, and the full date is the failure
            // message.
            assertTrue(date, Integer.parseInt(date.split("[ :]")[1]) >= 20);
        } finally {
            // Restores the default zone so later tests run in the host's zone.
            TimeZone.setDefault(zone);
        }
    }
}
