/*
 * Holds one lyric fragment as raw bytes, with its tick, its track and flags for block and line
 * starts. It decodes the bytes on demand with the charset the caller gives.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MidiFileObjectLyricsSyllable implements Serializable
{

    private final long Tick;
    private final int TrackIndex;
    private final byte[] Data;
    private final boolean BlockStart;
    private final boolean LineStart;

    MidiFileObjectLyricsSyllable(long _Tick, int _TrackIndex, byte[] _Data, boolean _BlockStart, boolean _LineStart)
    {
        Tick = _Tick;
        TrackIndex = _TrackIndex;
        // Keeps the caller's array as is, without copying, so later changes to that array show up
        // in getData and in decoding.
        Data = _Data;
        BlockStart = _BlockStart;
        LineStart = _LineStart;
    }

    public long getTick()
    {
        return Tick;
    }
    /**
     * Widens the stored int track index to long.
     */
    public long getTrackIndex()
    {
        return TrackIndex;
    }
    public byte[] getData()
    {
        return Data;
    }
    public boolean isBlockStart()
    {
        return BlockStart;
    }
    public boolean isLineStart()
    {
        return LineStart;
    }

    /**
     * An unsupported charset name prints the stack trace and returns null.
     */
    public String getDecodedString(String _charsetName)
    {
        String lyric = null;
        try
        {
            lyric = new String(Data, _charsetName);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // For line or block starts, the first character is dropped, so "xab" becomes "ab". Empty
        // data has no such character and is returned as it is.
        return lyric != null && !lyric.isEmpty() && (BlockStart || LineStart) ? lyric.substring(1) : lyric;
    }
}
