package net.raltenix.midifileobject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * One info text of the file ("@T" title text or "XFln" language text), its raw bytes kept
 * undecoded until the charset of the song is known.
 */
public class MidiFileObjectInfoText implements Serializable
{
    public static final int INFO_TEXT_TYPE_DEFAULT = 0;
    public static final int INFO_TEXT_TYPE_XFLN = 1;

    private final byte[] Data;
    private final int Type;
    private String DetectedCharsetEncoding;
    private String CharsetEncoding;

    MidiFileObjectInfoText(byte[] _Data, String _CharsetEncoding, int _Type)
    {
        Data = _Data;
        DetectedCharsetEncoding = _CharsetEncoding;
        CharsetEncoding = _CharsetEncoding;
        Type = _Type;
    }

    void setDetectedCharsetEncoding(String _DetectedCharsetEncoding)
    {
        DetectedCharsetEncoding = _DetectedCharsetEncoding;
    }
    void setCharsetEncoding(String _CharsetEncoding)
    {
        CharsetEncoding = _CharsetEncoding;
    }

    public int getType()
    {
        return Type;
    }

    /**
     * The whole text decoded with the current charset, or null when the charset name is not
     * supported.
     */
    public String getDecodedString()
    {
        String text = null;
        try
        {
            text = new String(Data, CharsetEncoding);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return text;
    }
}
