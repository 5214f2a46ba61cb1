/*
 * Fixed catalogue of five instruments built once in a static singleton. List position and id
 * differ, as Classical guitar has id 4 but sits at position 2. Callers must therefore choose
 * between position and id lookups.
 */
package com.example.chordsplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class Instruments implements Serializable {

	private static final long serialVersionUID = -4654239760462419977L;


	private static Instruments INSTANCE = new Instruments();

	private List<Instrument> mInstruments = new ArrayList<Instrument>();

	private Instruments() {

		addInstrument(new Instrument(0,"Piano",0));
		addInstrument(new Instrument(1,"Folk guitar",25));
		addInstrument(new Instrument(4,"Classical guitar",24)); // Nylon
		addInstrument(new Instrument(2,"Banjo",105));
		addInstrument(new Instrument(3,"Koto",107));
	}

	public static Instruments getInstance() {
		return INSTANCE;
	}

	private void addInstrument(Instrument instrument) {
		mInstruments.add(instrument);
	}

	/**
	 * Takes a list position, not an id; ArrayList.get throws for a position outside 0 to 4.
	 */
	public Instrument getInstrument(int position) {
		return mInstruments.get(position);
	}

	/**
	 * Linear scan that keeps the last match; null when no id matches.
	 */
	public Instrument getInstrumentById(int Id) {
		Instrument inst = null;
		for(int i=0;i<mInstruments.size(); i++) {
			if (mInstruments.get(i).id == Id)
				inst = mInstruments.get(i);
		}
		return inst;
	}

	/**
	 * Same scan, returning the list position or -1.
	 */
	public int getInstrumentIndexById(int Id) {
		int index = -1;
		for(int i=0;i<mInstruments.size(); i++) {
			if (mInstruments.get(i).id == Id)
				index = i;
		}
		return index;
	}

	public int getInstrumentCount() {
		return mInstruments.size();
	}
}
