/*
 * Holds one control change: the tick it falls on, the controller number and its value. The fields
 * are final with getters only, and only code in this package can create one.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;

/**
 * One control change of a channel: its tick, controller number and value.
 */
public class MidiFileObjectController implements Serializable
{
    private final long Tick;
    private final byte ControllerNumber;
    private final short ControllerValue;

    MidiFileObjectController(long _Tick, byte _ControllerNumber, short _ControllerValue)
    {
        Tick = _Tick;
        ControllerNumber = _ControllerNumber;
        ControllerValue = _ControllerValue;
    }

    public long getTick()
    {
        return Tick;
    }
    public byte getControllerNumber()
    {
        return ControllerNumber;
    }
    public short getControllerValue()
    {
        return ControllerValue;
    }
}
