/*
 * Tracks one drum note: how often it occurs in the file, plus its enable flag, on/off flag and
 * sounding count during playback. Disabling it through setEnable also clears its playing flag, so
 * a disabled drum does not read as sounding.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;

public class MidiFileObjectDrum implements Serializable
{
    private final byte NoteValue;
    private int NotesCount;

    private boolean AppEnable;
    private int AppPlayingNoteOnCount;
    private boolean AppPlayingNoteOn;

    MidiFileObjectDrum(byte _NoteValue)
    {
        NoteValue = _NoteValue;
        NotesCount = 0;

        AppEnable = true;
        AppPlayingNoteOn = false;
    }


    public boolean isAppEnable()
    {
        return AppEnable;
    }

    public int getNoteValue()
    {
        return NoteValue;
    }

    public int getNotesCount()
    {
        return NotesCount;
    }
    public void addNoteCount()
    {
        NotesCount++;
    }
    public void removeNoteCount()
    {
        // Stops at zero, so extra removals leave the count at 0.
        if(NotesCount > 0) NotesCount--;
    }

    public boolean getAppPlayingNoteOn()
    {
        return AppPlayingNoteOn;
    }
    public void setAppPlayingNoteOn(boolean _AppPlayingNoteOn)
    {
        AppPlayingNoteOn = _AppPlayingNoteOn;
    }
    public int getAppPlayingNoteOnCount()
    {
        return AppPlayingNoteOnCount;
    }
    public void setAppAppPlayingNoteOnCount(int _AppPlayingNoteOnCount)
    {
        AppPlayingNoteOnCount = _AppPlayingNoteOnCount;
    }
    public void addAppAppPlayingNoteOnCount(int _AppPlayingNoteOnCount)
    {
        AppPlayingNoteOnCount += _AppPlayingNoteOnCount;
    }
    /**
     * Subtracts and then clamps at zero, so the count never goes negative.
     */
    public void removeAppAppPlayingNoteOnCount(int _AppPlayingNoteOnCount)
    {
        AppPlayingNoteOnCount -= _AppPlayingNoteOnCount;
        if(AppPlayingNoteOnCount < 0)
        {
            AppPlayingNoteOnCount = 0;
        }
    }

    /**
     * Only disabling clears the playing flag; enabling leaves that flag as it is.
     */
    public void setEnable(boolean _Enable)
    {
        AppEnable = _Enable;
        if(!AppEnable)
        {
            AppPlayingNoteOn = false;
        }
    }
}
