/*
 * Holds the EnumScale values flagged as chords, in declaration order, and their list positions
 * serve as scale ids.
 */
package com.example.chordsplayer;

import java.util.ArrayList;
import java.util.List;

public class ChordsArray {
	public static List<EnumScale> list;
	
	static {
		list = new ArrayList<>();

		
		for (EnumScale s : EnumScale.values())
			if (s.isChord)
				list.add(s);
	}
    
}
