// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event;

/** Status 0xBn: control change. */
public class Controller extends ChannelEvent
{
    private final int mControllerType;
    private final int mValue;

    public Controller(long tick, int channel, int controllerType, int value)
    {
        super(tick, channel);
        mControllerType = controllerType;
        mValue = value;
    }

    public int getControllerType()
    {
        return mControllerType;
    }

    public int getValue()
    {
        return mValue;
    }
}
