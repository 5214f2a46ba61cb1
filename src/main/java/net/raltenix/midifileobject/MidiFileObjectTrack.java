/*
 * Holds one track's index, app enable flag, event counters and raw name bytes. The counters start
 * at 0 and are raised through the add methods or overwritten through the setters. The name is kept
 * as bytes and decoded only when asked, with the charset the caller passes.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MidiFileObjectTrack implements Serializable
{
    private int Index;
    private boolean AppEnable;

    private int EventsCount;
    private int ChannelEventsCount;
    private int NoteOnEventsCount;

    private byte[] NameData;

    MidiFileObjectTrack(int _Index)
    {
        Index = _Index;
        AppEnable =true;
        EventsCount = 0;
        ChannelEventsCount = 0;
        NoteOnEventsCount = 0;
        // Starts as an empty array, so getDecodedName has bytes to decode before any name is set;
        // an unnamed track decodes to an empty string.
        NameData = new byte[0];
    }

    public int getIndex()
    {
        return Index;
    }
    /**
     * A null argument is ignored and the previous name is kept, so this method never sets NameData
     * to null.
     */
    public void setNameData(byte[] _NameData)
    {
        if(_NameData != null)
        {
            NameData = _NameData;
        }
    }

    /**
     * Returns null when the charset name is unsupported, after printing the stack trace.
     */
    public String getDecodedName(String _charsetName)
    {
        if(NameData != null)
        {
            try
            {
                return new String(NameData, _charsetName);
            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isAppEnable()
    {
        return AppEnable;
    }

    public void setAppEnable(boolean _AppEnable)
    {
        AppEnable = _AppEnable;
    }

    public int getEventsCount()
    {
        return EventsCount;
    }
    public void setEventsCount(int _EventsCount)
    {
        EventsCount = _EventsCount;
    }
    /**
     * Adds the given amount rather than a fixed step of one.
     */
    public void addEvent(int _EventsCount)
    {
        EventsCount += _EventsCount;
    }
    public int getChannelEventsCount()
    {
        return ChannelEventsCount;
    }
    public void setChannelEventsCount(int _ChannelEventsCount)
    {
        ChannelEventsCount = _ChannelEventsCount;
    }
    public void addChannelEvent(int _ChannelEventsCount)
    {
        ChannelEventsCount += _ChannelEventsCount;
    }
    public int getNoteOnEventsCount()
    {
        return NoteOnEventsCount;
    }

    public void setNoteOnEventsCount(int _NoteOnEventsCount)
    {
        NoteOnEventsCount = _NoteOnEventsCount;
    }
    public void addNoteOnEvent(int _NoteOnEventsCount)
    {
        NoteOnEventsCount += _NoteOnEventsCount;
    }
}
