/*
 * Drives the song-file screens of MainActivity under Robolectric, and checks Song's own save
 * numbering and format upgrade. The helpers open the My files drawer screen, lay out its list, and
 * read or click row views by position. So each lookup sees the list as it stands after earlier
 * saves, copies or deletes. Saved songs are files in the app's files directory, named by number.
 * The working song must survive an activity restart.
 */
package com.example.chordsplayer;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;

import net.raltenix.chordsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongFilesTest {

    /**
     * Each test sets this before using any helper, since the helpers look up views in this
     * activity.
     */
    MainActivity activity;

    /**
     * Opens the My files screen and idles so it is shown. It then makes the ListView create its
     * row views so getChildAt works, and returns each row's name text in list order.
     */
    List<String> myFiles() {
        activity.onDrawerItemSelected(R.id.nav_my_files);
        AppRun.idle();
        ListView list = activity.findViewById(R.id.list);
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(i).getText().toString());
        }
        return rows;
    }

    /**
     * Valid only after myFiles has populated the list; index is a child position, not a file
     * number.
     */
    Button row(int index) {
        ListView list = activity.findViewById(R.id.list);
        return list.getChildAt(index).findViewById(R.id.name);
    }

    /**
     * Finds the row by its shown text through a fresh myFiles call, so it sees the list after any
     * change. A text not in the list gives index -1 and no row.
     */
    View rowMenu(String text) {
        int index = myFiles().indexOf(text);
        ListView list = activity.findViewById(R.id.list);
        return list.getChildAt(index).findViewById(R.id.song_menu_button);
    }

    @Test
    public void saveListLoadCopyDeleteAndKeepTheWorkingSong() throws Exception {
        // Saves two songs: Blue, with artist Ann and program 25, then Red, with an empty artist,
        // through Save as, which gives Red a file of its own.
        ActivityController<MainActivity> controller = AppRun.start();
        activity = controller.get();
        activity.oSong.setArtistName("Ann");
        activity.oSong.setTitle("Blue");
        activity.oSong.setProgramNumber(25);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Song saved as Blue", ShadowToast.getTextOfLatestToast());
        activity.oSong.setArtistName("");
        activity.oSong.setTitle("Red");
        shadowOf(activity).clickMenuItem(R.id.menu_save_as);
        assertEquals("Song saved as Red", ShadowToast.getTextOfLatestToast());
        // A file in the same directory that is not a song is still listed, shown with the "!!! "
        // prefix.
        FileOutputStream notASong = activity.openFileOutput("notes", 0);
        notASong.write("not a song".getBytes());
        notASong.close();

        List<String> rows = myFiles();
        assertEquals(3, rows.size());
        // The rows are sorted because only the contents are checked. An empty artist is shown as
        // "No artist name".
        assertEquals(Arrays.asList("!!! notes", "Ann - Blue", "No artist name - Red"),
                Arrays.asList(rows.stream().sorted().toArray()));

        // Clicking a name loads that song as the working song, with its single sequence, and
        // switches to the sequencer screen.
        row(rows.indexOf("Ann - Blue")).performClick();
        AppRun.idle();
        assertEquals("Blue", activity.oSong.getTitle());
        assertEquals(25, activity.oSong.getProgramNumber());
        assertEquals(1, activity.oSong.getNbSequences());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SequencerFragment.TAG));

        rowMenu("Ann - Blue").performClick();
        AppRun.clickPopupItem(R.id.copy_to_sd_card);
        // Blue was saved first and so has file "0". Its copy on external storage is named artist -
        // title with the .chp extension and must match it byte for byte.
        File copy = new File(Environment.getExternalStorageDirectory(), "chordsplayer/Ann - Blue.chp");
        assertArrayEquals(Files.readAllBytes(new File(activity.getFilesDir(), "0").toPath()),
                Files.readAllBytes(copy.toPath()));

        // A directory with the name Red's copy would take makes that write fail.
        File inTheWay = new File(copy.getParentFile(), " - Red.chp"); // the artist name is empty
        inTheWay.mkdir();
        rowMenu("No artist name - Red").performClick();
        AppRun.clickPopupItem(R.id.copy_to_sd_card);
        // Confirms the dialog the copy raises; the failure is then reported in a toast naming the
        // blocked path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("File not saved in\n '" + inTheWay + "'", ShadowToast.getTextOfLatestToast());

        // Deleting Red removes its file "1" and its row, leaving notes and Ann - Blue.
        rowMenu("No artist name - Red").performClick();
        AppRun.clickPopupItem(R.id.delete);
        assertFalse(new File(activity.getFilesDir(), "1").exists());
        assertEquals(2, myFiles().size());

        // The edit is not saved through the menu, yet the restarted activity brings back the
        // edited working song with Blue's program.
        activity.oSong.setTitle("Edited");
        controller.pause().stop().destroy();
        activity = AppRun.start().get();
        assertEquals("Edited", activity.oSong.getTitle());
        assertEquals(25, activity.oSong.getProgramNumber());
    }

    @Test
    public void aNewFileTakesTheLowestFreeNumberAndSaveKeepsIt() {
        // A directory named "0" holds the lowest number, so the first save of a new song takes
        // "1".
        activity = AppRun.start().get();
        Song song = new Song();
        new File(activity.getFilesDir(), "0").mkdir();
        song.save(activity);
        assertEquals("1", song.FilePath);
        // Saving again reuses the song's number.
        song.save(activity);
        assertEquals("1", song.FilePath);
        // saveAs takes the next free number, "2", since "0" and "1" are taken.
        song.saveAs(activity);
        assertEquals("2", song.FilePath);
        // With the working song pointed at the directory, menu save fails, and the toast gives the
        // title placeholder and the file number.
        activity.oSong.FilePath = "0"; // the folder in the way
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Song not saved as No title (0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderSongsTakeTheirInstrumentAsProgram() {
        // A version 4 song with InstrumentId 2 becomes program 105 through
        // checkObjectVersionNumber.
        Song old = new Gson().fromJson("{\"ObjectVersionNumber\":4,\"InstrumentId\":2}", Song.class);
        old.checkObjectVersionNumber();
        assertEquals(105, old.getProgramNumber());
        // A song written by the current code keeps the program it was given; the upgrade leaves
        // it.
        Song current = new Gson().fromJson(new Gson().toJson(new Song()), Song.class);
        current.setProgramNumber(25);
        current.checkObjectVersionNumber();
        assertEquals(25, current.getProgramNumber());
    }
}
