/*
 * Records a program change for a channel at a tick. setTickEnd later sets where it stops and
 * derives the duration as end minus start, so 960 to 2880 gives 1920; both stay 0 until that call.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;

public class MidiFileObjectProgramChange implements Serializable
{
    private final long Tick;
    private long TickEnd;
    private long DurationTick;
    private final byte Channel;
    private final byte ProgramValue;

    MidiFileObjectProgramChange(long _Tick, byte _Channel, byte _ProgramValue) {
        Tick = _Tick;
        Channel = _Channel;
        ProgramValue = _ProgramValue;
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
    public long getDurationTick()
    {
        return DurationTick;
    }
    public byte getChannel()
    {
        return Channel;
    }
    public byte getProgramValue()
    {
        return ProgramValue;
    }
}
