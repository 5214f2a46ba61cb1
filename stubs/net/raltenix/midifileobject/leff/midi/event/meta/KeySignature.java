// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

import net.raltenix.midifileobject.leff.midi.event.MidiEvent;

/** Meta event 0x59, key signature sf mi: sharps (positive) or flats (negative), 0 major or 1 minor. */
public class KeySignature extends MidiEvent
{
    private final int mKey;
    private final int mScale;

    public KeySignature(long tick, int key, int scale)
    {
        super(tick);
        mKey = key;
        mScale = scale;
    }

    public int getKey()
    {
        return mKey;
    }

    public int getScale()
    {
        return mScale;
    }
}
