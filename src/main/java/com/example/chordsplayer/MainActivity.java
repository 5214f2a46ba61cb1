/*
 * Runs the app's only activity. It restores the working song from internal storage, hosts the
 * editing screens, saves the song whenever the activity pauses, and drives a step player that
 * turns chord dots and drums into MIDI messages for a bound FluidSynthService. Binding in onCreate
 * leads to onServiceConnected, which copies the bundled sound font to the cache and asks the
 * service to load it; onLoaded then sends the song's program. Playback runs on a main-thread
 * Handler: play posts playStep, and each playStep sends what falls on the current step, finds the
 * next step where anything happens, turns the gap into milliseconds from the song tempo and
 * reposts itself. The player's position fields are read by the shown screen through hightLight.
 */
package com.example.chordsplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;

import net.raltenix.chordsplayer.R;
import net.raltenix.fluidsynth.FluidSynthService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every screen in R.id.fragment_container, keeps the song being edited and plays it through
 * FluidSynthService.
 */
public class MainActivity extends AppCompatActivity
        implements PromoCodeDialogFragment.PromoCodeDialogListener,
        FluidSynthService.OnLoadSoundFontListener {

    /**
     * File name in internal storage that carries the song between runs: onPause writes it and
     * loadWorkingSong reads it back.
     */
    static final String WORKING_SONG = "working_song";
    static final String SOUND_FONT_ASSET = "soundfont.sf2";
    /**
     * MIDI channels are zero-based here, so channel 9 is the General MIDI percussion channel,
     * numbered 10 in most user-facing tools.
     */
    static final int CHORD_CHANNEL = 0;
    static final int DRUM_CHANNEL = 9;
    static final int ROOT_NOTE = 57; // the A below middle C, EnumNote 0
    static final int BASS_DRUM = 36;
    static final int CLOSED_HI_HAT = 42;
    /**
     * One velocity for every note-on, drums and chord notes alike.
     */
    static final int VELOCITY = 100;
    /** Player steps per beat: every dot precision, arpeggio speed and hi-hat precision divides it. */
    static final int STEPS_PER_BEAT = 840;

    /**
     * The single song object that every screen reads and changes; onPause saves it.
     */
    Song oSong;
    ActionBar actionBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;

    int currentChordDotEditSequenceId;
    int currentChordDotEditMeasureId;
    int currentChordDotEditDotId;
    int currentSequenceSelectSequencerId;
    int currentSequenceEdit;

    // Player position: sequencer row, sequence, measure, step within the measure, dot
    int CurrentSequenceCpt = 0;
    /**
     * Id of the sequence being played, not its row; playStep turns it into an index each step,
     * while CurrentSequenceCpt keeps the sequencer row it came from.
     */
    int mPlayerSequenceId;
    int CurrentMeasureId = 0;
    /**
     * Steps elapsed inside the current measure; the measure ends when this reaches its number of
     * dots times the dot length.
     */
    int mPlayerMeasureStepCpt = 0;
    int CurrentDotId = 0;
    /**
     * Starts true so the first call to play is not ignored.
     */
    boolean mPlayerPaused = true;
    /**
     * When true, the song starts over at row 0 after its last row instead of stopping.
     */
    boolean mPlayerloop = false;
    /**
     * Id of the sequence repeated on its own, or -1 while the player follows the sequencer rows.
     */
    int mLoopSequenceId = -1;

    // Chord being strummed, in player steps counted from play
    long mPlayerStep;
    /**
     * Notes of the current chord, indexed by the strumming entries; null when no chord is being
     * strummed.
     */
    int[] mChordNotes;
    /**
     * One entry per strumming step: the indexes into mChordNotes to strike, or null for a rest.
     */
    List<List<Integer>> mChordStrumming;
    long mChordStartStep;
    /**
     * Steps between two strumming steps, taken from the dot's arpeggio speed.
     */
    int mChordStepLength;
    /**
     * How many strumming steps a struck note lasts before its note-off.
     */
    int mChordLenght;
    /**
     * Index of the next strumming entry; it equals the list size once the strum is over.
     */
    int mChordNextStrum;
    /**
     * Each note is released by playStep once mPlayerStep reaches its release step, or all at once
     * by silence.
     */
    final List<long[]> mSoundingNotes = new ArrayList<>(); // {note, release step}
    /**
     * Uptime in ms for the pending playStep. Each step adds its gap to the previous scheduled time
     * rather than to the clock, so a late callback does not push every later step back.
     */
    long mNextStepTime;
    long mPlayerPauseRemaining; // ms from the pause to the step that was due
    /**
     * Created with the activity on the main thread, so playStep runs on that thread alongside the
     * UI and the fragments it highlights.
     */
    final Handler mPlayerHandler = new Handler();
    final Runnable mPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            playStep();
        }
    };

    FluidSynthService mFluidSynthService;
    boolean mFluidSynthServiceBound = false;
    final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service runs in this process, so the binder is cast to its LocalBinder to reach
            // the service object directly.
            mFluidSynthService = ((FluidSynthService.LocalBinder) service).getService();
            mFluidSynthServiceBound = true;
            // The listener is registered before loadSoundFont so the load result is not missed.
            mFluidSynthService.setOnLoadSoundFontListener(MainActivity.this);
            try {
                // A failed copy is handled like a failed load through onError: the app goes on,
                // only without sound.
                mFluidSynthService.loadSoundFont(copySoundFont().getPath());
            } catch (IOException e) {
                Log.e("LYDE", "MainActivity: the sound font could not be copied", e);
                onError();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on send drops every message until the service connects again.
            mFluidSynthServiceBound = false;
            mFluidSynthService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loaded before any screen is shown, since the screens read oSong.
        oSong = loadWorkingSong();
        // The player starts on the sequence of sequencer row 0.
        mPlayerSequenceId = oSong.getSequencer().getSequenceId(0);

        actionBar = getSupportActionBar();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the home button; onPostCreate syncs its icon, and
        // onOptionsItemSelected passes taps to it first.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.navigation_drawner_open, R.string.navigation_drawner_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        mDrawerLayout.closeDrawers();
                        return onDrawerItemSelected(item.getItemId());
                    }
                });

        final ImageButton buttonPlayPause = findViewById(R.id.transport_play);
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single button both plays and pauses; each of the two methods sets its icon.
                if (mPlayerPaused) {
                    play();
                } else {
                    pause();
                }
            }
        });
        findViewById(R.id.transport_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });

        // Binding is asynchronous: until onServiceConnected runs, mFluidSynthServiceBound stays
        // false and send drops messages, so playing that early is silent.
        bindService(new Intent(this, FluidSynthService.class), mConnection, Context.BIND_AUTO_CREATE);

        // On a re-creation the fragment manager restores the shown screen by itself, and the start
        // is not counted again toward the rating prompt.
        if (savedInstanceState == null) {
            FragmentUtils.showSequencerFragment(this);
            countStartForRating();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written under the working-song name on every pause, so the next start finds the latest
        // edits even if the user never saved.
        oSong.save(this, WORKING_SONG);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending step and sends note-offs while the service is still bound.
        pause();
        if (mFluidSynthServiceBound) {
            // The listener is detached so a late load result does not call into a destroyed
            // activity.
            mFluidSynthService.setOnLoadSoundFontListener(null);
            unbindService(mConnection);
            mFluidSynthServiceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap that opens the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_save:
                // save and saveAs report success as a boolean, which toastSaved turns into a
                // message with the song's title.
                toastSaved(oSong.save(this));
                return true;
            case R.id.menu_save_as:
                toastSaved(oSong.saveAs(this));
                return true;
            case R.id.menu_piano:
                FragmentUtils.showInfosPianoFragment(this);
                return true;
            case R.id.menu_viewer:
                FragmentUtils.showInfosDialogFragment(this, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns whether the item was handled; the listener has already closed the drawer.
     */
    boolean onDrawerItemSelected(int itemId) {
        switch (itemId) {
            case R.id.nav_sequencer:
                FragmentUtils.showSequencerFragment(this);
                return true;
            case R.id.nav_viewer:
                FragmentUtils.showInfosDialogFragment(this, false);
                return true;
            case R.id.nav_song:
                FragmentUtils.showSongDialogFragment(this);
                return true;
            case R.id.nav_my_files:
                FragmentUtils.showLoadSongDialogFragment(this);
                return true;
            case R.id.nav_promo_code:
                new PromoCodeDialogFragment().show(getSupportFragmentManager(), "promo_code_dialog");
                return true;
            case R.id.nav_about:
                FragmentUtils.showAboutFragment(this);
                return true;
            default:
                return false;
        }
    }

    private void toastSaved(boolean saved) {
        Toast.makeText(this, getString(saved ? R.string.message_song_saved : R.string.message_song_not_saved,
                oSong.getDisplayTitle()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * There is no key and no server for promo codes, so every code is refused.
     */
    @Override
    public void onFinishPromoCodeDialog(String inputText) {
        Toast.makeText(this, R.string.promo_code_refused, Toast.LENGTH_LONG).show();
    }

    /**
     * Counts the starts down from default_app_start_before_rating and asks for a rating at 0,
     * until the user has answered Yes or No.
     */
    private void countStartForRating() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Counts down by one on each fresh start. With a default of 3, successive starts store 2,
        // 1 and 0, so the dialog first shows on the third start and then on every start while
        // ask-for-rating stays true.
        int startsLeft = preferences.getInt("app-start-befor-ask-for-rating",
                getResources().getInteger(R.integer.default_app_start_before_rating)) - 1;
        // commit writes the count at once, before the dialog can show.
        preferences.edit().putInt("app-start-befor-ask-for-rating", startsLeft).commit();
        if (startsLeft <= 0 && preferences.getBoolean("ask-for-rating", true)) {
            new RateMeDialogFragment().show(getSupportFragmentManager(), "rate_me_dialog");
        }
    }

    /**
     * The song being edited, as the activity left it, or a new song where there is none or it
     * cannot be read.
     */
    private Song loadWorkingSong() {
        Song song = null;
        try {
            // Any failure, including the missing file on a first run, leaves song null.
            Reader reader = new InputStreamReader(openFileInput(WORKING_SONG), "UTF-8");
            song = new Gson().fromJson(reader, Song.class);
            reader.close();
        } catch (Exception e) {
            Log.d("LYDE", "MainActivity: no working song, " + e);
        }
        // Gson also gives null for an empty file, so that case gets a new song too.
        if (song == null) {
            return new Song();
        }
        song.checkObjectVersionNumber();
        return song;
    }

    /** The native side opens files by path, so the bundled sound font is copied to the cache. */
    private File copySoundFont() throws IOException {
        File file = new File(getCacheDir(), SOUND_FONT_ASSET);
        // Copied only when the cache lacks the file; the system may clear the cache, and then a
        // later start copies it again.
        if (!file.exists()) {
            InputStream in = getAssets().open(SOUND_FONT_ASSET);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[65536];
            int read;
            // Copies in 64 KiB chunks until read reports the end of the asset.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        }
        return file;
    }

    @Override
    public void onLoaded() {
        // The song's program is sent after each sound font load.
        sendAllChannelsSettings();
    }

    @Override
    public void onError() {
        Log.e("LYDE", "MainActivity: the sound font did not load");
    }

    FluidSynthService getFluidSynthService() {
        return mFluidSynthService;
    }

    boolean getFluidSynthServiceBound() {
        return mFluidSynthServiceBound;
    }

    /** Sends the song's program to the chord channel. */
    void sendAllChannelsSettings() {
        // 0xC0 is the MIDI program change status, with the channel in its low four bits. A program
        // change has a single data byte; the trailing 0 fills the third byte that send always
        // writes.
        send(0xC0 | CHORD_CHANNEL, oSong.getProgramNumber(), 0);
    }

    private void send(int status, int data1, int data2) {
        // Before the service is bound, or after it is unbound, messages are dropped without
        // notice.
        if (!mFluidSynthServiceBound) {
            return;
        }
        try {
            mFluidSynthService.send(new byte[]{(byte) status, (byte) data1, (byte) data2}, 0, 3);
        } catch (IOException e) {
            Log.e("LYDE", "MainActivity: MIDI message not sent", e);
        }
    }

    void showTransportControl(boolean show) {
        // GONE also frees the layout space that the controls took, unlike INVISIBLE.
        findViewById(R.id.transport_control).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Player

    void LoopSequence(int sequenceId) {
        // The loop id is set before the switch so that nextMeasure returns to this sequence after
        // its last measure.
        mLoopSequenceId = sequenceId;
        playSequenceFromStart(sequenceId);
    }

    /** Gives the player back to the sequencer order: the sequence of its row. */
    void StopLoopSequence() {
        mLoopSequenceId = -1;
        // The row counter does not move while looping, so the player goes back to the row it was
        // on.
        playSequenceFromStart(oSong.getSequencer().getSequenceId(CurrentSequenceCpt));
    }

    private void playSequenceFromStart(int sequenceId) {
        // Choosing the sequence already playing keeps its position; any other sequence starts at
        // its first measure and dot.
        if (mPlayerSequenceId != sequenceId) {
            mPlayerSequenceId = sequenceId;
            CurrentMeasureId = 0;
            mPlayerMeasureStepCpt = 0;
            CurrentDotId = 0;
        }
    }

    boolean IsLoopingSequence() {
        // Sequence ids are zero or more, so -1 means no loop.
        return mLoopSequenceId >= 0;
    }

    /** Plays on from the current position. */
    void play() {
        // Without this guard a second play would post another runnable, and two step chains would
        // run at once.
        if (!mPlayerPaused) {
            return;
        }
        mPlayerPaused = false;
        // Resumes with the time that was left before the pending step, so pause followed by play
        // keeps the rhythm; after stop this is 0 and playing begins at once.
        mNextStepTime = SystemClock.uptimeMillis() + mPlayerPauseRemaining;
        mPlayerHandler.postAtTime(mPlayerRunnable, mNextStepTime);
        ((ImageButton) findViewById(R.id.transport_play)).setImageResource(R.drawable.ic_media_pause);
    }

    /** Holds the position and silences. */
    void pause() {
        if (!mPlayerPaused) {
            // Only a running player has a pending step to measure; pausing twice keeps the first
            // value.
            mPlayerPauseRemaining = Math.max(0, mNextStepTime - SystemClock.uptimeMillis());
        }
        mPlayerPaused = true;
        mPlayerHandler.removeCallbacks(mPlayerRunnable);
        silence(); // the chord is kept: play goes on with its next strumming step
        ((ImageButton) findViewById(R.id.transport_play)).setImageResource(R.drawable.ic_media_play);
    }

    /** Silences and goes back to the first row. */
    void stop() {
        pause();
        // The chord is dropped so the next play does not go on strumming it.
        mChordNotes = null;
        mPlayerPauseRemaining = 0;
        CurrentSequenceCpt = 0;
        // A looped sequence stays selected through stop; otherwise the player goes back to the
        // sequence of row 0.
        if (!IsLoopingSequence()) {
            mPlayerSequenceId = oSong.getSequencer().getSequenceId(0);
        }
        CurrentMeasureId = 0;
        mPlayerMeasureStepCpt = 0;
        CurrentDotId = 0;
        hightLight();
    }

    /**
     * Plays what falls on the current step, then moves to the next step at which something
     * happens: a dot, a strumming step, a note release or a hi-hat.
     */
    void playStep() {
        // Looked up by id on every step, so edits to the song take effect at once, and a vanished
        // sequence stops the player.
        Sequence sequence = oSong.getSequence(oSong.getSequenceIndex(mPlayerSequenceId));
        if (sequence == null) { // every row deleted
            stop();
            return;
        }
        Measure measure = sequence.getMeasure(CurrentMeasureId);
        // With a tempo precision of 2, each dot lasts 420 steps, two dots per beat; max(1, …)
        // keeps a precision of 0 from dividing by zero.
        int dotLength = STEPS_PER_BEAT / Math.max(1, measure.getTempoPrecision());
        // With a hi-hat precision of 4, a hi-hat falls every 210 steps.
        int hitHatLength = STEPS_PER_BEAT / sequence.getHitHatPrecision();
        // A measure without dots still lasts one dot. For example, 4 dots of 420 steps end at
        // measure step 1680. The recursive call then plays step 0 of the next measure within the
        // same callback, with no time passing, unless nextMeasure stopped the player.
        if (mPlayerMeasureStepCpt >= Math.max(1, measure.getNbDots()) * dotLength) {
            nextMeasure(sequence);
            if (!mPlayerPaused) {
                playStep();
            }
            return;
        }

        // Walked backward so remove(i) does not shift entries not yet read. Releases come before
        // new note-ons, so a note struck again on this step is not cut off by its old note-off.
        for (int i = mSoundingNotes.size() - 1; i >= 0; i--) {
            if (mSoundingNotes.get(i)[1] <= mPlayerStep) {
                send(0x80 | CHORD_CHANNEL, (int) mSoundingNotes.remove(i)[0], 0);
            }
        }
        // Only on a dot boundary. The dot index is the measure step divided by the dot length, so
        // measure step 840 with 420-step dots is dot 2.
        if (mPlayerMeasureStepCpt % dotLength == 0) {
            CurrentDotId = mPlayerMeasureStepCpt / dotLength;
            ChordDot dot = measure.getChordDot(CurrentDotId);
            // An inactive dot lets the previous chord ring on. An active dot ends it, and starts a
            // new chord only when it has a note and intervals, so an active dot without them acts
            // as a rest.
            if (dot != null && dot.isActive()) {
                releaseChord();
                if (dot.getTonalId() >= 0 && dot.getChordIntervals().length > 0) {
                    startChord(dot);
                }
            }
            hightLight();
        }
        // The bass drum falls on each measure's first step and the hi-hat on every hi-hat
        // boundary; drum note-ons are never followed by note-offs here.
        if (oSong.getDrumActive()) {
            if (mPlayerMeasureStepCpt == 0) {
                send(0x90 | DRUM_CHANNEL, BASS_DRUM, VELOCITY);
            }
            if (mPlayerMeasureStepCpt % hitHatLength == 0) {
                send(0x90 | DRUM_CHANNEL, CLOSED_HI_HAT, VELOCITY);
            }
        }
        // A strum fires only when the step lands exactly on the chord start plus a whole number of
        // strum lengths, for example 1000, 1210 and 1420 with 210-step strums. The next-step
        // search below makes the player stop on those steps.
        if (mChordNotes != null && mChordNextStrum < mChordStrumming.size()
                && mPlayerStep == mChordStartStep + (long) mChordNextStrum * mChordStepLength) {
            List<Integer> notes = mChordStrumming.get(mChordNextStrum++);
            if (notes != null) { // null is a rest
                for (int note : notes) {
                    send(0x90 | CHORD_CHANNEL, mChordNotes[note], VELOCITY);
                    // The release step lies mChordLenght strum lengths ahead: with a length of 2
                    // and 210-step strums, the note-off comes 420 steps after the strike.
                    mSoundingNotes.add(new long[]{mChordNotes[note],
                            mPlayerStep + (long) mChordLenght * mChordStepLength});
                }
            }
        }

        // the next step at which something happens
        long next = mPlayerStep + dotLength - mPlayerMeasureStepCpt % dotLength;
        // The next step is the earliest of the next dot boundary, hi-hat, strum and note release.
        // At measure step 100, with 420-step dots, a 210-step hi-hat and no chord, the dot is 320
        // steps away and the hi-hat 110, so the player advances 110 steps.
        if (oSong.getDrumActive()) {
            next = Math.min(next, mPlayerStep + hitHatLength - mPlayerMeasureStepCpt % hitHatLength);
        }
        if (mChordNotes != null && mChordNextStrum < mChordStrumming.size()) {
            next = Math.min(next, mChordStartStep + (long) mChordNextStrum * mChordStepLength);
        }
        for (long[] note : mSoundingNotes) {
            next = Math.min(next, note[1]);
        }
        // The measure counter and the absolute step advance by the same gap, which keeps them
        // aligned.
        mPlayerMeasureStepCpt += next - mPlayerStep;
        // A beat lasts 60000 / tempo ms and holds 840 steps. At 120 bpm, 420 steps take 420 ×
        // 60000 / (120 × 840) = 250 ms.
        mNextStepTime += (next - mPlayerStep) * 60000L / ((long) oSong.getTempo() * STEPS_PER_BEAT);
        mPlayerStep = next;
        // postAtTime uses the uptime clock, the same clock as mNextStepTime.
        mPlayerHandler.postAtTime(mPlayerRunnable, mNextStepTime);
    }

    /**
     * After the last measure: the looped sequence again, else the next sequencer row, else the
     * first row when the song loops, else the player stops.
     */
    private void nextMeasure(Sequence sequence) {
        // The position is reset before the checks, so every branch starts the next measure at step
        // 0.
        mPlayerMeasureStepCpt = 0;
        CurrentDotId = 0;
        if (++CurrentMeasureId < sequence.getNbMeasures()) {
            return;
        }
        CurrentMeasureId = 0;
        if (IsLoopingSequence()) {
            mPlayerSequenceId = mLoopSequenceId;
            return;
        }
        // Past the last row, the player either stops, which also resets the row, or starts again
        // at row 0 when the song loops.
        if (++CurrentSequenceCpt >= oSong.getSequencer().getNbSequences()) {
            if (!mPlayerloop) {
                stop();
                return;
            }
            CurrentSequenceCpt = 0;
        }
        mPlayerSequenceId = oSong.getSequencer().getSequenceId(CurrentSequenceCpt);
    }

    private void startChord(ChordDot dot) {
        // The song's pitch is applied when the chord starts, so a pitch change is heard from the
        // next chord on.
        mChordNotes = chordNotes(dot, oSong.getPitch());
        mChordStrumming = dot.strummingEnum.strumming;
        // Strum times are counted from this step, the dot's first step.
        mChordStartStep = mPlayerStep;
        // An arpeggio speed of 4 gives 210 steps between strumming steps; 0 is treated as 1.
        mChordStepLength = STEPS_PER_BEAT / Math.max(1, dot.getChordsArpeggioSpeed());
        // Each note lasts at least one strum length, so its release always falls on a later step.
        mChordLenght = Math.max(1, dot.getChordsArpeggioLenght());
        mChordNextStrum = 0;
    }

    /**
     * The strumming's notes stacked upward from the root, taking the intervals in order and going
     * up an octave each time they run out.
     */
    static int[] chordNotes(ChordDot dot, int pitch) {
        int[] intervals = dot.getChordIntervals();
        int[] notes = new int[dot.strummingEnum.nbNotes];
        for (int i = 0; i < notes.length; i++) {
            // With root 57, tonal id 3, pitch 0, intervals {0, 4, 7} and four notes, this gives
            // 60, 64, 67, then 72 once the intervals wrap up an octave.
            notes[i] = ROOT_NOTE + dot.getTonalId() + pitch
                    + intervals[i % intervals.length] + 12 * (i / intervals.length);
        }
        return notes;
    }

    private void releaseChord() {
        silence();
        // Dropping the chord also cancels any strum steps still to come.
        mChordNotes = null;
    }

    private void silence() {
        // Note-offs go out for every held chord note, then the list is emptied so no note is
        // released twice.
        for (long[] note : mSoundingNotes) {
            send(0x80 | CHORD_CHANNEL, (int) note[0], 0);
        }
        mSoundingNotes.clear();
    }

    /** Shows the player's position on the screen that is shown. */
    private void hightLight() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Nothing is drawn while the screen has no view; each kind of screen is handed only the
        // position fields it shows.
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        if (fragment instanceof SequencerFragment) {
            ((SequencerFragment) fragment).hightLight(CurrentSequenceCpt);
        } else if (fragment instanceof SequenceFragment) {
            ((SequenceFragment) fragment).hightLight(mPlayerSequenceId, CurrentMeasureId, CurrentDotId);
        } else if (fragment instanceof InfosFragment) {
            ((InfosFragment) fragment).setSelected(CurrentSequenceCpt, mPlayerSequenceId, CurrentMeasureId, CurrentDotId);
        } else if (fragment instanceof InfosPianoFragment) {
            ((InfosPianoFragment) fragment).setSelected(CurrentSequenceCpt, mPlayerSequenceId, CurrentMeasureId, CurrentDotId);
        }
    }
}
