// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

import java.nio.charset.StandardCharsets;

import net.raltenix.midifileobject.leff.midi.event.MidiEvent;

/** A meta event that carries text, its raw bytes kept. */
public abstract class TextualEvent extends MidiEvent
{
    private final byte[] mData;

    TextualEvent(long tick, byte[] data)
    {
        super(tick);
        mData = data;
    }

    public byte[] getData()
    {
        return mData;
    }

    /** The bytes as ISO-8859-1, one char a byte; the caller decodes getData() with its own charset. */
    String bytesAsText()
    {
        return new String(mData, StandardCharsets.ISO_8859_1);
    }
}
