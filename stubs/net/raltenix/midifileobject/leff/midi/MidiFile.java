// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Standard MIDI File read from a stream: the "MThd" header (format, track count, ticks per
 * quarter note) and its "MTrk" chunks. Other chunk types are skipped, as the format asks.
 * A stream that is not a MIDI file or ends too early throws IOException.
 */
public class MidiFile
{
    private final int mType;
    private final int mResolution;
    private final List<MidiTrack> mTracks = new ArrayList<>();
    private long mLengthInTicks;

    public MidiFile(InputStream stream) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        if(in.readInt() != 0x4D546864) // "MThd"
        {
            throw new IOException("not a MIDI file");
        }
        int headerLength = in.readInt();
        mType = in.readUnsignedShort();
        int trackCount = in.readUnsignedShort();
        int division = in.readUnsignedShort();
        if(headerLength < 6 || (division & 0x8000) != 0)
        {
            throw new IOException("unsupported MIDI header");
        }
        mResolution = division;
        in.skipBytes(headerLength - 6);

        while(mTracks.size() < trackCount)
        {
            int chunkType = in.readInt();
            byte[] chunk = new byte[in.readInt()];
            in.readFully(chunk);
            if(chunkType == 0x4D54726B) // "MTrk"
            {
                MidiTrack track = new MidiTrack(chunk);
                mTracks.add(track);
                // the file lasts as long as its longest track
                mLengthInTicks = Math.max(mLengthInTicks, track.mEndTick);
            }
        }
    }

    public int getType()
    {
        return mType;
    }

    public int getResolution()
    {
        return mResolution;
    }

    public long getLengthInTicks()
    {
        return mLengthInTicks;
    }

    public List<MidiTrack> getTracks()
    {
        return mTracks;
    }
}
