// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

import java.nio.charset.StandardCharsets;

import net.raltenix.midifileobject.leff.midi.event.MidiEvent;

/** Meta event 0x05, lyric, its raw text bytes kept. */
public class Lyrics extends MidiEvent
{
    private final byte[] mData;

    public Lyrics(long tick, byte[] data)
    {
        super(tick);
        mData = data;
    }

    public byte[] getData()
    {
        return mData;
    }

    /** The bytes as ISO-8859-1, one char a byte; the caller decodes getData() with its own charset. */
    public String getLyric()
    {
        return new String(mData, StandardCharsets.ISO_8859_1);
    }
}
