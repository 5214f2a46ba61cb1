// Stand-in for the outside MIDI file reader (leff.midi), which no registry serves: a small
// Standard MIDI File reader with only what net.raltenix.midifileobject calls.
package net.raltenix.midifileobject.leff.midi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.raltenix.midifileobject.leff.midi.event.ChannelEvent;
import net.raltenix.midifileobject.leff.midi.event.Controller;
import net.raltenix.midifileobject.leff.midi.event.MidiEvent;
import net.raltenix.midifileobject.leff.midi.event.NoteOn;
import net.raltenix.midifileobject.leff.midi.event.ProgramChange;
import net.raltenix.midifileobject.leff.midi.event.meta.KeySignature;
import net.raltenix.midifileobject.leff.midi.event.meta.Lyrics;
import net.raltenix.midifileobject.leff.midi.event.meta.Tempo;
import net.raltenix.midifileobject.leff.midi.event.meta.Text;
import net.raltenix.midifileobject.leff.midi.event.meta.TimeSignature;
import net.raltenix.midifileobject.leff.midi.event.meta.TrackName;

/**
 * The events of one "MTrk" chunk, in tick order. Every channel message becomes a ChannelEvent
 * (NoteOn, Controller and ProgramChange as their own classes); text, track name, lyrics, tempo,
 * time and key signature meta events are kept; system exclusive and other meta events are
 * skipped. The track ends at its End of Track event (or at the end of the chunk).
 */
public class MidiTrack
{
    private final List<MidiEvent> mEvents = new ArrayList<>();
    long mEndTick;

    MidiTrack(byte[] chunk) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(chunk));
        long tick = 0;
        int runningStatus = 0;
        while(in.available() > 0)
        {
            tick += readVariableLength(in);
            int status = in.readUnsignedByte();
            if(status < 0x80)
            {
                // running status: this byte is the first data byte of a repeated message
                if(runningStatus == 0)
                {
                    throw new IOException("data byte without status");
                }
                mEvents.add(readChannelEvent(in, tick, runningStatus, status));
            }
            else if(status < 0xF0)
            {
                runningStatus = status;
                mEvents.add(readChannelEvent(in, tick, status, in.readUnsignedByte()));
            }
            else if(status == 0xF0 || status == 0xF7)
            {
                runningStatus = 0;
                readData(in); // system exclusive: skipped
            }
            else if(status == 0xFF)
            {
                runningStatus = 0;
                int type = in.readUnsignedByte();
                byte[] data = readData(in);
                if(type == 0x2F)
                {
                    break;
                }
                MidiEvent meta = readMetaEvent(tick, type, data);
                if(meta != null)
                {
                    mEvents.add(meta);
                }
            }
            else
            {
                throw new IOException("bad status byte " + status);
            }
        }
        mEndTick = tick;
    }

    public List<MidiEvent> getEvents()
    {
        return mEvents;
    }

    private static ChannelEvent readChannelEvent(DataInputStream in, long tick, int status, int data1) throws IOException
    {
        int channel = status & 0x0F;
        switch(status & 0xF0)
        {
            case 0x90:
                return new NoteOn(tick, channel, data1, in.readUnsignedByte());
            case 0xB0:
                return new Controller(tick, channel, data1, in.readUnsignedByte());
            case 0xC0:
                return new ProgramChange(tick, channel, data1);
            case 0xD0:
                return new ChannelEvent(tick, channel);
            default: // note off, key pressure, pitch bend: two data bytes
                in.readUnsignedByte();
                return new ChannelEvent(tick, channel);
        }
    }

    private static MidiEvent readMetaEvent(long tick, int type, byte[] data)
    {
        switch(type)
        {
            case 0x01:
                return new Text(tick, data);
            case 0x03:
                return new TrackName(tick, data);
            case 0x05:
                return new Lyrics(tick, data);
            case 0x51:
                return data.length < 3 ? null
                        : new Tempo(tick, ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
            case 0x58:
                return data.length < 4 ? null
                        : new TimeSignature(tick, 0, data[0] & 0xFF, 1 << (data[1] & 0xFF), data[2] & 0xFF, data[3] & 0xFF);
            case 0x59:
                return data.length < 2 ? null : new KeySignature(tick, data[0], data[1]);
            default:
                return null;
        }
    }

    private static byte[] readData(DataInputStream in) throws IOException
    {
        byte[] data = new byte[(int) readVariableLength(in)];
        in.readFully(data);
        return data;
    }

    /** A variable-length quantity: 7 bits a byte, most significant first, the top bit set on all but the last. */
    private static long readVariableLength(DataInputStream in) throws IOException
    {
        long value = 0;
        int b;
        do
        {
            b = in.readUnsignedByte();
            value = (value << 7) | (b & 0x7F);
        }
        while((b & 0x80) != 0);
        return value;
    }
}
