// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

/** Meta event 0x05, lyric. */
public class Lyrics extends TextualEvent
{
    public Lyrics(long tick, byte[] data)
    {
        super(tick, data);
    }

    public String getLyric()
    {
        return bytesAsText();
    }
}
