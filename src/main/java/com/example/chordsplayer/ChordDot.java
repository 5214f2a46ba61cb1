/*
 * Models one chord: a root note index, an index into the ChordsArray.list templates and the
 * chord's interval set, plus playback settings for strumming, arpeggio speed and arpeggio length.
 * Adding or removing an interval marks the chord as custom (scaleId -1) and then searches the
 * templates for the same set, so scaleId and ChordIntervals stay in step. Each playback setting
 * has its own value, a stored inherited value and a flag; while the flag is set, every new
 * inherited value overwrites the chord's own value. getTitle turns the root, the template or
 * custom title and a note offset into display text.
 */
package com.example.chordsplayer;

import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

public class ChordDot implements Serializable {
    private static final long serialVersionUID = 1L;
    boolean heritStrumming;
    EnumStrumming strummingEnum;

    /**
     * A value of -1 means there is no root note; getTitle then returns "?*" for a non-empty custom
     * set, and an empty string otherwise.
     */
    int tonalId = -1;

    /**
     * Holds -1 for a custom interval set; otherwise it indexes ChordsArray.list, and
     * ChordIntervals holds that template's intervals.
     */
    private int scaleId = 0;
    int[] ChordIntervals;
    private String customTitle ;

    private boolean active = false;

    public boolean isActive() {
        return active;
    }

    public int getTonalId() {
        return tonalId;
    }

    public int getScaleId() {
        return scaleId;
    }

    public int[] getChordIntervals()
    {return ChordIntervals;}

    // Getter
    public String getTitle(int offset) {

        String titleResult = "";
        EnumNote[] enumNotes = EnumNote.values();

        // tonalId+offset wraps round the twelve notes. A template title wins. A custom interval
        // set shows the note plus customTitle, or the note plus "?" without one.
        if (tonalId >= 0 && scaleId >= 0) {
            // The template string gets the shifted note's title as its only argument; with twelve
            // notes, tonalId 11 and offset 2 wrap to index 1.
            titleResult = String.format(
                    ChordsArray.list.get(scaleId).templateString,
                    enumNotes[(tonalId+offset) % enumNotes.length].title );
        } else if (tonalId >= 0 && ChordIntervals.length > 0) {
            if (customTitle != null)
                titleResult = String.format(
                        "%s%s",
                        enumNotes[(tonalId+offset) % enumNotes.length].title,
                        customTitle);
            else
                titleResult = String.format(
                    "%s?",
                    enumNotes[(tonalId+offset) % enumNotes.length].title);

        } else if (scaleId < 0 && ChordIntervals.length > 0) {
            // Reached only for a non-empty custom set with no root note; an empty set, or a
            // template with no root, leaves the empty string.
            titleResult = "?*";
        }
        return titleResult;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }




    private EnumStrumming strummingEnumHerited;

    boolean heritChordsArpeggioSpeed;
    private int chordsArpeggioSpeed;
    private int chordsArpeggioSpeedHerited;
    public int getChordsArpeggioSpeed() {
        return chordsArpeggioSpeed;
    }

    boolean heritChordsArpeggioLenght;
    private int chordsArpeggioLenght ;
    private int chordsArpeggioLenghtHerited;
    public int getChordsArpeggioLenght() {
        return chordsArpeggioLenght;
    }


    /**
     * Starts on template 0, so ChordsArray.list must already be filled; otherwise setScaleId falls
     * back to -1 with empty intervals. Every setting starts out inheriting, with its own and
     * inherited values equal.
     */
    ChordDot(EnumStrumming strumming_enum,
             int chordsArpeggioSpeed,
             int chordsArpeggioLenght)
    {
        setScaleId(0);

        strummingEnum = strumming_enum;
        strummingEnumHerited = strummingEnum;
        heritStrumming = true ;

        this.chordsArpeggioSpeed = chordsArpeggioSpeed;
        this.chordsArpeggioSpeedHerited = this.chordsArpeggioSpeed;
        this.heritChordsArpeggioSpeed = true;

        this.chordsArpeggioLenght = chordsArpeggioLenght;
        this.chordsArpeggioLenghtHerited = this.chordsArpeggioLenght;
        this.heritChordsArpeggioLenght = true;

    }


    // Setter
    public void setActive(boolean isActive) {
        active = isActive;
    }

    public void setTonalId(int tonal_id) {
        tonalId = tonal_id;
    }
    public void setScaleId(int scaleId) {
        this.scaleId = scaleId;

        // Any value below -1 collapses to the custom marker -1. An index past the end of the list
        // does too, after a log line.
        if (this.scaleId < -1) {
            this.scaleId = -1;
        }

        if (this.scaleId >= ChordsArray.list.size())
        {
            Log.d("LYDE","LYDE setScaleId scaleId < ChordsArray.list.size(), " + this.scaleId + "<" + ChordsArray.list.size());
            this.scaleId = -1;
        }

        if (this.scaleId >= 0)
        {
            if (this.scaleId < ChordsArray.list.size()) {
                // Assigns the template's own array; the edit methods below replace ChordIntervals
                // with new arrays rather than writing into this one.
                ChordIntervals = ChordsArray.list.get(this.scaleId).intervals;
            }
        }
        else
        {
            ChordIntervals = new int[0];
        }
    }



    public void setStrummingEnum(EnumStrumming strumming_enum) {
        strummingEnum = strumming_enum;

    }
    /**
     * Always records the inherited strumming but applies it only while inheritance is on, so an
     * explicitly chosen value otherwise survives.
     */
    public void setStrummingEnumHerit(EnumStrumming strumming_enum) {
        strummingEnumHerited = strumming_enum;
        if (heritStrumming)
            setStrummingEnum(strumming_enum);
    }
    public void setHeritStrumming(boolean pHeritStrumming)
    {
        heritStrumming = pHeritStrumming;
        // Turning inheritance on replaces the own value with the last inherited one; turning it
        // off keeps whatever value is current.
        if (heritStrumming)
            setStrummingEnum(strummingEnumHerited);
    }


    public void setChordsArpeggioSpeed(int pValue){
        chordsArpeggioSpeed = pValue;
    }
    /**
     * Same pattern as strumming: with inheritance off, passing 120 only stores it, and a later
     * setHeritChordsArpeggioSpeed(true) applies 120.
     */
    public void setChordsArpeggioSpeedHerit(int pValue){
        chordsArpeggioSpeedHerited = pValue;
        if (heritChordsArpeggioSpeed)
            setChordsArpeggioSpeed(pValue);
    }
    public void setHeritChordsArpeggioSpeed(boolean pHeritChordsArpeggioSpeed){
        heritChordsArpeggioSpeed = pHeritChordsArpeggioSpeed;
    if (heritChordsArpeggioSpeed)
            setChordsArpeggioSpeed(chordsArpeggioSpeedHerited);
    }

    public void setChordsArpeggioLenght(int pValue){
        chordsArpeggioLenght = pValue;
    }
    /**
     * Same inherit-or-keep pattern as the speed setters, applied to arpeggio length.
     */
    public void setChordsArpeggioLenghtHerit(int pValue){
        chordsArpeggioLenghtHerited = pValue;
        if (heritChordsArpeggioLenght)
            setChordsArpeggioLenght(pValue);
    }
    public void setHeritChordsArpeggioLenght(boolean pHeritChordsArpeggioLenght){
         heritChordsArpeggioLenght = pHeritChordsArpeggioLenght;
        if (heritChordsArpeggioLenght)
            setChordsArpeggioLenght(chordsArpeggioLenghtHerited);
    }



    // add interval
    public void addChordInterval(int interval) {
        // if the interval is not in the chord , then add it.
        if (intContains(ChordIntervals, interval) == false) {
            // Example: {0,4} plus 7 becomes {0,4,7} after sorting, the chord is marked custom, and
            // checkIntervalsInChord may then find a template with exactly these intervals. The
            // guard ignores an interval that is already present.
            ChordIntervals = Arrays.copyOf(ChordIntervals, ChordIntervals.length + 1);
            ChordIntervals[ChordIntervals.length - 1] = interval;
            Arrays.sort(ChordIntervals);
            scaleId = -1;
            checkIntervalsInChord();
        }
    }

    // remove interval
    public void removeChordInterval(int interval){
        // if the interval is in the chord , then remove it.
        if (intContains(ChordIntervals,interval)){
            // Suppression de l'intervalle d'un tableau.
            int pos = 0;
            // Copies the remaining intervals in order into an array one shorter; removing the only
            // interval leaves an empty set.
            int[] newIntervalles = new int[ChordIntervals.length-1];
            for(int i = 0; i < ChordIntervals.length; i++) {
                if(ChordIntervals[i] != interval){
                    newIntervalles[pos] = ChordIntervals[i];
                    pos++;
                }

            }
            ChordIntervals= Arrays.copyOf(newIntervalles,newIntervalles.length);
            scaleId = -1;
            checkIntervalsInChord();
        }
    }

    /**
     * Scans the whole array without stopping early; an empty array gives false.
     */
    private boolean intContains(int[] intArr, int interval) {
        boolean contain = false;
        for (int in:intArr) {
            if(in == interval)
                contain = true;
        }
        return contain;
    }

    // picks the last known chord whose intervals match the current ones
    private void checkIntervalsInChord() {
        // A template matches when it has the same length and contains every current interval;
        // because the loop never breaks, the last matching index wins.
        int i = -1;
        boolean in;
        for (int k =0;k < ChordsArray.list.size();k++){
            in = false;
            if (ChordsArray.list.get(k).intervals.length == ChordIntervals.length) {
                in = true;
                for (int j:ChordIntervals){
                    if(!intContains(ChordsArray.list.get(k).intervals,j))
                        in=false;
                }
            }
            if (in)
                i = k;
        }
        // If no template matches, scaleId stays -1 and the custom intervals are kept; otherwise
        // setScaleId swaps in the template's own array.
        if (i>=0)
            setScaleId(i);
    }
}
