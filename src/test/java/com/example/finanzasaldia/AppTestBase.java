package com.example.finanzasaldia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import com.example.finanzasaldia.ui.login.LoginActivity;
import com.google.android.material.navigation.NavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import dao.DatabaseManager;
import fadrss.FadService;

/**
 * The host's part that a device does for the app: install-time permissions, the service the app
 * talks to (the stand-in from stubs/, on a copy of its data), and a fresh ORMLite helper per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * This stays null until startService runs. Tests that never call it run with no service at
     * all.
     */
    protected FadService service;
    protected Path data;

    @Before
    public void grantInstallTimePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (String permission : info.requestedPermissions) {
            // CALL_PHONE is the one runtime permission: the user grants it when the app asks.
            if (!permission.equals(Manifest.permission.CALL_PHONE)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    @After
    public void leaveNothingBehind() {
        // OpenHelperManager keeps the helper statically. Closing and clearing it here makes the
        // next test open a fresh one.
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseManager.class).close();
        OpenHelperManager.setHelper(null);
        // Only tests that called startService have a service to stop.
        if (service != null) {
            service.stop();
        }
    }

    /** Starts the stand-in on a copy of stubs/data and points the app at it. */
    protected void startService() throws IOException {
        // Each test gets a fresh copy, so nothing one test writes reaches the next test or
        // stubs/data.
        data = Files.createTempDirectory("fad");
        Path source = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists each directory before its contents, so a directory exists before
            // its files are copied. The source itself maps to data, which REPLACE_EXISTING may
            // overwrite while it is still empty.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Port 0 takes any free port. The port actually used is read back with service.port().
        service = FadService.start(0, data);
        // Only host and port go here. A path after them comes before every route, as
        // anErrorStatusFromTheServiceIsAFailure uses.
        System.setProperty("fad.service", "127.0.0.1:" + service.port());
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so the views are laid
        // out when this returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static MainActivity startMain() {
        // With a null intent, Robolectric builds a default one that has no extras.
        return start(MainActivity.class, null);
    }

    /** The texts of the buttons that a screen lists. */
    protected static List<String> texts(LinearLayout buttons) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each child is cast to Button. Any other view would throw ClassCastException.
            texts.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** A search submitted from the toolbar's SearchView. */
    protected static void search(Toolbar toolbar, int item, String query) {
        ((SearchView) toolbar.getMenu().findItem(item).getActionView()).setQuery(query, true);
    }

    /** From the start: a search, a tap on the first document found and a tap on its see more. */
    protected static MainActivity tapDocument(String query) {
        return tapDocument(null, query);
    }

    /** The same from a start with this intent. */
    protected static MainActivity tapDocument(Intent intent, String query) {
        MainActivity main = start(MainActivity.class, intent);
        // The search must find at least one document, or getChildAt(0) is null and the click
        // throws.
        search(main.findViewById(R.id.toolbar), R.id.search_menu, query);
        ((LinearLayout) main.findViewById(R.id.categories_documents_search)).getChildAt(0).performClick();
        main.findViewById(R.id.see_more_documents_categories).performClick();
        return main;
    }

    /** The login screen, started with this intent, with a user and a password typed and sent. */
    protected static LoginActivity signIn(Intent intent, String user, String password) {
        // The caller passes the intent, so it can be the one MainActivity started or a plain one.
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The service's answer arrives later, so callers wait for its result with waitFor.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** A tap on a drawer item. */
    protected static void select(NavigationView drawer, int item) {
        // This runs the item's action as a tap would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    /** Runs the main looper until the condition holds, as the service's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 s of wall time, because the service answers on real threads rather than
        // on the paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the results posted to the main thread, and the sleep gives the
            // background work time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first of the intents whose extra "type" is this one, or null. */
    protected static Intent withType(List<Intent> intents, String type) {
        for (Intent intent : intents) {
            // The type is the receiver of equals, so an intent with no "type" extra never matches.
            // The type passed in must not be null.
            if (type.equals(intent.getStringExtra("type"))) {
                return intent;
            }
        }
        return null;
    }

    /** The activities started since the last call, in the order they were started. */
    protected static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes the latest start first, so inserting at 0 restores start
        // order. The queue is emptied, so the next call sees only later starts.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        return intents;
    }
}
