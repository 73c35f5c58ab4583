package com.gartadex.app.djmix.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.provider.MediaStore.Audio.Media;

import com.gartadex.app.djmix.lite.common.AppUtils;
import com.gartadex.app.djmix.lite.common.WebServiceHelper;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.obj.Song;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules that playback and the lists rest on: Song building, service URLs, reply status and stored rows. */
public class SongRulesTest extends AppTestBase {

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Lists all fields of a song in one string, in a fixed order. */
    private static String fields(Song s) {
        return s.songId + "|" + s.title + "|" + s.author + "|" + s.cateId + "|" + s.createdAt + "|"
                + s.linkPlay + "|" + s.linkDownload + "|" + s.playTime + "|" + s.downloadTime;
    }

    /** Song from JSON: every key read into its field; missing keys give "" and 0. */
    @Test
    public void songFromJson() {
        Song song = new Song(json("{_id:'s01',title:'T',author:'A',cateId:3,"
                + "_created_at:'2019-01-02',link_play:'P',link_download:'D',playTime:7,downloadTime:9}"));
        assertEquals("s01|T|A|3|2019-01-02|P|D|7|9", fields(song));
        assertEquals("|||0||||0|0", fields(new Song(new JsonObject())));
    }

    /** Song from a cursor: tbl_songs columns for other sources, MediaStore columns for source 105. */
    @Test
    public void songFromCursorOfBothSources() {
        MatrixCursor table = new MatrixCursor(new String[]{"_id", "author", "cateId", "createdAt",
                "link_download", "link_play", "title", "downloadTime", "playTime", "updatedAt"});
        table.addRow(new Object[]{"s01", "A", 3, "2019-01-02", "D", "P", "T", 9, 7, "U"});
        table.moveToFirst();
        assertEquals("s01|T|A|3|2019-01-02|P|D|7|9", fields(new Song(table, 1)));

        MatrixCursor media = new MatrixCursor(new String[]{Media.TITLE, Media.ARTIST, Media.DATA,
                Media.DISPLAY_NAME, Media._ID, Media.ALBUM});
        media.addRow(new Object[]{"Tag", "Art", "/sdcard/DJ Music/x.mp3", "x.mp3", "42", "DJ Music"});
        media.moveToFirst();
        assertEquals("42|x.mp3|Art|0|null|/sdcard/DJ Music/x.mp3|null|0|0",
                fields(new Song(media, 105)));
    }

    /** Song through a Parcel: every field comes back in its place. */
    @Test
    public void songThroughParcel() {
        Song song = new Song(json("{_id:'s01',title:'T',author:'A',cateId:3,"
                + "_created_at:'C',link_play:'P',link_download:'D',playTime:7,downloadTime:9}"));
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(fields(song), fields(Song.CREATOR.createFromParcel(parcel)));
        parcel.recycle();
    }

    /** WebServiceHelper fills :cate_id, :limit, :skip and :number, :sort of the app's addresses. */
    @Test
    public void urlPlaceholders() {
        Context context = RuntimeEnvironment.getApplication();
        String recent = context.getString(R.string.ws_get_recent_tracks)
                .replace(":cate_id", "all").replace(":limit", "20").replace(":skip", "40");
        assertEquals(recent, WebServiceHelper.getRecentTracksUrl(context, "all", 20, 40));
        String rank = context.getString(R.string.ws_get_rank_detail)
                .replace(":number", "10").replace(":sort", "-playTime");
        assertEquals(rank, WebServiceHelper.getRankDetailUrl(context, 10, "-playTime"));
    }

    /** isSuccess: only a "status" of "success" counts. */
    @Test
    public void isSuccessOnStatus() {
        assertTrue(AppUtils.isSuccess(json("{status:'success',result:[]}")));
        assertFalse(AppUtils.isSuccess(json("{status:'error'}")));
        assertFalse(AppUtils.isSuccess(json("{result:[]}")));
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

    private static ContentValues row(String id, int cateId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("cateId", cateId);
        return values;
    }
}
