/*
 * Tests MainActivity without the network service, on the database a first start builds from the
 * default documents. It covers the category buttons and table counts, the stored last-document
 * date and the scheduled alarm, search, this month and the downloaded list. It also checks the
 * drawer's links and the call permission with both a granted and a denied answer.
 */
package com.example.finanzasaldia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import dao.Categoria;
import dao.Configuracion;
import dao.DatabaseManager;
import dao.Documento;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartBuildsTheDatabaseFromTheDefaultDocuments() throws Exception {
        MainActivity main = startMain();
        // Categories appear in this order, which DocumentActivityTest uses for its button indexes.
        assertEquals(List.of("Economía", "Impuestos", "Banca"), texts(main.findViewById(R.id.categories_container)));

        DatabaseManager db = OpenHelperManager.getHelper(main, DatabaseManager.class);
        // One configuration row and five documents carrying thirteen tags between them. There are
        // no gazette or deleted rows before any update.
        assertEquals(1, db.getConfiguracionDao().countOf());
        assertEquals(5, db.getDocumentoDao().countOf());
        assertEquals(13, db.getEtiquetaDocumentoDao().countOf());
        assertEquals(0, db.getDocumentoRssDao().countOf() + db.getDocumentoDeletedDao().countOf());
        Documento iva = new Documento(main).searchDocuments("tarifas").get(0);
        assertEquals("Impuestos", new Categoria(main).getCategorie(iva.getCategoria()).getNombreCategoria());
        // The newest default timestamp; after an update ServiceJobsTest finds this value moved to
        // the last downloaded field.
        assertEquals("2026-10-15 04:20:00", new Configuracion(main).getConfiguration().getFechaUltimoDocumentoConfiguracion());
        // The first start also schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void searchListsTheMatchesOfNameSummaryDateOrTag() {
        MainActivity main = startMain();
        LinearLayout results = main.findViewById(R.id.categories_documents_search);
        search(main.findViewById(R.id.toolbar), R.id.search_menu, "Crédito");
        // While a search shows, the results replace the category buttons.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.categories_container).getVisibility());
        assertEquals(List.of("Tasas de interés de referencia\n [2026-10-15]"), texts(results));

        // A partial date finds the document dated in that month.
        search(main.findViewById(R.id.toolbar), R.id.search_menu, "2026-08");
        assertEquals(List.of("Calendario de declaraciones de renta\n [2026-08-12]"), texts(results));

        search(main.findViewById(R.id.toolbar), R.id.search_menu, "sin coincidencias");
        assertEquals(0, results.getChildCount());
    }

    @Test
    public void thisMonthListsTheMonthsDocumentsOrSaysThereAreNone() {
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // With nothing dated this month, a toast shows and no list starts.
        select(drawer, R.id.this_month);
        assertEquals(main.getString(R.string.no_documents_this_month), ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        new Documento(main).insertDocument("Boletín del mes", "Resumen", new Categoria(main).insertCategorie("Economía"),
                today, today + " 01:00:00", "Economía", "boletin.pdf");
        select(drawer, R.id.this_month);
        Intent intent = started().get(0);
        // -1 under the key as spelled, cateorieId. Unlike DocumentActivityTest's month list, which
        // keeps to one category and adds its name, this title carries no suffix.
        assertEquals(-1, intent.getIntExtra("cateorieId", 0));
        DocumentActivity month = start(DocumentActivity.class, intent);
        assertEquals(main.getString(R.string.this_month), month.getTitle());
        assertEquals(List.of("Boletín del mes\n [" + today + "]"), texts(month.findViewById(R.id.documents_container)));
    }

    @Test
    public void viewDownloadedSaysWhenNothingWasDownloaded() {
        MainActivity main = startMain();
        select(main.findViewById(R.id.nav_view), R.id.view_downloaded);
        assertEquals(main.getString(R.string.no_downloaded_documents), ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());
    }

    @Test
    public void linksOpenAsViewIntentsAndCallAsksForItsPermission() {
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        select(drawer, R.id.fad_web_menu);
        select(drawer, R.id.fad_facebook_menu);
        select(drawer, R.id.fad_email_menu);
        // started() returns the three links in the order they were selected.
        List<Intent> links = started();
        assertEquals(3, links.size());
        assertEquals(Intent.ACTION_VIEW, links.get(0).getAction());
        assertEquals(new Configuracion().getFadWeb(), links.get(0).getDataString());
        assertEquals(new Configuracion().getFadFacebook(), links.get(1).getDataString());
        assertEquals(new Configuracion().getFadEmail(), links.get(2).getDataString());

        select(drawer, R.id.fad_call);
        // The call item first requests CALL_PHONE with code 444, which the host also records as a
        // started permission request.
        assertEquals(444, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().get(0).getAction());
        // The permission is granted before the result is delivered, as the system does, and the
        // result then starts the call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(444, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(new Configuracion().getFadCall(), call.getDataString());
    }

    @Test
    public void aDeniedPermissionLeadsToTheManualSettingsDialog() {
        MainActivity main = startMain();
        select(main.findViewById(R.id.nav_view), R.id.fad_call);
        // Drains the permission request so the next started intent is the settings one.
        started();
        main.onRequestPermissionsResult(444, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_config_manualy), shadowOf(dialog).getTitle());
        // The dialog's first item opens this app's details page in the system settings.
        shadowOf(dialog).clickOnItem(0);
        Intent settings = started().get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }
}
