// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

import net.raltenix.midifileobject.leff.midi.event.MidiEvent;

/** Meta event 0x03, sequence or track name, its raw text bytes kept. */
public class TrackName extends MidiEvent
{
    private final byte[] mData;

    public TrackName(long tick, byte[] data)
    {
        super(tick);
        mData = data;
    }

    public byte[] getData()
    {
        return mData;
    }
}
