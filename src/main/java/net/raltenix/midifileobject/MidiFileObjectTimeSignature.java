/*
 * Copies the fields of a parsed time signature event. Once the end tick is known, it works out how
 * many ticks one bar takes and how many bars the signature spans. The bar values read -1 until
 * setTickEnd is called with the file's ticks per quarter note.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;

import net.raltenix.midifileobject.leff.midi.event.meta.TimeSignature;

public class MidiFileObjectTimeSignature implements Serializable
{
    private final long Tick;
    private long TickEnd;
    private long DurationTick;
    private float BarTickDuration;
    private float NumberOfBars;

    private final int Meter;
    private final int Division;
    private final int Numerator;
    private final int DenominatorValue;
    private final int RealDenominator;


    MidiFileObjectTimeSignature(TimeSignature timeSignature)
    {
        Tick = timeSignature.getTick();
        Meter = timeSignature.getMeter();
        Division = timeSignature.getDivision();
        Numerator = timeSignature.getNumerator();
        DenominatorValue = timeSignature.getDenominatorValue();
        RealDenominator = timeSignature.getRealDenominator();
        // -1 marks the bar values as not yet computed.
        BarTickDuration = -1;
        NumberOfBars = -1;
    }

    public long getTick()
    {
        return Tick;
    }
    public long getTickEnd()
    {
        return TickEnd;
    }
    void setTickEnd(long _TickEnd, int _TicksPerQuarterNote)
    {
        TickEnd = _TickEnd;
        DurationTick = TickEnd-Tick;
        // A bar holds Numerator notes of 4 / RealDenominator quarter notes. For example, 480 ticks
        // per quarter note, Numerator 6 and RealDenominator 8 give 1440.0.
        BarTickDuration = (float)_TicksPerQuarterNote * 4 * Numerator / RealDenominator;
        // Float division keeps partial bars: 5760 ticks at 1440 ticks per bar gives 4.0, and 6480
        // gives 4.5.
        NumberOfBars = DurationTick / BarTickDuration;
    }
    /**
     * Returns the long duration widened to float.
     */
    public float getDurationTick()
    {
        return DurationTick;
    }
    public float getBarTickDuration()
    {
        return BarTickDuration;
    }
    public float getNumberOfBars()
    {
        return NumberOfBars;
    }

    public int getMeter()
    {
        return Meter;
    }
    public int getDivision()
    {
        return Division;
    }

    public int getNumerator()
    {
        return Numerator;
    }
    public int getDenominatorValue()
    {
        return DenominatorValue;
    }
    public int getRealDenominator()
    {
        return RealDenominator;
    }
}
