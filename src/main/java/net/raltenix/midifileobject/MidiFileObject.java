/*
 * Parses a MIDI stream through MidiFile and builds a summary of one song: per-track and
 * per-channel event counts, controller and program-change histories, drum and pitch-class note
 * counts, tempo, time-signature and key-signature segments, info texts and lyrics lines. loadSong
 * resets the per-song state and walks every event of every track once. It then sorts the segment
 * lists, closes each segment at the next one's tick or at the song length, sums the tempo segments
 * into a duration and picks a charset from the lyrics bytes. The find methods then report which
 * segment, program or controller value is in force at a given tick. Separately, callers can keep
 * running counts of the notes the app is playing, per MIDI note and per pitch class.
 */
package net.raltenix.midifileobject;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.raltenix.midifileobject.leff.midi.MidiFile;
import net.raltenix.midifileobject.leff.midi.MidiTrack;
import net.raltenix.midifileobject.leff.midi.event.ChannelEvent;
import net.raltenix.midifileobject.leff.midi.event.Controller;
import net.raltenix.midifileobject.leff.midi.event.MidiEvent;
import net.raltenix.midifileobject.leff.midi.event.NoteOn;
import net.raltenix.midifileobject.leff.midi.event.ProgramChange;
import net.raltenix.midifileobject.leff.midi.event.meta.KeySignature;
import net.raltenix.midifileobject.leff.midi.event.meta.Lyrics;
import net.raltenix.midifileobject.leff.midi.event.meta.Tempo;
import net.raltenix.midifileobject.leff.midi.event.meta.Text;
import net.raltenix.midifileobject.leff.midi.event.meta.TimeSignature;
import net.raltenix.midifileobject.leff.midi.event.meta.TrackName;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Tracks, Lyrics, Bpms, TimeSignatures, KeySignatures and the pitch-class counts stay null until
 * loadSong has run with a non-null stream, so the find methods and list getters need a load first.
 */
public class MidiFileObject implements Serializable {

    public static int NUMBER_OF_CHANNELS = 16;
    /**
     * Also sizes Drums, because drum slots are indexed by note value, which shares the 0..127
     * range.
     */
    public static int NUMBER_OF_CONTROLLER_EVENTS = 128;
    /**
     * Pitch classes per octave; note values are folded in with % 12, so 60 and 72 both land in
     * slot 0.
     */
    public static int NUMBER_OF_NOTES = 12;

    /**
     * One counter per MIDI note value 0..127 for the app playing counts.
     */
    public static int NUMBER_OF_MIDI_NOTES = 128;

    /**
     * Java charset names are case-insensitive, so this spelling resolves to UTF-8; it is used
     * until detection runs and whenever the detector gives no answer.
     */
    public static String DEFAULT_CHARSET = "Utf-8";

    private String mFilePath;

    /**
     * -1 until a MIDI file has been parsed, then the file's format type as reported by MidiFile.
     */
    int mType = -1;
    private long mLengthInTicks;
    private int mResolution;

    public List<MidiFileObjectInfoText> mInfoTexts;
    private String mLanguage;
    private String mDetectedCharsetEncoding = DEFAULT_CHARSET;
    /**
     * Starts equal to the detected value, but setCharsetEncoding can change it without touching
     * the detected one.
     */
    private String mCharsetEncoding = DEFAULT_CHARSET;

    /**
     * Lines are appended in the order events are met, track by track.
     */
    public List<MidiFileObjectLyricsLine> Lyrics;

    public List<MidiFileObjectBpm> Bpms;
    public List<MidiFileObjectTimeSignature> TimeSignatures;
    public List<MidiFileObjectKeySignature> KeySignatures;

    /**
     * Sized to the parsed file's track count on each load.
     */
    public MidiFileObjectTrack[] Tracks;
    /**
     * The arrays are final, but loadSong replaces every slot with a fresh object per song.
     */
    public final MidiFileObjectChannel[] Channels;
    public final MidiFileObjectDrum[] Drums;

    /**
     * Sum of the tempo segment durations; stays 0 for a file with no tempo events.
     */
    private float mDurationMilli;

    private boolean mLoaded = false;

    /**
     * Counters the app updates while notes sound; loadSong never resets them, only
     * clearAppPlayingNotesValuesCount does.
     */
    private int[] AppPlayingNotesValuesCount;
    private int[] AppPlayingNotesNormalizedCount;

    public MidiFileObject() {
        // Channels init
        Channels = new MidiFileObjectChannel[NUMBER_OF_CHANNELS];
        Log.d("LYDE", "LYDE MidiFileObject::MidiFileObject NUMBER_OF_CHANNELS: " + NUMBER_OF_CHANNELS);

        for(byte channel = 0; channel < NUMBER_OF_CHANNELS; channel++) {
            Channels[channel] = new MidiFileObjectChannel(channel);
        }

        // Drums init
        Drums = new MidiFileObjectDrum[NUMBER_OF_CONTROLLER_EVENTS];
        Log.d("LYDE", "LYDE MidiFileObject::MidiFileObject NUMBER_OF_CONTROLLER_EVENTS: " + NUMBER_OF_CONTROLLER_EVENTS);

        // A byte counter wraps from 127 to -128 and could never reach 128, so the drum >= 0 test
        // is what ends this loop.
        for(byte drum = 0; drum >= 0 && drum < NUMBER_OF_CONTROLLER_EVENTS; drum++) {
            Drums[drum] = new MidiFileObjectDrum(drum);
        }

        // Allocated once here and reused across loads.
        AppPlayingNotesValuesCount = new int[NUMBER_OF_MIDI_NOTES];
        AppPlayingNotesNormalizedCount = new int[NUMBER_OF_NOTES];
    }

    /**
     * Returns true on success, and false for a null stream, unreadable MIDI data or a file with no
     * tracks. filePath is only stored, never opened, and it is stored only when the load succeeds.
     */
    public boolean loadSong(
            InputStream stream,
            String filePath
        ) {
        // Set first so each failure branch can return false by assigning it in the return
        // statement.
        mLoaded = true;

        if(stream != null) {
            mInfoTexts = new ArrayList<>();
            mLanguage = null;

            // initiate notes relative count
            mNotesRelativesCpt = new int[NUMBER_OF_NOTES];

            // recreate channel data
            for(byte channel = 0; channel < Channels.length; channel++) {
                // Fresh objects drop the counts and histories kept from the previous song.
                Channels[channel] = new MidiFileObjectChannel(channel);
            }
            // recreate drum data
            for(byte drum = 0; drum >= 0 && drum < Drums.length; drum++) {
                Drums[drum] = new MidiFileObjectDrum(drum);
            }

            Bpms = new ArrayList<>();
            TimeSignatures = new ArrayList<>();
            KeySignatures = new ArrayList<>();

            // load midi
            MidiFile midi = null;
            try {
                midi = new MidiFile(stream);
            } catch (IOException e) {
                Log.d("LYDE", "LYDE MidiFileInfo::onCreate NOT VALID MidiFile");
                e.printStackTrace();
                // Channels, drums and lists are already replaced by now, so a failed parse leaves
                // them empty while mFilePath still holds the earlier path.
                return mLoaded = false;
            }

            if (midi.getTracks() == null || midi.getTracks().size() == 0) {
                Log.d("LYDE", "LYDE MidiFileInfo::loadSong no track found");
                return mLoaded = false;
            }

            mType = midi.getType();

            // Tracks init
            Tracks = new MidiFileObjectTrack[midi.getTracks().size()];
            for(int track = 0; track < Tracks.length; track++) {
                Tracks[track] = new MidiFileObjectTrack(track);
            }

            // Used below to close the last tempo, time-signature and key-signature segments.
            mLengthInTicks = midi.getLengthInTicks();
            // Ticks per quarter note; tempo entries need it to turn microseconds per quarter note
            // into milliseconds per tick.
            mResolution = midi.getResolution();

            // copy tracks
            MidiTrack[] midiTracks = new MidiTrack[midi.getTracks().size()];
            for (int i = 0; i < midiTracks.length; i++) {
                midiTracks[i] = midi.getTracks().get(i);
            }

            // events loop
            Lyrics = new ArrayList<>();
            // Events are walked track by track, so the lists built here follow track order first
            // and tick order second; the tempo and signature lists are sorted after the loop.
            // Inside this loop, Lyrics as an expression means the field. In instanceof and in
            // declarations it means the imported event class.
            for (int t = 0; t < midiTracks.length; t++) {
                for (MidiEvent event : midiTracks[t].getEvents()) {
                    if (t < Tracks.length)
                        Tracks[t].addEvent(1);
                    if (event instanceof ChannelEvent) {
                        ChannelEvent channelEvent = (ChannelEvent) event;
                        Tracks[t].addChannelEvent(1);
                        // getChannel is used directly as an index into Channels, so it is expected
                        // in 0..15.
                        Channels[channelEvent.getChannel()].addEventsCount(1);

                        if (event instanceof Controller) {
                            Controller controllerEvent = (Controller) event;
                            // Controller type is narrowed to a byte and value to a short before
                            // storing, together with the tick, so findControllers can look it up
                            // later.
                            Channels[controllerEvent.getChannel()].addController(
                                    controllerEvent.getTick(),
                                    (byte)controllerEvent.getControllerType(),
                                    (short)controllerEvent.getValue()
                            );
                        }
                    }
                    if (event instanceof TrackName) {
                        TrackName trackNameEvent = (TrackName) event;
                        if (t < Tracks.length)          // TODO: fix better than this
                        {
                            // Raw bytes are stored rather than a decoded string, so the name can
                            // be decoded with whatever charset ends up in use.
                            byte[] data = trackNameEvent.getData();
                            Tracks[t].setNameData(data);
                        }
                    }
                    if (event instanceof Text) {
                        Text textEvent = (Text) event;
                        String text = textEvent.getText();
                        // The decoded text only classifies the event; the raw bytes are what get
                        // stored, so they can be decoded again once the charset is known.
                        byte[] data = textEvent.getData();

                        if (text.length() > 0) {
                            char firstChar = text.charAt(0);
                            // '0' matches none of the tests below, so a one-character text is
                            // classified by its first character alone.
                            char secondChar = (text.length() > 1) ? text.charAt(1) : '0';

                            // indexOf(...) == 0 acts as a prefix test; XFhd texts are only logged
                            // and stored nowhere.
                            if (text.indexOf("XFhd") == 0) {
                                Log.d("LYDE", "LYDE MidiFileInfo::loadSong XFhd=" + text);
                            } else if (text.indexOf("XFln") == 0) {
                                Log.d("LYDE", "LYDE MidiFileInfo::loadSong XFln=" + text);
                                // the language is the second ':' separated field
                                String[] splits = text.split(":");
                                int i = 0;
                                for (String split : splits) {
                                    if (i == 1) {
                                        mLanguage = split;
                                    }
                                    i++;
                                }
                                // The whole XFln text is also kept as an info text, with the
                                // charset in force before detection; it is updated after detection
                                // below.
                                mInfoTexts.add(new MidiFileObjectInfoText(data, mCharsetEncoding, MidiFileObjectInfoText.INFO_TEXT_TYPE_XFLN));
                            } else if (firstChar == '@') {
                                // a text info begins with @
                                // @T for title @L for language
                                if (secondChar == 'T') {
                                    // @T texts become info texts; @ codes other than T and L are
                                    // dropped.
                                    mInfoTexts.add(new MidiFileObjectInfoText(data, mCharsetEncoding, MidiFileObjectInfoText.INFO_TEXT_TYPE_DEFAULT));
                                } else if (secondChar == 'L') {
                                    // Everything after the two marker characters is taken, e.g.
                                    // "@LENG" gives "ENG".
                                    mLanguage = text.substring(2);
                                }
                            } else {
                                // a new lyrics line begins with '\\'
                                if (firstChar == '\\') {
                                    // The true flag marks a line opened by a backslash; the marker
                                    // stays inside the stored syllable bytes.
                                    Lyrics.add(new MidiFileObjectLyricsLine(event.getTick(), true));
                                    Lyrics.get(Lyrics.size() - 1).addLyricsSyllable(event.getTick(), t, data, true);
                                }
                                // lyrics lines can also begin with '/'
                                else if (firstChar == '/') {
                                    // A slash also opens a new line, but with the flag false.
                                    Lyrics.add(new MidiFileObjectLyricsLine(event.getTick(), false));
                                    Lyrics.get(Lyrics.size() - 1).addLyricsSyllable(event.getTick(), t, data,false);
                                } else {
                                    // Text that arrives before any line has been opened is
                                    // dropped.
                                    if (Lyrics.size() > 0) {
                                        Lyrics.get(Lyrics.size() - 1).addLyricsSyllable(event.getTick(), t, data, false);
                                    }
                                }
                            }
                        }
                    } else if (event instanceof Lyrics) {
                        Lyrics lyricsEvent = (Lyrics) event;
                        String lyrics = lyricsEvent.getLyric();
                        byte[] data = lyricsEvent.getData();

                        if (lyrics.length() > 0) {
                            // lyrics beginning with '\r' begin a new lyrics line
                            if (lyrics.charAt(0) == '\r') {
                                // remove empty lyrics line
                                if (Lyrics.size() > 0 && Lyrics.get(Lyrics.size() - 1).getSyllablesCount() == 0) {
                                    Lyrics.remove(Lyrics.size() - 1);
                                }
                                // A '\r' lyric opens a line with the flag true, like a backslash
                                // text; its bytes become the first syllable.
                                Lyrics.add(new MidiFileObjectLyricsLine(event.getTick(), true));
                                Lyrics.get(Lyrics.size() - 1).addLyricsSyllable(event.getTick(), t, data, true);
                            } else if (lyrics.equals("---- ")) {
                                // "---- " strings are ignored
                            } else {
                                // add words to last lyrics line
                                if (Lyrics.size() > 0) {
                                    // Syllables are appended to whichever line was opened last,
                                    // even one from an earlier track.
                                    Lyrics.get(Lyrics.size() - 1).addLyricsSyllable(event.getTick(), t, data, false);
                                } else {
                                    Log.d("LYDE", "LYDE MidiFileInfo::loadSong Lyrics size is 0");
                                }
                            }
                        }
                    }

                    if (event instanceof Tempo) {
                        Tempo tempoEvent = (Tempo) event;
                        // The entry takes the resolution now so it can fix its per-tick duration
                        // once; its end tick is set after sorting.
                        Bpms.add(new MidiFileObjectBpm(
                                event.getTick(),
                                tempoEvent.getBpm(),
                                tempoEvent.getMpqn(),
                                mResolution));
                    }
                    if (event instanceof TimeSignature) {
                        TimeSignature timeSignatureEvent = (TimeSignature) event;
                        TimeSignatures.add(new MidiFileObjectTimeSignature(timeSignatureEvent));
                    }
                    if (event instanceof KeySignature) {
                        KeySignature keySignatureEvent = (KeySignature) event;
                        // Key signature entries also record the index of the track they came from.
                        KeySignatures.add(new MidiFileObjectKeySignature(
                                t,
                                keySignatureEvent.getTick(),
                                keySignatureEvent.getKey(),
                                keySignatureEvent.getScale()
                        ));
                    }

                    if (event instanceof NoteOn) {
                        NoteOn noteOnEvent = (NoteOn) event;

                        // In MIDI a NoteOn with velocity 0 acts as a note-off, so only positive
                        // velocities count as played notes.
                        if(noteOnEvent.getVelocity() > 0) {
                            Channels[noteOnEvent.getChannel()].addNoteOn(1);
                            Channels[noteOnEvent.getChannel()].addNoteValue(noteOnEvent.getNoteValue());

                            Tracks[t].addNoteOnEvent(1);
                        }

                        // Channel index 9 is the tenth MIDI channel, which General MIDI reserves
                        // for percussion.
                        if(noteOnEvent.getChannel() == 9) {
                            // Where we can assume this is drum.
                            if(noteOnEvent.getVelocity() > 0 && noteOnEvent.getNoteValue() < NUMBER_OF_CONTROLLER_EVENTS) {
                                // The bound keeps the note value inside the 128-slot Drums array.
                                Drums[noteOnEvent.getNoteValue()].addNoteCount();
                            }
                        } else {
                            // Folds the note into its pitch class, e.g. 61 % 12 = 1 and 73 % 12 =
                            // 1.
                            mNotesRelativesCpt[noteOnEvent.getNoteValue() % NUMBER_OF_NOTES] += 1;
                        }
                    }

                    if (event instanceof ProgramChange) {
                        ProgramChange programChangeEvent = (ProgramChange) event;

                        int channelIndex = programChangeEvent.getChannel();

                        // Each program change is stored with its tick in its channel's list, which
                        // findProgramChange scans later.
                        Channels[channelIndex].addProgramChange(
                                event.getTick(),
                                (byte)programChangeEvent.getChannel(),
                                (byte)programChangeEvent.getProgramNumber());
                    }
                }
            }

            // Each tempo entry spans from its own tick to the next entry's tick. The lists were
            // filled track by track, so they are first put in tick order; entries at the same
            // tick keep their track order.
            Collections.sort(Bpms, new Comparator<MidiFileObjectBpm>() {
                // Compares with < and > instead of returning a difference, since a long tick
                // difference cannot be returned as an int.
                public int compare(MidiFileObjectBpm a, MidiFileObjectBpm b) {
                    return a.getTick() < b.getTick() ? -1 : (a.getTick() > b.getTick() ? 1 : 0);
                }
            });
            Collections.sort(TimeSignatures, new Comparator<MidiFileObjectTimeSignature>() {
                public int compare(MidiFileObjectTimeSignature a, MidiFileObjectTimeSignature b) {
                    return a.getTick() < b.getTick() ? -1 : (a.getTick() > b.getTick() ? 1 : 0);
                }
            });
            Collections.sort(KeySignatures, new Comparator<MidiFileObjectKeySignature>() {
                public int compare(MidiFileObjectKeySignature a, MidiFileObjectKeySignature b) {
                    return a.getTick() < b.getTick() ? -1 : (a.getTick() > b.getTick() ? 1 : 0);
                }
            });
            // Reset because loadSong can run again on the same object.
            mDurationMilli = 0;

            for (int i=0; i<Bpms.size(); i++) {
                MidiFileObjectBpm bpm = Bpms.get(i);

                // Each tempo segment ends where the next begins, and the last one ends at the song
                // length.
                if (i < Bpms.size() - 1)
                    Bpms.get(i).setTickEnd(Bpms.get(i + 1).getTick());
                else
                    Bpms.get(i).setTickEnd(mLengthInTicks);

                // Start times chain: each entry starts where the previous one ended, and the first
                // keeps its constructor value 0. E.g. with 500000 at ticks 0 and 960 and
                // resolution 480, the first lasts 1000 ms and the second starts at 1000 ms.
                if (i > 0)
                    Bpms.get(i).setStartMilli(Bpms.get(i - 1).getStartMilli() + Bpms.get(i - 1).getDurationMilli());

                // bpm is the same object as Bpms.get(i), so its duration already reflects the end
                // tick set just above.
                mDurationMilli += bpm.getDurationMilli();
            }

            // A default entry at tick 0 means findTimeSignature finds an entry for any tick of 0
            // or more.
            if(TimeSignatures.size() == 0) {
                // 4/4
                TimeSignatures.add(new MidiFileObjectTimeSignature(
                        new TimeSignature(0,0,4,4,24,8)));
            }
            for (int i=0; i<TimeSignatures.size(); i++) {
                // Each segment is closed at the next entry's tick, or at the song length, and is
                // given the resolution as well.
                if (i < TimeSignatures.size() - 1)
                    TimeSignatures.get(i).setTickEnd(TimeSignatures.get(i + 1).getTick(), mResolution);
                else
                    TimeSignatures.get(i).setTickEnd(mLengthInTicks, mResolution);
            }

            Log.d("LYDE", "LYDE check mStartKeySignatureEvent");
            // if no key signature found
            if(KeySignatures.size() == 0) {
                Log.d("LYDE", "LYDE set default mStartKeySignatureEvent");
                // Same purpose as the time-signature default: one entry at tick 0 on track 0, so
                // lookups from tick 0 on find an entry.
                KeySignatures.add(new MidiFileObjectKeySignature(0,0,0, 0));
            }
            for (int i=0; i<KeySignatures.size(); i++) {
                if (i < KeySignatures.size() - 1)
                    KeySignatures.get(i).setTickEnd(KeySignatures.get(i + 1).getTick());
                else
                    KeySignatures.get(i).setTickEnd(mLengthInTicks);
            }

            // Runs after the event loop, because detection reads the bytes of every collected
            // syllable.
            mDetectedCharsetEncoding = DetectEncoding();
            mCharsetEncoding = mDetectedCharsetEncoding;

            // Info texts were built with the charset in force before detection, so both of their
            // charsets are updated here.
            for(int i = 0; i< mInfoTexts.size(); i++) {
                mInfoTexts.get(i).setDetectedCharsetEncoding(mCharsetEncoding);
                mInfoTexts.get(i).setCharsetEncoding(mCharsetEncoding);
            }
        } else {
            Log.d("LYDE", "LYDE input is null");
            mLoaded = false;
        }
        if(mLoaded) {
            mFilePath = filePath;
        }
        return mLoaded;
    }


    /**
     * Joins the bytes of every lyrics syllable in line order into one buffer and asks
     * UniversalDetector for a charset, falling back to DEFAULT_CHARSET when it gives no answer.
     */
    private String DetectEncoding() {
        // Detection du charset
        int nbAllData = 0;

        // First pass only counts the bytes, so the buffer can be sized exactly before the second
        // pass copies them.
        for (int i = 0; i < Lyrics.size(); i++) {
            MidiFileObjectLyricsLine line = Lyrics.get(i);
            for (int j = 0; j < line.getSyllablesCount(); j++) {
                for (byte lyricsData : line.getSyllables().get(j).getData()) {
                    nbAllData += 1;
                }
            }
        }
        byte[] allLyricsData = new byte[nbAllData];
        int currentLyricsDataIndex = 0;
        for (int i = 0; i < Lyrics.size(); i++) {
            MidiFileObjectLyricsLine line = Lyrics.get(i);
            for (int j = 0; j < line.getSyllablesCount(); j++) {
                MidiFileObjectLyricsSyllable syllables = line.getSyllables().get(j);
                for (int k = 0; k < syllables.getData().length; k++) {
                    // Keeps the copy inside the buffer sized by the first pass.
                    if (currentLyricsDataIndex < allLyricsData.length) {
                        allLyricsData[currentLyricsDataIndex] = syllables.getData()[k];
                        currentLyricsDataIndex += 1;
                    }
                }
            }
        }

        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(allLyricsData, 0, allLyricsData.length);
        detector.dataEnd();

        String charset = detector.getDetectedCharset();

        if (charset == null) {
            // no charset found, return default charset
            charset = DEFAULT_CHARSET;
        }

        detector.reset();
        return charset;
    }

    public boolean isLoaded() {
        return mLoaded;
    }


    //Getters

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return getFileName(false);
    }

    /**
     * E.g. "/sdcard/songs/a.mid" gives "a.mid", or "a" with removeExtension; a null path gives
     * "MIDI File Object".
     */
    public String getFileName(boolean removeExtension) {

        String fileName = (mFilePath!=null) ? mFilePath : "MIDI File Object";

        if (fileName.lastIndexOf("/")>0) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        // A dot at index 0 is not treated as an extension, so a name like ".mid" is kept whole.
        if (removeExtension && fileName.lastIndexOf(".")>0) {
            fileName = fileName.substring(0,fileName.lastIndexOf("."));
        }

        return fileName;
    }

    public String getFileExtension() {
        // A null path gives an empty string; "song.mid" gives "mid".
        String fileName = (mFilePath!=null) ? mFilePath : "";

        if (fileName.lastIndexOf(".")>0) {
            fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        return fileName;
    }


    public long getLengthInTicks() {
        return mLengthInTicks;
    }

    public int getResolution() {
        return mResolution;
    }

    public String getLanguage() {
        return mLanguage;
    }
    public String getDetectedCharsetEncoding() {
        return mDetectedCharsetEncoding;
    }

    public String getCharsetEncoding() {
        return mCharsetEncoding;
    }
    /**
     * Changes what getEncodedString decodes with; info texts keep the charset they were given
     * during loadSong.
     */
    public void setCharsetEncoding(String charset) {
        mCharsetEncoding = charset;
    }

    public int getInfoTextsCount() {
        // mInfoTexts is null until loadSong has run with a non-null stream.
        return mInfoTexts.size();
    }
    public MidiFileObjectInfoText getInfoText(int index) {
        return mInfoTexts.get(index);
    }


    public float getDurationMilli() {
        return mDurationMilli;
    }

    /**
     * Counts per pitch class of the non-drum NoteOn events, rebuilt on each load.
     */
    private int[] mNotesRelativesCpt;

    public int[] getNotesRelativesCpt() {
        // Returns the internal array itself, so changes by the caller alter the stored counts.
        return mNotesRelativesCpt;
    }

    public int getNoteRelativesCpt(int index) {
        return mNotesRelativesCpt[index];
    }


    public int getType() {
        return mType;
    }


    public int[] getAppPlayingNotesValuesCount() {
        return AppPlayingNotesValuesCount;
    }

    public int getAppPlayingNoteValueCount(int i) {
        return AppPlayingNotesValuesCount[i];
    }

    public void clearAppPlayingNotesValuesCount() {
        // Clears both arrays together, so the per-note and per-pitch-class counts start in step.
        Arrays.fill(AppPlayingNotesValuesCount, 0);
        Arrays.fill(AppPlayingNotesNormalizedCount, 0);
    }

    public void addAppPlayingNoteValueCount(int i, int value) {
        // E.g. note 64 adds to slot 64 and to pitch class 64 % 12 = 4.
        AppPlayingNotesValuesCount[i] += value;
        AppPlayingNotesNormalizedCount[i % MidiFileObject.NUMBER_OF_NOTES] += value;
    }

    public void removeAppPlayingNoteValueCount(int i, int value) {
        // Each array is clamped at 0 on its own, so removing more than was added cannot go
        // negative, and the two arrays can then disagree.
        AppPlayingNotesValuesCount[i] -= value;

        if (AppPlayingNotesValuesCount[i] < 0) {
            AppPlayingNotesValuesCount[i] = 0;
        }

        AppPlayingNotesNormalizedCount[i % MidiFileObject.NUMBER_OF_NOTES] -= value;

        if (AppPlayingNotesNormalizedCount[i % MidiFileObject.NUMBER_OF_NOTES] < 0) {
            AppPlayingNotesNormalizedCount[i % MidiFileObject.NUMBER_OF_NOTES] = 0;
        }
    }

    public int[] getAppPlayingNotesNormalizedCount() {
        return AppPlayingNotesNormalizedCount;
    }

    public int getAppPlayingNoteNormalizedCount(int i) {
        // The index is taken mod 12, so a full MIDI note value can be passed in directly.
        return AppPlayingNotesNormalizedCount[i % MidiFileObject.NUMBER_OF_NOTES];
    }


    public MidiFileObjectTimeSignature findTimeSignature(int tick) {
        // Returns null when the tick comes before the first entry.
        int timeSignatureIndex = findTimeSignatureIndex(tick);

        if (timeSignatureIndex < 0 || timeSignatureIndex >= TimeSignatures.size())
            return null;
        else
            return TimeSignatures.get(timeSignatureIndex);
    }

    /**
     * Returns the last entry whose tick is at or before the given tick, or -1 if the tick comes
     * before the first entry. loadSong keeps the list in tick order, so this is the containing
     * segment.
     */
    public int findTimeSignatureIndex(int tick) {
        int index = -1;
        for (int i=0; i<TimeSignatures.size(); i++) {
            if (TimeSignatures.get(i).getTick() <= tick)
                index = i;
        }
        return index;
    }

    public MidiFileObjectKeySignature findKeySignature(int tick) {
        int keySignatureIndex = findKeySignatureIndex(tick);

        if (keySignatureIndex < 0 || keySignatureIndex >= KeySignatures.size())
            return null;
        else
            return KeySignatures.get(keySignatureIndex);
    }

    /**
     * Uses the same linear scan as findTimeSignatureIndex, so it relies on the list being sorted
     * by tick in loadSong.
     */
    public int findKeySignatureIndex(int tick) {
        int index = -1;
        for (int i=0; i<KeySignatures.size(); i++) {
            if (KeySignatures.get(i).getTick() <= tick)
                index = i;
        }
        return index;
    }

    public MidiFileObjectBpm findBpm(long tick) {
        int bpmIndex = findBpmIndex(tick);

        if (bpmIndex < 0 || bpmIndex >= Bpms.size())
            return null;
        else
            return Bpms.get(bpmIndex);
    }

    /**
     * E.g. with entries at ticks 0 and 960, tick 500 gives 0 and tick 960 gives 1; a tick before
     * the first entry gives -1.
     */
    public int findBpmIndex(long tick) {
        int index = -1;
        for (int i=0; i<Bpms.size(); i++) {
            if (Bpms.get(i).getTick() <= tick)
                index = i;
        }
        return index;
    }

    public List<MidiFileObjectProgramChange> findProgramChanges(long tick) {

        // Channels with no program change at or before the tick are left out, so a position in
        // this list does not equal a channel number.
        List<MidiFileObjectProgramChange> programChanges = new ArrayList<>();
        for(int i = 0; i < Channels.length; i++) {
            MidiFileObjectChannel channelData = Channels[i];

            int programChangeIndex = findProgramChange(tick, i);

            if (programChangeIndex >= 0 && programChangeIndex < channelData.ProgramChanges.size())
                programChanges.add(channelData.ProgramChanges.get(programChangeIndex));
        }
        return programChanges;
    }

    public int findProgramChange(long tick, int channelIndex) {
        MidiFileObjectChannel channelData = Channels[channelIndex];
        int index = -1;
        // Returns the last entry in list order whose tick is at or before the given tick, or -1
        // when there is none.
        for (int i=0; i<channelData.ProgramChanges.size(); i++) {
            if (channelData.ProgramChanges.get(i).getTick() <= tick)
                index = i;
        }
        return index;
    }



    public List<List<MidiFileObjectController>> findControllers(long tick) {
        // The outer list always has one entry per channel; each inner list holds the latest value
        // of each controller type set at or before the tick.
        List<List<MidiFileObjectController>> outControllers = new ArrayList<>();
        for(int i = 0; i < Channels.length; i++) {
            MidiFileObjectChannel channelData = Channels[i];

            outControllers.add(new ArrayList<MidiFileObjectController>());
            List<MidiFileObjectController> outControllersToAdd = outControllers.get(i);

            for (int j = 0; j < channelData.Controllers.size(); j++) {
                List<MidiFileObjectController> controllers = channelData.Controllers.get(j);

                int controllerIndex = findControllerIndex(tick, i, j);

                // Controller types with no value yet are skipped, so a position in the inner list
                // does not equal a controller number.
                if (controllerIndex >= 0 && controllerIndex < controllers.size())
                    outControllersToAdd.add(controllers.get(controllerIndex));
            }
        }
        return outControllers;
    }

    public int findControllerIndex(long tick, int channelIndex, int controllerType) {
        MidiFileObjectChannel channelData = Channels[channelIndex];
        int index = -1;
        // controllerType indexes the channel's Controllers list directly, one list per controller
        // type.
        List<MidiFileObjectController> controllers = channelData.Controllers.get(controllerType);

        for (int i=0; i<controllers.size(); i++) {
            if (controllers.get(i).getTick() <= tick)
                index = i;
        }

        return index;
    }

    public String getEncodedString(byte[] data) {
        String res = null;
        try {
            // Decodes with the charset in use, which may be a user override; an unsupported
            // charset name leaves the result null.
            res = new String(data, getCharsetEncoding());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return res;
    }

    public float getTickMilliDuration(float mpqn, int resolution, float ratio) {
        // Microseconds per quarter note / 1000 gives ms per quarter note, / resolution gives ms
        // per tick, and / ratio scales that; e.g. 600000, 96 and 1 give 6.25 ms, and a ratio of 2
        // halves it.
        return mpqn / 1000 / resolution / ratio;
    }
}
