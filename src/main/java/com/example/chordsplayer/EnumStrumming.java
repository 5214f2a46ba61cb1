/*
 * Defines strumming patterns over an eight-note voicing. Each pattern is an ordered list of steps,
 * and each step lists the note positions, from 0 to nbNotes - 1, that sound together. The lists
 * are built with double-brace initialisation, so each constant holds an anonymous ArrayList
 * subclass, and its inner lists come from Arrays.asList, so they are fixed-size.
 */
package com.example.chordsplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EnumStrumming {

    /**
     * all sounds all eight positions in a single step. down plays them one per step from 0 to 7,
     * and up walks the same positions backwards from 7 to 0.
     */
    all("All", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7));
    }}),
    down("Down", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(0));
        add(Arrays.asList(1));
        add(Arrays.asList(2));
        add(Arrays.asList(3));
        add(Arrays.asList(4));
        add(Arrays.asList(5));
        add(Arrays.asList(6));
        add(Arrays.asList(7));
    }}),
    up("Up", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(7));
        add(Arrays.asList(6));
        add(Arrays.asList(5));
        add(Arrays.asList(4));
        add(Arrays.asList(3));
        add(Arrays.asList(2));
        add(Arrays.asList(1));
        add(Arrays.asList(0));
    }}),

    /**
     * The tonal patterns first play position 0 alone. tonal_rest then sounds positions 1 to 7
     * together in a second step, while tonal_rest_up plays them one by one from 7 down to 1.
     */
    tonal_rest("First, rest", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(0));
        add(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
    }}),

    tonal_rest_up("First, rest up", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(0));
        add(Arrays.asList(7));
        add(Arrays.asList(6));
        add(Arrays.asList(5));
        add(Arrays.asList(4));
        add(Arrays.asList(3));
        add(Arrays.asList(2));
        add(Arrays.asList(1));
    }}),

    /**
     * The break patterns hold a null step in second place, between position 0 and the rest, so any
     * code that reads strumming has to accept null entries.
     */
    tonal_break_rest("First, break, rest", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(0));
        add(null);
        add(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
    }}),

    tonal_break_rest_up("First, break, rest up", 8, new ArrayList<List<Integer>>() {{
        add(Arrays.asList(0));
        add(null);
        add(Arrays.asList(7));
        add(Arrays.asList(6));
        add(Arrays.asList(5));
        add(Arrays.asList(4));
        add(Arrays.asList(3));
        add(Arrays.asList(2));
        add(Arrays.asList(1));
    }});

    public String title;
    public List<List<Integer>> strumming;
    public Integer nbNotes;

    EnumStrumming(String Title, Integer nbNotes, List<List<Integer>> eStrumm) {
        this.title = Title;
        this.strumming = eStrumm;
        this.nbNotes = nbNotes;
    }
}
