// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event;

/** An event of a track at its absolute tick (the sum of the delta times before it). */
public abstract class MidiEvent
{
    private final long mTick;

    protected MidiEvent(long tick)
    {
        mTick = tick;
    }

    public long getTick()
    {
        return mTick;
    }
}
