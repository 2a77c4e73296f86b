/*
 * Tests sign-in through LoginActivity against the local service. A known user is welcomed and
 * stored, later gets a PDF link carrying its name, and is then asked before signing in again. A
 * wrong password or an empty user name is refused: the screen stays open and no user is stored.
 */
package com.example.finanzasaldia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.example.finanzasaldia.ui.login.LoginActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dao.Configuracion;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void aKnownUserSignsInIsWelcomedAndIsAskedBeforeSigningInAgain() throws Exception {
        startService();
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        select(drawer, R.id.autenticate);
        // The drawer item's intent opens the login screen. The screen finishes once the service
        // answers, and waitFor lets that answer arrive by idling the looper.
        LoginActivity login = signIn(started().get(0), "lector", "clave123");
        waitFor(login::isFinishing);
        assertEquals(main.getString(R.string.welcome) + " lector", ShadowToast.getTextOfLatestToast());
        Configuracion configuration = new Configuracion(main).getConfiguration();
        assertEquals("lector", configuration.getUsuario());
        assertEquals(1, configuration.getUsuarioValidoCampo());
        // Now registered, the user's see more leads straight to a PDF link with the user name in
        // it.
        tapDocument("inflación");
        waitFor(() -> started().stream().anyMatch(intent -> String.valueOf(intent.getData()).contains("mostrar-pdf?usuario=lector")));

        select(drawer, R.id.autenticate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.user_registred_title), shadowOf(dialog).getTitle());
        // After "no", idling runs any posted work, and nothing starts; a second selection answered
        // "yes" opens the login screen again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started().isEmpty());
        select(drawer, R.id.autenticate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
        startService();
        MainActivity main = startMain();
        Intent intent = new Intent(main, LoginActivity.class);
        for (String[] credentials : new String[][]{{"lector", "otra"}, {"", "clave123"}}) {
            // Cleared each round, so the first attempt's toast cannot end the second wait.
            ShadowToast.reset();
            LoginActivity login = signIn(intent, credentials[0], credentials[1]);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(main.getString(R.string.validation_user_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
        // Neither attempt left a registered user.
        assertFalse(new Configuracion(main).validateUserRegistred());
    }
}
