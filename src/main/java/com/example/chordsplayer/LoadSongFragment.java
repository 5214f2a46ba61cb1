/*
 * Lists the songs saved as files in the app's internal files folder and lets the user open, delete
 * or copy them. Each row's file is read and parsed from JSON into a Song lazily, the first time
 * the adapter's getItem is asked for it, and the result is cached per filename. Tapping a readable
 * song installs it as the activity's current song, resets the playback position, broadcasts
 * refresh requests and switches to the sequencer screen. The row menu deletes the file or copies
 * it to a "chordsplayer" folder on external storage, asking before it overwrites an existing copy.
 * onCreate must run before onCreateView, since the view code reads mActivity.
 */
package com.example.chordsplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import net.raltenix.chordsplayer.R;

public class LoadSongFragment extends Fragment {

    public final static String TAG = "loadsong_fragment";

    MainActivity mActivity;
    ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (MainActivity) getActivity();
    }

    /**
     * Set to true when a copy starts at once and to false when an overwrite dialog is shown
     * instead.
     */
    boolean confirmSaveExternalStoragereplaceFile;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.load_song_fragment, container, false);

        // Needs rootView, so it must stay after the inflate.
        refreshUI();

        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.my_files);
            // The subtitle is given the title just set, so both show the same text.
            actionBar.setSubtitle(actionBar.getTitle());
        }


        return rootView;
    }

    /**
     * Builds a new adapter on every call, so the song cache is dropped and each file is parsed
     * again as its row is shown.
     */
    protected void refreshUI() {
        ListView listView = rootView.findViewById(R.id.list);
        SongAdapter adapter = new SongAdapter(getActivity(), R.layout.activity_load_song_item);

        File[] list = mActivity.getFilesDir().listFiles();
        for (File file : list) {
            // Directories and the file named "gaClientId" are left out of the list.
            if (file.isFile() && !file.getName().equals("gaClientId")) {
                adapter.add(file.getName());
            }
        }
        // ArrayAdapter.remove drops the first matching entry and does nothing if the name is
        // absent.
        adapter.remove("user_songs");
        adapter.remove("working_song");
        adapter.remove("working_song.xml");
        listView.setAdapter(adapter);
    }

    private class SongAdapter extends ArrayAdapter<String> {
        /**
         * Filename to parsed Song. A file that fails stores null, which get() cannot tell from a
         * missing key, so such a file is read again on each getItem call.
         */
        Map<String, Song> songs = new HashMap<String, Song>();
        LayoutInflater inflater;
        Context context;

        public SongAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Still returns the filename, but as a side effect makes sure songs holds a parse attempt
         * for it.
         */
        public String getItem(int position) {
            String filename = super.getItem(position);
            Song song = songs.get(filename);
            if (song == null) {
                FileInputStream instream;
                try {
                    instream = context.openFileInput(filename);
                    char[] inputBuffer = new char[128];
                    Reader reader = new InputStreamReader(instream, "UTF-8");
                    int charRead;
                    StringBuilder sb = new StringBuilder();
                    // Reads 128 characters at a time until read returns -1, then hands the whole
                    // text to Gson.
                    while ((charRead = reader.read(inputBuffer, 0, inputBuffer.length)) >= 0) {
                        sb.append(inputBuffer, 0, charRead);
                    }
                    Gson gson = new Gson();
                    try {
                        // A parse error is only printed, leaving song null so the row is shown as
                        // unreadable.
                        song = gson.fromJson(sb.toString(),Song.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    instream.close();
                } catch (FileNotFoundException e) {
                    // no song saved
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                songs.put(filename, song);

            }
            return filename;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row view is reused, so every field set below must be set in both
            // branches.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_load_song_item, parent, false);
            }
            // Must come before songs.get, because getItem is what fills the cache for this
            // filename.
            final String filename = getItem(position);
            final Song song = songs.get(filename);
            Button  button = convertView.findViewById(R.id.name);


            // Marks the row of the song currently open; the else branch clears the mark left by a
            // recycled row.
            if (filename.equals(mActivity.oSong.FilePath))
            {
                button.setPressed(true);
            }
            else
            {
                button.setPressed(false);
            }

            if (song != null) {

                button.setText(song.getDisplayArtistName()+" - "+song.getDisplayTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Installs the song and rewinds playback to the first sequence: sequence
                        // counter 0, its id taken from the sequencer, then measure, step and dot
                        // 0.
                        song.checkObjectVersionNumber();
                        mActivity.oSong = song;

                        mActivity.CurrentSequenceCpt = 0;
                        mActivity.mPlayerSequenceId = mActivity.oSong.getSequencer().getSequenceId(mActivity.CurrentSequenceCpt);
                        mActivity.CurrentMeasureId = 0;
                        mActivity.mPlayerMeasureStepCpt = 0;
                        mActivity.CurrentDotId =0;

                        mActivity.actionBar.setSubtitle(song.getDisplayTitle());
                        String message = String.format(getString(R.string.message_song_loaded), song.getDisplayTitle());
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // Rebuilds the list so the pressed mark moves to the newly loaded row.
                        refreshUI();
                        mActivity.sendAllChannelsSettings();

                        // Tells local receivers of these two actions to redraw from the new song.
                        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mActivity);
                        Intent intent = new Intent("REFRESH_SEQUENCER_FRAGMENT");
                        bManager.sendBroadcast(intent);
                        intent = new Intent("REFRESH_INFOS_FRAGMENT");
                        bManager.sendBroadcast(intent);


                        FragmentUtils.showSequencerFragment(mActivity);
                    }

                });
            } else {
                // The prefix marks a file that could not be read or parsed. A recycled row's
                // listener would load its earlier song, so it is dropped.
                button.setText("!!! " + filename);
                button.setOnClickListener(null);
            }

            ImageButton menu = convertView.findViewById(R.id.song_menu_button);
            // A new listener is set on each bind so the menu acts on this row's filename and song,
            // not a recycled row's.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(mActivity, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.load_song_song_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    // Even with the leading separator, the path resolves to a
                                    // child of the files folder.
                                    File file = new File(context.getFilesDir(), File.separator + filename);
                                    boolean fileDeleted = file.delete();
                                    Toast messageBox = fileDeleted
                                            ? Toast.makeText(context, R.string.message_song_deleted, Toast.LENGTH_SHORT)
                                            : Toast.makeText(context, R.string.message_song_not_deleted, Toast.LENGTH_SHORT);
                                    messageBox.show();
                                    // The row leaves the cache and the list whether or not the
                                    // delete succeeded.
                                    songs.remove(filename);
                                    remove(filename);
                                    notifyDataSetChanged();
                                    return true;
                                case R.id.copy_to_sd_card:
                                    String path = Environment.getExternalStorageDirectory().toString();
                                    File folder = new File(path + "/chordsplayer");
                                    folder.mkdirs();
                                    String fileNameOut;
                                    if (song != null) {
                                        // Uses the raw artist and title, not the display versions;
                                        // an unreadable file keeps its internal name.
                                        fileNameOut = song.getArtistName()+" - "+song.getTitle()+ ".chp";
                                    }
                                    else
                                        fileNameOut=filename;

                                    File fileOut = new File(folder, File.separator + fileNameOut);

                                    confirmSaveExternalStoragereplaceFile=true;
                                    // An existing target waits for the dialog: Yes copies over it
                                    // and No leaves it untouched.
                                    if(fileOut.exists())
                                    {
                                        confirmSaveExternalStoragereplaceFile=false;
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("Are you sure you want to replace file?\n'"+fileNameOut+"'")
                                                .setCancelable(true)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        saveSongToExternalStorage(filename, fileNameOut);
                                                    }
                                                })
                                                .setNegativeButton("No", null)
                                                .show();
                                    }
                                    else
                                        saveSongToExternalStorage(filename, fileNameOut);
                                    return true;
                            }
                            // Items without a case are also reported as handled.
                            return true;
                        }

                    });
                    popup.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Copies the internal file byte for byte to the external "chordsplayer" folder, creating the
     * folder if needed. FileOutputStream truncates any existing target, so an old copy is
     * replaced. A missing source or any write error raises IOException, which is caught and
     * reported with a failure toast.
     */
    public void saveSongToExternalStorage(String fileNameIn,String fileNameOut)
    {
        File fileIn = new File(mActivity.getFilesDir(), File.separator + fileNameIn);
        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + "/chordsplayer");
        folder.mkdirs();
        File fileOut = new File(folder, File.separator + fileNameOut);
        try {
            FileChannel inChannel = new FileInputStream(fileIn).getChannel();
            FileChannel outChannel = null;
            try
            {
                outChannel = new FileOutputStream(fileOut).getChannel();
                // Copies the whole file in one transferTo call, from position 0 to its size.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally
            {
                // Both channels are closed even when the transfer throws.
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
            Toast messageBox = Toast.makeText(getActivity(), "File saved in\n '"+fileOut.getPath()+"'", Toast.LENGTH_LONG);
            messageBox.show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "File not saved in\n '"+fileOut.getPath()+"'", Toast.LENGTH_LONG).show();
        }
    }

}
