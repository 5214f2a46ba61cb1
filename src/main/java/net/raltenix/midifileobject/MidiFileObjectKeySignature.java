/*
 * Records a key signature event with its track, start tick, key and scale, and its span once the
 * end tick is known. setTickEnd stores the end and derives the duration as end minus start; until
 * it is called, both read as 0.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;

public class MidiFileObjectKeySignature implements Serializable
{
    private final int Track;
    private final long Tick;
    private long TickEnd;
    private long DurationTick;
    private final int Key;
    private final int Scale;

    public MidiFileObjectKeySignature(int _Track, long _Tick, int _Key, int _Scale) {
        Track = _Track;
        Tick = _Tick;
        Key = _Key;
        Scale = _Scale;
    }

    public int getTrack()
    {
        return Track;
    }
    public long getTick()
    {
        return Tick;
    }
    public long getTickEnd()
    {
        return TickEnd;
    }
    void setTickEnd(long _TickEnd)
    {
        TickEnd = _TickEnd;
        DurationTick = TickEnd-Tick;
    }
    public float getDurationTick()
    {
        return DurationTick;
    }
    public int getKey()
    {
        return Key;
    }
    public int getScale()
    {
        return Scale;
    }


}
