package com.gartadex.app.djmix.lite;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.view.View;
import android.widget.*;

import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.notify.PlayerNotification;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationRulesTest extends AppTestBase {

    /** PlayerNotification: title and counts, and the play/pause icon of each state. */
    @Test
    public void notificationContent() {
        Application app = RuntimeEnvironment.getApplication();
        for (boolean playing : new boolean[]{true, false}) {
            PlayerNotification.show(app, playing, "Mix", 3, 4);
            View view = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123)
                    .contentView.apply(app, new FrameLayout(app));
            assertEquals(playing ? R.drawable.ic_pause_notify : R.drawable.ic_play_small, shadowOf(
                    ((ImageView) view.findViewById(R.id.imgPlayPause)).getDrawable()).getCreatedFromResId());
            assertEquals("Mix 3 4", text(view, R.id.tvTitle) + " " + text(view, R.id.tvListen) + " " + text(view, R.id.tvDownload));
        }
    }

    /** DatabaseManager: insert replaces the row with the same _id; countRows counts only matches. */
    @Test
    public void replaceAndCount() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.insert("tbl_songs", row("a", 1));
        db.insert("tbl_songs", row("a", 2));
        db.insert("tbl_songs", row("b", 2));
        assertEquals(2, db.countRows("tbl_songs", null, null));
        assertEquals(2, db.countRows("tbl_songs", "cateId = ?", new String[]{"2"}));
        assertEquals(0, db.countRows("tbl_songs", "cateId = ?", new String[]{"1"}));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ContentValues row(String id, int cateId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("cateId", cateId);
        return values;
    }
}
