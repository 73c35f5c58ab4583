package com.gartadex.app.djmix.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartadex.app.djmix.lite.obj.Song;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: boots the app on Robolectric with the song server stand-in, shows the Home
 * list, prints the header and the rows on screen and saves a screenshot to target/screen.png. Not a
 * test: main runs it through JUnit only because Robolectric boots through a JUnit runner.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        startApp();
        ListView list = waitForRows();
        System.out.println("Header: " + ((TextView) activity.findViewById(R.id.tvTitle)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            Song song = (Song) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (song != null) {
                System.out.println(song.title + " - " + song.author + "  listens " + song.playTime
                        + ", downloads " + song.downloadTime);
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
