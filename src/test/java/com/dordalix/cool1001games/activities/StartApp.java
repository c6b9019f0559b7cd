package com.dordalix.cool1001games.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dordalix.cool1001games.models.GameModel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric, its host here, and reports what the splash handed on
 * to. Kept out of the test run by its name; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String[] PAGES = {"splash", "grid", "play", "language"};

    @Test
    public void start() throws Exception {
        AppHost.serveCatalog();
        MainActivity activity = AppHost.launch();
        // A little more time lets Picasso hand over the images shown.
        int[] steps = {0};
        AppHost.runUntil(() -> ++steps[0] > 50);

        System.out.println("Page shown: " + PAGES[AppHost.page(activity)]);
        for (GameModel game : activity.getRecommendedGames()) {
            System.out.println("Recommended: " + game.getType() + " " + game.getName() + " " + game.getGame());
        }
        for (GameModel game : activity.getAllGames()) {
            System.out.println("Game: " + game.getType() + " " + game.getName() + " " + game.getGame());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
