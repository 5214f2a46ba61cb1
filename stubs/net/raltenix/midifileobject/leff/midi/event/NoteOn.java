// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event;

/** Status 0x9n; a velocity of 0 stands for a note off. */
public class NoteOn extends ChannelEvent
{
    private final int mNoteValue;
    private final int mVelocity;

    public NoteOn(long tick, int channel, int noteValue, int velocity)
    {
        super(tick, channel);
        mNoteValue = noteValue;
        mVelocity = velocity;
    }

    public int getNoteValue()
    {
        return mNoteValue;
    }

    public int getVelocity()
    {
        return mVelocity;
    }
}
