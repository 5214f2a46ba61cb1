// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event;

/** A channel message (status 0x80 to 0xE0); the ones read by the caller have subclasses. */
public class ChannelEvent extends MidiEvent
{
    private final int mChannel;

    public ChannelEvent(long tick, int channel)
    {
        super(tick);
        mChannel = channel;
    }

    /** 0 to 15 */
    public int getChannel()
    {
        return mChannel;
    }
}
