// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event;

/** Status 0xCn. */
public class ProgramChange extends ChannelEvent
{
    private final int mProgramNumber;

    public ProgramChange(long tick, int channel, int programNumber)
    {
        super(tick, channel);
        mProgramNumber = programNumber;
    }

    public int getProgramNumber()
    {
        return mProgramNumber;
    }
}
