package com.example.finanzasaldia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start here, where Robolectric is the host: the stand-in service, then MainActivity as
 * the launcher opens it. It prints the main screen's buttons and draws it to target/start.png.
 * Not a test: run it with mvn test -Dtest=AppStart (see the README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        startService();
        System.out.println("Service: http://127.0.0.1:" + service.port() + "/fadrss/web/rest/");
        MainActivity main = startMain();
        LinearLayout categories = main.findViewById(R.id.categories_container);
        // Every child of categories_container is cast to Button. Any other view there would throw
        // ClassCastException.
        for (int i = 0; i < categories.getChildCount(); i++) {
            System.out.println("[" + ((Button) categories.getChildAt(i)).getText() + "]");
        }
        View screen = main.getWindow().getDecorView();
        // The decor view only has its size after setup() has laid it out. A width or height of
        // zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist, as it does
        // when mvn runs from the project root.
        try (OutputStream png = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: target/start.png");
    }
}
