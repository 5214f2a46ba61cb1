// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

import net.raltenix.midifileobject.leff.midi.event.MidiEvent;

/** Meta event 0x51, set tempo: microseconds per quarter note (24 bits). */
public class Tempo extends MidiEvent
{
    private final int mMpqn;

    public Tempo(long tick, int mpqn)
    {
        super(tick);
        mMpqn = mpqn;
    }

    public int getMpqn()
    {
        return mMpqn;
    }

    /** Quarter notes per minute. */
    public float getBpm()
    {
        return 60000000f / mMpqn;
    }
}
