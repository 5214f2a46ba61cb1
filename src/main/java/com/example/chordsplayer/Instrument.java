/*
 * Holds one instrument: an id used for lookups, a display label and a program number, all set once
 * by the constructor.
 */
package com.example.chordsplayer;

import java.io.Serializable;

public class Instrument implements Serializable {

	private static final long serialVersionUID = -8120580119061987247L;

	int id;
	private String label;
	private int ProgramNumber;

	Instrument(int id, String label, int ProgramNumber) {
		this.id = id;
		this.label = label;
		this.ProgramNumber = ProgramNumber;
	}

	public String getLabel() {
		return this.label;
	}
}
