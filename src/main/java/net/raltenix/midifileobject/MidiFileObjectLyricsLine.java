/*
 * Groups the lyric syllables of one line, with the line's start tick and whether it opens a block.
 * Syllables keep the order they were added in, and the first one is flagged as the line start, so
 * its decoded text drops its leading character.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MidiFileObjectLyricsLine implements Serializable
{
    private final List<MidiFileObjectLyricsSyllable> Syllables;

    private final long Tick;
    private final boolean BlockStart;


    MidiFileObjectLyricsLine(long _Tick, boolean _BlockStart)
    {
        Tick = _Tick;
        BlockStart = _BlockStart;
        Syllables = new ArrayList<>();
    }

    void addLyricsSyllable(long _Tick, int _Track, byte[] _Data, boolean _BlockStart)
    {
        // Passes size() == 0 as the line-start flag, so only the first syllable added to each line
        // gets it.
        Syllables.add(new MidiFileObjectLyricsSyllable(_Tick, _Track, _Data, _BlockStart, Syllables.size() == 0));
    }

    public long getTick()
    {
        return Tick;
    }
    public boolean isBlockStart()
    {
        return BlockStart;
    }

    public List<MidiFileObjectLyricsSyllable> getSyllables()
    {
        return Syllables;
    }
    public int getSyllablesCount()
    {
        return Syllables.size();
    }
    public MidiFileObjectLyricsSyllable getSyllable(int _Index)
    {
        // Out-of-range indexes return null rather than throwing.
        if(_Index >= 0 && _Index < Syllables.size())
        {
            return Syllables.get(_Index);
        }
        return null;
    }
    /**
     * Concatenates each syllable's decoded text in order; a line with no syllables yields an empty
     * string.
     */
    public String getDecodedString(String _charsetName)
    {
        String result = "";
        for(int i=0; i<Syllables.size(); i++)
        {
            result += Syllables.get(i).getDecodedString(_charsetName);
        }
        return result;
    }
}
