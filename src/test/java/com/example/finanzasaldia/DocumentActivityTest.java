/*
 * Drives DocumentActivity as MainActivity opens it from its category buttons, over the default
 * documents of a first start. It covers a category's list, the pop-up a tap shows, a document
 * deleted under an open list, the back-to-top button and the drawer, and a search and this month
 * kept to one category. Each test starts MainActivity first so the database exists, then starts
 * DocumentActivity itself with the intent the tap recorded.
 */
package com.example.finanzasaldia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import dao.Categoria;
import dao.Documento;

public class DocumentActivityTest extends AppTestBase {

    /**
     * Button indexes follow MainActivity's order: Economía, Impuestos, Banca. The host only
     * records the intent a tap starts, so the first one is taken from started(), checked as a
     * "list" start and launched here.
     */
    private DocumentActivity openCategory(MainActivity main, int index) {
        ((LinearLayout) main.findViewById(R.id.categories_container)).getChildAt(index).performClick();
        Intent intent = started().get(0);
        assertEquals("list", intent.getStringExtra("type"));
        return start(DocumentActivity.class, intent);
    }

    @Test
    public void aCategoryListsItsDocumentsAndATapShowsThePopUp() {
        DocumentActivity impuestos = openCategory(startMain(), 1);
        assertEquals("Impuestos", impuestos.getTitle());
        LinearLayout documents = impuestos.findViewById(R.id.documents_container);
        // Each button reads the name, a line break and the date in brackets; Impuestos holds two
        // default documents.
        assertEquals(List.of("Calendario de declaraciones de renta\n [2026-08-12]",
                "Nuevas tarifas del impuesto al valor agregado\n [2026-07-30]"), texts(documents));

        // Tapping the second document fills the pop-up from it, makes it opaque and shows see
        // more; the exit button reverses both.
        documents.getChildAt(1).performClick();
        View popup = impuestos.findViewById(R.id.mykonten);
        View seeMore = impuestos.findViewById(R.id.see_more_documents_documents);
        assertEquals(1f, popup.getAlpha(), 0);
        assertEquals("Nuevas tarifas del impuesto al valor agregado", ((TextView) impuestos.findViewById(R.id.document_modal_title)).getText().toString());
        assertEquals("[2026-07-30]", ((TextView) impuestos.findViewById(R.id.document_modal_date)).getText().toString());
        assertEquals(View.VISIBLE, seeMore.getVisibility());

        impuestos.findViewById(R.id.documents_modal_exit).performClick();
        assertEquals(0f, popup.getAlpha(), 0);
        assertEquals(View.INVISIBLE, seeMore.getVisibility());
    }

    @Test
    public void aDocumentRemovedSinceItsListShowedOpensABlankPopUp() {
        MainActivity main = startMain();
        DocumentActivity banca = openCategory(main, 2);
        Documento documents = new Documento(main);
        // As an update from another screen does while this list stays on the back stack.
        documents.deleteDocument(documents.getIdDocumentForNameDate("Tasas de interés de referencia", "2026-10-15"));
        ((LinearLayout) banca.findViewById(R.id.documents_container)).getChildAt(0).performClick();
        // The button still exists but its document does not, so the pop-up's title comes out
        // blank.
        assertEquals("", ((TextView) banca.findViewById(R.id.document_modal_title)).getText().toString());
    }

    @Test
    public void backToTopShowsWhileScrolledAndBackClosesTheDrawerFirst() {
        MainActivity main = startMain();
        // Twelve extra documents make the Economía list long enough to scroll. Days cycle with i %
        // 9 + 1, so i = 0..8 give days 01 to 09, and i = 9, 10 and 11 give 01, 02 and 03 again.
        int economia = new Categoria(main).insertCategorie("Economía");
        for (int i = 0; i < 12; i++) {
            new Documento(main).insertDocument("Nota " + i, "Resumen", economia, "2026-01-0" + (i % 9 + 1),
                    "2026-01-01 01:00:00", "Economía", "nota.pdf");
        }
        DocumentActivity list = openCategory(main, 0);
        ScrollView scroll = list.findViewById(R.id.documents_scroll);
        View backToTop = list.findViewById(R.id.back_to_top_documents);
        // The frame after a scroll tells the scroll listeners, as a device draws it.
        scroll.scrollTo(0, 300);
        // dispatchOnScrollChanged is not public, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        // The tap returns the scroll to the top; the button hides only after the next dispatch
        // reaches the listeners.
        backToTop.performClick();
        assertEquals(0, scroll.getScrollY());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(View.INVISIBLE, backToTop.getVisibility());

        DrawerLayout drawer = list.findViewById(R.id.drawer_layout_document);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        list.onBackPressed();
        // Thirty frames of 20 ms give the close 600 ms of looper time, and computeScroll moves the
        // drawer on each frame.
        for (int frame = 0; frame < 30; frame++) { // the drawer slides shut over the next frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the second, with the drawer shut, finishes the
        // screen.
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchAndThisMonthStayWithinTheCategory() {
        MainActivity main = startMain();
        // Today's date puts the new Economía document in the current month, which the last list
        // expects to hold only it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        new Documento(main).insertDocument("Boletín del mes", "Resumen de tasas", new Categoria(main).insertCategorie("Economía"),
                today, today + " 01:00:00", "Economía", "boletin.pdf");
        DocumentActivity impuestos = openCategory(main, 1);
        LinearLayout documents = impuestos.findViewById(R.id.documents_container);
        search(impuestos.findViewById(R.id.toolbar_document), R.id.search_menu_document, "tarifas");
        assertEquals(List.of("Nuevas tarifas del impuesto al valor agregado\n [2026-07-30]"), texts(documents));
        // 'tasas' matches the new document's summary, but that document is in Economía, so an
        // empty Impuestos list shows that search keeps to the open category.
        search(impuestos.findViewById(R.id.toolbar_document), R.id.search_menu_document, "tasas");
        assertEquals(0, documents.getChildCount());

        // Impuestos has nothing this month, so only a toast shows and no list starts.
        select(impuestos.findViewById(R.id.nav_view_document), R.id.this_month);
        assertEquals(main.getString(R.string.no_documents_this_month), ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());

        DocumentActivity economia = openCategory(main, 0);
        select(economia.findViewById(R.id.nav_view_document), R.id.this_month);
        // A category's month list adds the category name after the title.
        DocumentActivity month = start(DocumentActivity.class, started().get(0));
        assertEquals(main.getString(R.string.this_month) + " (Economía)", month.getTitle());
        assertEquals(List.of("Boletín del mes\n [" + today + "]"), texts(month.findViewById(R.id.documents_container)));
    }
}
