/*
 * Covers the document update started from the drawer and from a notification's tap, and the
 * offline dialog. It checks see more for unregistered and registered users, with PDF opening and
 * logout, and a refused authentication. It also checks the alarm's notifications, its count of
 * failed tries, and error statuses on the document lists and on sign-in. Most tests copy the
 * service data with startService before starting MainActivity, then read results back from the
 * database, the configuration and the intents started.
 */
package com.example.finanzasaldia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.example.finanzasaldia.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dao.Categoria;
import dao.Configuracion;
import dao.DatabaseManager;
import dao.Documento;
import notify.Alarm;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/** The jobs that talk to the service, against the stand-in. */
public class ServiceJobsTest extends AppTestBase {

    /** Waits for the update to end: the deleted documents restart MainActivity, the new ones list. */
    private static Intent awaitUpdate() throws InterruptedException {
        // Accumulates across passes because started() drains the queue each time.
        List<Intent> intents = new ArrayList<>();
        waitFor(() -> {
            intents.addAll(started());
            // Done when both have come: the list intent, and an intent without extras, which is
            // the plain restart after deletions. Either may arrive first.
            return withType(intents, "update_show") != null && intents.stream().anyMatch(i -> i.getExtras() == null);
        });
        return withType(intents, "update_show");
    }

    @Test
    public void updateRemovesTheDeletedAndStoresAndListsTheNewDocuments() throws Exception {
        startService();
        MainActivity main = startMain();
        // The update starts from the drawer item and finishes asynchronously.
        select(main.findViewById(R.id.nav_view), R.id.update_documents);
        Intent show = awaitUpdate();

        Documento documents = new Documento(main);
        // The service's deleted list removed this document, and the Banca category is gone too.
        assertEquals(-1, documents.getIdDocumentForNameDate("Tasas de interés de referencia", "2026-10-15"));
        assertEquals(-1, new Categoria(main).getIdCategorieForName("Banca"));
        // Thirteen tags after the first start become fourteen after the update's additions and
        // removal.
        assertEquals(14, OpenHelperManager.getHelper(main, DatabaseManager.class).getEtiquetaDocumentoDao().countOf());
        // A new document can bring a new category, as Pensiones does, or join an existing one, as
        // with Impuestos.
        Documento pensiones = documents.searchDocuments("pensiones").get(0);
        assertEquals("Pensiones", new Categoria(main).getCategorie(pensiones.getCategoria()).getNombreCategoria());
        Documento fiscal = documents.searchDocuments("fiscal").get(0);
        assertEquals("Impuestos", new Categoria(main).getCategorie(fiscal.getCategoria()).getNombreCategoria());
        Configuracion configuration = new Configuracion(main).getConfiguration();
        // The newest downloaded timestamp becomes the last-document date. The first start's value
        // moves to the last downloaded field.
        assertEquals("2026-11-10 08:30:00", configuration.getFechaUltimoDocumentoConfiguracion());
        assertEquals("2026-10-15 04:20:00", configuration.getUltimosDescargados());

        List<String> downloaded = List.of("Reforma al régimen de pensiones\n [2026-11-02]",
                "Balance fiscal del tercer trimestre\n [2026-11-10]");
        // The update_show intent lists just the downloaded documents in this order, and the
        // drawer's view downloaded later gives the same list.
        MainActivity listed = start(MainActivity.class, show);
        assertEquals(downloaded, texts(listed.findViewById(R.id.categories_documents_search)));

        select(listed.findViewById(R.id.nav_view), R.id.view_downloaded);
        MainActivity viewed = start(MainActivity.class, started().get(0));
        assertEquals(downloaded, texts(viewed.findViewById(R.id.categories_documents_search)));
    }

    @Test
    public void theNotificationsIntentUpdatesAndOfflineTheNoConnectionDialogShows() throws Exception {
        startService();
        startMain();
        // A tap on the update notification arrives as this intent; starting MainActivity with it
        // runs the update.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "update_action");
        start(MainActivity.class, tap);
        awaitUpdate();
        assertEquals("2026-11-10 08:30:00", new Configuracion(RuntimeEnvironment.getApplication()).getConfiguration().getFechaUltimoDocumentoConfiguracion());

        // With no active network, the same start shows the no-connection dialog and starts
        // nothing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = start(MainActivity.class, tap);
        assertEquals(offline.getString(R.string.no_conection_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(started().isEmpty());
    }

    @Test
    public void seeMoreOffersAnUnregisteredUserTheLoginOrTheRegistration() {
        // No service and no registered user, so see more asks whether to sign in or register.
        MainActivity main = tapDocument("inflación");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.register_user), shadowOf(dialog).getTitle());
        // The positive button opens the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started().get(0).getComponent().getClassName());
        // See more again; this time the negative button opens the registration page.
        main.findViewById(R.id.see_more_documents_categories).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new Configuracion().urlRegisterFadWeb(), started().get(0).getDataString());
        // Either answer leaves see more hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.see_more_documents_categories).getVisibility());
    }

    @Test
    public void seeMoreAsksEvenWhenTheStartHadExtrasButNoType() {
        // The extras hold only a query and no type; the start still ends at the same question.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("query", "inflación");
        MainActivity main = tapDocument(intent, "inflación");
        assertEquals(main.getString(R.string.register_user), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** See more on a document, by a user registered with this password. */
    private MainActivity seeMoreAs(String user, String password) throws Exception {
        startService();
        startMain();
        // Registers these credentials in the app before the tap, so they are checked when see more
        // is pressed.
        new Configuracion(RuntimeEnvironment.getApplication()).registerUser(user, password);
        return tapDocument("inflación");
    }

    @Test
    public void seeMoreAuthenticatesOpensThePdfAndLogsOut() throws Exception {
        MainActivity main = seeMoreAs("lector", "clave123");
        // See more hides at once, before the service answers.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.see_more_documents_categories).getVisibility());
        List<Intent> intents = new ArrayList<>();
        // Waits until anything has started; the first intent is the PDF view.
        waitFor(() -> intents.addAll(started()));
        // The link carries the user and the file of the document found by "inflación".
        String pdf = "http://127.0.0.1:" + service.port() + "/fadrss/web/rest/mostrar-pdf?usuario=lector&pdf=informe-inflacion-octubre.pdf";
        assertEquals(Intent.ACTION_VIEW, intents.get(0).getAction());
        assertEquals(pdf, intents.get(0).getDataString());
        // Fetching the link confirms the service sends a PDF, whose body begins with %PDF.
        try (InputStream body = new URL(pdf).openStream()) {
            assertEquals("%PDF", new String(body.readNBytes(4)));
        }
        // After the PDF opens, the user ends up signed out of the service.
        waitFor(() -> !service.signedIn("lector"));
    }

    @Test
    public void aRefusedAuthenticationShowsTheServicesText() throws Exception {
        seeMoreAs("lector", "otra");
        // The toast shows the service's refusal text as sent, and nothing is opened.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Estas credenciales no coinciden con nuestros registros o su usuario no está activo aún",
                ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());
    }

    @Test
    public void theAlarmNotifiesNewDocumentsAndItsTapRunsTheUpdate() throws Exception {
        startService();
        startMain();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One alarm against the running service yields a notification whose tap is an
        // update_action intent for MainActivity.
        new Alarm().onReceive(app, new Intent());
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("update_action", tap.getStringExtra("type"));
        // Starting with that intent runs the full update.
        start(MainActivity.class, tap);
        awaitUpdate();
    }

    @Test
    public void theAlarmCountsTheTriesThatFail() throws Exception {
        startService();
        // The service stops before MainActivity starts, so the alarm's request fails. The try
        // counter in the configuration reaches 1 only once the failure is handled, hence the wait.
        service.stop();
        startMain();
        Context app = RuntimeEnvironment.getApplication();
        new Alarm().onReceive(app, new Intent());
        waitFor(() -> new Configuracion(app).getConfiguration().getCantidadIntentosActualizar() == 1);
        // Offline, a second alarm has counted its try by the time onReceive returns, as the
        // immediate check shows, and it posts no notification.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new Alarm().onReceive(app, new Intent());
        assertEquals(2, new Configuracion(app).getConfiguration().getCantidadIntentosActualizar());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void anErrorStatusFromTheServiceIsAFailure() throws Exception {
        startService();
        // The stand-in's address with a path before its routes: every request gets a 404.
        System.setProperty("fad.service", "127.0.0.1:" + service.port() + "/otro");
        MainActivity main = startMain();
        Context app = RuntimeEnvironment.getApplication();
        new Alarm().onReceive(app, new Intent());
        // The alarm counts the 404 as a failed try.
        waitFor(() -> new Configuracion(app).getConfiguration().getCantidadIntentosActualizar() == 1);

        select(main.findViewById(R.id.nav_view), R.id.update_documents);
        // The drawer update shows one toast per failed list, documents and deleted documents, and
        // leaves no dialog showing.
        waitFor(() -> ShadowToast.showedToast("Falló el servicio del listado de documentos")
                && ShadowToast.showedToast("Falló el servicio del listado de documentos borrados"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Sign-in meets the same 404: it shows its own toast, leaves no dialog showing and stores
        // no user.
        signIn(new Intent(app, LoginActivity.class), "lector", "clave123");
        waitFor(() -> ShadowToast.showedToast("Falló el servicio de autenticar el usuario"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new Configuracion(app).validateUserRegistred());
    }
}
