// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi.event.meta;

import net.raltenix.midifileobject.leff.midi.event.MidiEvent;

/**
 * Meta event 0x58, time signature nn dd cc bb: numerator, denominator as a power of 2, MIDI
 * clocks per metronome click (meter) and 32nd notes per quarter note (division).
 */
public class TimeSignature extends MidiEvent
{
    private final int mNumerator;
    private final int mDenominator;
    private final int mMeter;
    private final int mDivision;

    /** realDenominator is the note value itself (4 for 3/4); delta, the delta time, is not kept. */
    public TimeSignature(long tick, long delta, int numerator, int realDenominator, int meter, int division)
    {
        super(tick);
        mNumerator = numerator;
        mDenominator = Integer.numberOfTrailingZeros(realDenominator);
        mMeter = meter;
        mDivision = division;
    }

    public int getNumerator()
    {
        return mNumerator;
    }

    /** The power of 2 as stored in the file (2 for a quarter note). */
    public int getDenominatorValue()
    {
        return mDenominator;
    }

    public int getRealDenominator()
    {
        return 1 << mDenominator;
    }

    public int getMeter()
    {
        return mMeter;
    }

    public int getDivision()
    {
        return mDivision;
    }
}
