/*
 * Lists scales and chord types as semitone offsets from a root note, where 0 is the root. Each
 * entry also has a flag that tells chords from scales, a display title and a String.format-style
 * template with one %s placeholder, such as "%sm7".
 */
package com.example.chordsplayer;

public enum EnumScale {

    /**
     * The four scale entries have isChord false and an empty title and template. For example, M
     * steps 0, 2, 4, 5, 7, 9, 11 through the seven notes of a major scale.
     */
    M(new int[]{0, 2, 4, 5, 7, 9, 11}, false, "", ""), m(new int[]{0, 2, 3, 5, 7, 9, 11}, false, "", ""),
    M7(new int[]{0, 2, 4, 5, 7, 9, 10}, false, "", ""), m7(new int[]{0, 2, 3, 5, 7, 9, 10}, false, "", ""),
    /**
     * Chord offsets are semitones stacked above the root. ChordM {0, 4, 7} adds a major third and
     * a fifth, and Chordm only lowers the third from 4 to 3.
     */
    ChordM(new int[]{0, 4, 7}, true, "Major", "%s"), Chordm(new int[]{0, 3, 7}, true, "Minor", "%sm"),
    ChordAug(new int[]{0, 4, 8}, true, "Augmented", "%saug"),
    ChordDim(new int[]{0, 3, 6}, true, "Diminished", "%sdim"),
    ChordSus4(new int[]{0, 5, 7}, true, "Suspended 4", "%ssus4"),
    ChordSus2(new int[]{0, 2, 7}, true, "Suspended 2", "%ssus2"),
    ChordM7(new int[]{0, 4, 7, 10}, true, "Dominant 7th", "%s7"),
    Chordm7(new int[]{0, 3, 7, 10}, true, "Minor 7th", "%sm7"),
    ChordM7M(new int[]{0, 4, 7, 11}, true, "Major 7th", "%s7M"),
    Chordm7M(new int[]{0, 3, 7, 11}, true, "m7M", "%sm7M"),
    ChordM7m5b(new int[]{0, 4, 6, 10}, true, "Dominant 7th flat 5", "%s7(b5)"),
    ChordM7m5d(new int[]{0, 4, 8, 10}, true, "7m5#", "%sM7m5#"),
    Chordm5b7bb(new int[]{0, 3, 6, 9}, true, "Diminished 7th", "%sdim7"),
    ChordM9(new int[]{0, 2, 4, 7, 11}, true, "Major 9th", "%s9"),
    Chordm9(new int[]{0, 2, 3, 7, 10}, true, "Minor 9th", "%sm9"),
    ChordM11(new int[]{0, 2, 4, 5, 7, 11}, true, "Major 11th", "%s11"),
    Chordm11(new int[]{0, 2, 3, 5, 7, 10}, true, "Minor 11th", "%sm11"),
    ChordM4(new int[]{0, 4, 5, 7}, true, "4", "%s4"),
    Chordm4(new int[]{0, 3, 5, 7}, true, "m4", "%sm4"), ChordM6M(new int[]{0, 4, 7, 9}, true, "Major 6th", "%s6"),
    Chordm6M(new int[]{0, 3, 7, 9}, true, "Minor 6th", "%sm6");

    public int[] intervals;
    public boolean isChord;
    public String title;
    public String templateString;

    /**
     * Stores the given interval array itself, and every field is public and non-final.
     */
    EnumScale(int[] intervals, boolean isChord, String title, String ChordTemplate) {
        this.intervals = intervals;
        this.isChord = isChord;
        this.title = title;
        this.templateString = ChordTemplate;
    }

}
