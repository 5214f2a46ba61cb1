// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

/** Meta event 0x03, sequence or track name. */
public class TrackName extends TextualEvent
{
    public TrackName(long tick, byte[] data)
    {
        super(tick, data);
    }
}
