/*
 * Holds per-channel statistics gathered from a MIDI file together with playback state the app
 * changes while playing. Parse-time counters, note histograms, controller lists and program
 * changes are filled through the add methods. The App fields start at full level, 127, with every
 * note off, and are read and updated through their accessors. getVolumeCalculate combines the two
 * volume levels into one scaled value.
 */
package net.raltenix.midifileobject;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MidiFileObjectChannel implements Serializable
{
    private final byte Index;

    private int NoteOnCount;
    private int EventsCount;
    /**
     * Counts of each note value passed to addNoteValue, indexed by note number.
     */
    public final int[] NotesValuesCount;
    /**
     * The same counts folded by note value modulo NUMBER_OF_NOTES, so notes at the same position
     * in that cycle share one bucket.
     */
    public final int[] NotesNormalizedCount;
    public List<MidiFileObjectProgramChange> ProgramChanges;
    /**
     * One list per controller number, created in the constructor so addController can index
     * straight into it.
     */
    public List<List<MidiFileObjectController>> Controllers;

    private boolean AppEnable;
    private short AppVolume;
    private byte AppPlayingProgramNumber;
    private short AppPlayingVolume;
    private short AppPlayingExpression;
    private int AppPlayingNotesOnCount;
    /**
     * One flag per note number for notes currently sounding during playback.
     */
    private final boolean[] AppPlayingNotesOn;

    MidiFileObjectChannel(byte _Index)
    {
        Index = _Index;
        NoteOnCount = 0;
        EventsCount = 0;
        NotesValuesCount = new int[MidiFileObject.NUMBER_OF_MIDI_NOTES];
        NotesNormalizedCount = new int[MidiFileObject.NUMBER_OF_NOTES];
        Controllers = new ArrayList<>();
        // Every controller list is created up front; addController fails for any number that has
        // no list here.
        for(int i=0; i<MidiFileObject.NUMBER_OF_CONTROLLER_EVENTS; i++)
        {
            Controllers.add(new ArrayList<MidiFileObjectController>());
        }
        ProgramChanges = new ArrayList<>();

        AppEnable = true;
        AppVolume = 127;
        AppPlayingProgramNumber = -1;
        AppPlayingVolume = 127;
        AppPlayingExpression = 127;
        AppPlayingNotesOnCount = 0;
        AppPlayingNotesOn = new boolean[MidiFileObject.NUMBER_OF_MIDI_NOTES];
    }

    public int getIndex()
    {
        return Index;
    }

    public int getEventsCount()
    {
        return EventsCount;
    }
    public void setEventsCount(int _EventsCount)
    {
        EventsCount = _EventsCount;
    }
    public void addEventsCount(int _EventsCount)
    {
        EventsCount += _EventsCount;
    }
    public int getNoteOnCount()
    {
        return NoteOnCount;
    }
    public void setNoteOnCount(int _NoteOnCount)
    {
        NoteOnCount = _NoteOnCount;
    }
    public void addNoteOn(int _NoteOnCount)
    {
        NoteOnCount += _NoteOnCount;
    }
    public void setAppPlayingProgramNumber(byte _AppPlayingProgramNumber)
    {
        AppPlayingProgramNumber = _AppPlayingProgramNumber;
    }

    public byte getProgramNumber()
    {
        // Returns the value of the first program change added, or 0 if none was added.
        return ProgramChanges.size() > 0 ? ProgramChanges.get(0).getProgramValue() : 0;
    }

    public boolean isAppEnable()
    {
        return AppEnable;
    }
    public void setAppEnable(boolean _Enable)
    {
        AppEnable = _Enable;
    }

    public short getAppVolume()
    {
        return AppVolume;
    }
    public void setAppVolume(short _Volume)
    {
        AppVolume = _Volume;
    }
    public short getAppPlayingExpression()
    {
        return AppPlayingExpression;
    }
    public void setAppPlayingExpression(short _AppPlayingExpression)
    {
        AppPlayingExpression = _AppPlayingExpression;
    }
    public short getAppPlayingVolume()
    {
        return AppPlayingVolume;
    }
    public void setAppPlayingVolume(short _AppPlayingVolume)
    {
        AppPlayingVolume = _AppPlayingVolume;
    }
    public int getAppPlayingNotesOnCount()
    {
        return AppPlayingNotesOnCount;
    }
    public void setAppPlayingNotesOnCount(int _AppPlayingNotesOnCount)
    {
        AppPlayingNotesOnCount = _AppPlayingNotesOnCount;
    }
    public void addAppPlayingNotesOnCount(int _AppPlayingNotesOnCount)
    {
        AppPlayingNotesOnCount += _AppPlayingNotesOnCount;
    }
    /**
     * Subtracts and then clamps at zero, so removing more than was added leaves 0, not a negative
     * count.
     */
    public void removeAppPlayingNotesOnCount(int _AppPlayingNotesOnCount)
    {
        AppPlayingNotesOnCount -= _AppPlayingNotesOnCount;
        if(AppPlayingNotesOnCount < 0)
        {
            AppPlayingNotesOnCount = 0;
        }
    }
    /**
     * Returns the live array, not a copy, so writes through it change this channel's state.
     */
    public boolean[] getAppPlayingNotesOn()
    {
        return AppPlayingNotesOn;
    }
    /**
     * Sets every note flag to the same value, for example false to mark all notes released.
     */
    public void setAppPlayingNotesOn(boolean _AppPlayingNotesOn)
    {
        for(int i=0; i<AppPlayingNotesOn.length; i++)
        {
            AppPlayingNotesOn[i] = _AppPlayingNotesOn;
        }
    }
    /**
     * Note values outside the array bounds, including negative bytes, are ignored.
     */
    public void setAppPlayingNoteOn(byte _NoteValue, boolean _AppPlayingNoteOn)
    {
        if(_NoteValue >= 0 && _NoteValue < AppPlayingNotesOn.length)
        {
            AppPlayingNotesOn[_NoteValue] = _AppPlayingNoteOn;
        }
    }

    /**
     * Scales the input by both 0..127 levels with integer division, applied left to right: 100
     * with playing volume 127 and app volume 64 gives 100*127*64 = 812800, then /127 = 6400, then
     * /127 = 50.
     */
    public int getVolumeCalculate(int _ValueToAudio)
    {
        return _ValueToAudio * AppPlayingVolume * AppVolume / 127 / 127;
    }

    public int[] getNotesValuesCount()
    {
        return NotesValuesCount;
    }

    /**
     * Values outside the note range are dropped without being counted; a valid value increments
     * both the per-note count and the folded count.
     */
    public void addNoteValue(int _Value)
    {
        if(_Value >= 0 && _Value < MidiFileObject.NUMBER_OF_MIDI_NOTES)
        {
            NotesValuesCount[_Value]++;
            NotesNormalizedCount[_Value % MidiFileObject.NUMBER_OF_NOTES]++;
        }
    }

    /**
     * The controller number indexes Controllers directly, so it must be at least 0 and below
     * NUMBER_OF_CONTROLLER_EVENTS; otherwise get throws IndexOutOfBoundsException.
     */
    public void addController(long _Tick, byte _ControllerNumber, short _ControllerValue)
    {
        Controllers.get(_ControllerNumber).add(new MidiFileObjectController(_Tick, _ControllerNumber, _ControllerValue));
    }

    /**
     * Logs the event at debug level, then appends it, so the list keeps call order and
     * getProgramNumber sees only the first call.
     */
    public void addProgramChange(long _Tick, byte _Channel, byte _ProgramValue)
    {
        Log.d("LYDE", "LYDE MidiFileObjectChannel::addProgramChange tick: "+_Tick+", channel: "+_Channel+", programValue: "+_ProgramValue);
        ProgramChanges.add(new MidiFileObjectProgramChange(_Tick, _Channel, _ProgramValue));
    }
}
