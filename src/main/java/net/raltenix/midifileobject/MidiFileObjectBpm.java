/*
 * Holds one tempo segment: its start tick, BPM and microseconds per quarter note, plus a per-tick
 * duration in milliseconds fixed at construction. MidiFileObject later sets its end tick and start
 * time, from which the tick and millisecond durations follow.
 */
package net.raltenix.midifileobject;

import java.io.Serializable;

public class MidiFileObjectBpm implements Serializable {

    private final long Tick;
    private final float Bpm;
    private final int Mpqn;
    private long TickEnd;
    private float StartMilli;
    private float DurationMilli;
    private final float TickDurationMilli;
    private long DurationTick;


    public long getTick() {
        return Tick;
    }

    public long getTickEnd() {
        return TickEnd;
    }

    /**
     * Recomputes both durations from the new end, e.g. ticks 0 to 960 at about 1.0417 ms per tick
     * gives 1000 ms.
     */
    void setTickEnd(long tickEnd) {
        TickEnd = tickEnd;
        DurationTick = TickEnd - Tick;
        DurationMilli = (TickEnd - Tick) * TickDurationMilli;
    }

    public long getDurationTick() {
        return DurationTick;
    }


    public float getBpm() {
        return Bpm;
    }

    public int getMpqn() {
        return Mpqn;
    }


    public float getDurationMilli() {
        return DurationMilli;
    }

    public float getStartMilli() {
        return StartMilli;
    }
    /**
     * Set by MidiFileObject as the previous segment's start plus its duration.
     */
    void setStartMilli(float startMilli) {
        StartMilli = startMilli;
    }

    public float getTickDurationMilli() {
        return TickDurationMilli;
    }


    MidiFileObjectBpm(long tick, float bpm, int mpqn, int resolution)
    {
        Tick = tick;
        Bpm = bpm;
        Mpqn = mpqn;
        StartMilli = 0;
        // 500000 microseconds per quarter note at resolution 480 gives about 1.0417 ms per tick.
        TickDurationMilli = getTickMilliDuration(Mpqn, resolution, 1.0f);
    }

    /**
     * Same formula as MidiFileObject.getTickMilliDuration; a ratio of 1 is always passed here.
     */
    private float getTickMilliDuration(float mpqn, int resolution, float ratio) {
        return mpqn / 1000 / resolution / ratio;
    }
}
