/*
 * Holds one sequence of a song as an ordered list of measures plus its playback settings: beats
 * per measure, tempo precision, hi-hat precision, strumming, and chords arpeggio speed and length.
 * Changing a setting pushes the new value down to every measure. Strumming and each arpeggio
 * setting has three parts: a local value, an inherited value and an inherit flag. Setting the
 * inherited value while the flag is on, or turning the flag on, copies the inherited value into
 * the local one and then passes it to each measure. MeasuresIdCpt is the measure count, and
 * addMeasure and deleteMeasure keep it equal to the list size.
 */
package com.example.chordsplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sequence implements Cloneable, Serializable {

	private static final long serialVersionUID = -5377702804203004555L;
	
	/**
	 * Number of measures the constructor creates.
	 */
	private int InitNbMeasure = 4;
	
	/**
	 * Stays -1 until setIndex is called.
	 */
	private int index = -1;
	private int id;
	String title;
	private int nbBeats = 4;
	/**
	 * Measure count, and also the id and list position given to the next measure added.
	 */
	int MeasuresIdCpt = 0;
	
	private int SongTempoPrecision;
	private boolean HeritTempoPrecision = true;
	/**
	 * 0 means no own value, so getTempoPrecision falls back to SongTempoPrecision.
	 */
	private int TempoPrecision = 0;
	private int HitHatPrecision = 1;
	
	EnumStrumming strummingEnum;
	private EnumStrumming strummingEnumHerited;
	boolean heritStrumming;
	
	private int chordsArpeggioSpeed;
	private int chordsArpeggioSpeedHerited;
	boolean heritChordsArpeggioSpeed;
	private int chordsArpeggioLenght;
	private int chordsArpeggioLenghtHerited;
	boolean heritChordsArpeggioLenght;
	
	private List<Measure> Measures;
	
	public Sequence(int Id, int SongTempoPrecision, EnumStrumming strummingEnum, int chordsArpeggioSpeed, int chordsArpeggioLenght) {
		
		this.strummingEnum = strummingEnum;
		strummingEnumHerited = this.strummingEnum;
		heritStrumming = true;
		this.chordsArpeggioSpeed = chordsArpeggioSpeed;
		chordsArpeggioSpeedHerited = this.chordsArpeggioSpeed;
		heritChordsArpeggioSpeed = true;
		this.chordsArpeggioLenght = chordsArpeggioLenght;
		chordsArpeggioLenghtHerited = this.chordsArpeggioLenght;
		heritChordsArpeggioLenght = true;
		
		// Measures are built after the strumming and arpeggio fields are set, because addMeasure
		// passes those values into each new Measure.
		Measures = new ArrayList<Measure>();
		for (int i=0;i<InitNbMeasure;i++)
			addMeasure();
		
		id = Id;
		this.SongTempoPrecision = SongTempoPrecision;
		// The measures were built while TempoPrecision was still 0, so this gives all of them the
		// song's precision.
		setTempoPrecision(SongTempoPrecision);
	}

	public String getTitle() {
		return title;
	}
	
	public String getDisplayTitle() {
		if (title != null && title.length() > 0 )
			return title;
		return "No  name (" + getId() + ")";
	}
	public int getTempoPrecision() {
		// For example, TempoPrecision 0 with a song precision of 8 returns 8.
		return TempoPrecision > 0? TempoPrecision : SongTempoPrecision;
	}
	public boolean HasHeritTempoPrecision() {
		return HeritTempoPrecision;
	}
	public int getHitHatPrecision() {
		return HitHatPrecision > 0? HitHatPrecision : 1;
	}
	
	public int getId() {
		return id;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getChordsArpeggioSpeed() {
		return chordsArpeggioSpeed;
	}
	
	public int getChordsArpeggioLenght() {
		return chordsArpeggioLenght;
	}
	
	public int getNbBeats() {
		// A zero beat count is replaced by 4 and stored.
		if ( nbBeats == 0)
			nbBeats = 4;
		return nbBeats;
	}
	
	public int getNbMeasures() {
		return MeasuresIdCpt;
	}
	
	public Measure getMeasure(int measureId) {
		// An id at or past the count falls back to the first measure instead of throwing. Negative
		// ids go straight to List.get.
		if (measureId < MeasuresIdCpt)
			return Measures.get(measureId);
		else if ( Measures.size() > 0)
			return Measures.get(0);
		else
			return null;
	}
	

	public void setTitle(String sequenceTitle) {
		title = sequenceTitle;
	}
	
	public void setNbBeats(int sequenceNbBeats) {
		// Only measures that still inherit their beat count take the new value. An unchanged value
		// skips the loop.
		if ( sequenceNbBeats != nbBeats) {
			nbBeats = sequenceNbBeats;
			for (int i=0;i<MeasuresIdCpt;i++){
				if (Measures.get(i).getHeritNbBeats())
					Measures.get(i).setNbBeats(nbBeats);
			}	
		}
	}
	
	public void setHeritTempoPrecision(boolean sequenceHeritTempoPrecision) {
		boolean oldHeritTempoPrecision = HeritTempoPrecision;
		HeritTempoPrecision = sequenceHeritTempoPrecision;
		// Only a change from off to on resets to the song's precision, which discards any custom
		// value. Turning inheritance off keeps the current precision.
		if ( HeritTempoPrecision && !oldHeritTempoPrecision)
			setTempoPrecision(SongTempoPrecision);
	}
	
	public void setHitHatPrecision( final int sequenceHitHatPrecision ) {
		// Zero or negative input is stored as 1.
		HitHatPrecision = sequenceHitHatPrecision <= 0? 1 : sequenceHitHatPrecision;
	}
	
	public void setIndex(int Idx) {
		index = Idx;
	}
	
	public void setId( int sequenceId) {
		id = sequenceId;
	}
	
	
	public void addMeasure() {
		// The new measure's id equals its position and it takes the sequence's current settings.
		// It gets the raw TempoPrecision, which may be 0.
		Measures.add(new Measure(MeasuresIdCpt, nbBeats, strummingEnum, chordsArpeggioSpeed, chordsArpeggioLenght));
		Measures.get(MeasuresIdCpt).setTempoPrecision(TempoPrecision);
		MeasuresIdCpt++;
	}

	public boolean deleteMeasure() {
		// At least one measure is always kept, and only the last one is removed.
		if (MeasuresIdCpt > 1) {
			Measures.remove(MeasuresIdCpt-1);
			MeasuresIdCpt--;
			return true;
		}
		return false;

	}
	
	public void setTempoPrecision(int TPrecision) {
		TempoPrecision = TPrecision;
		for (int i=0;i<MeasuresIdCpt;i++){
			Measures.get(i).setTempoPrecision(TempoPrecision);
		}	
	}
	
	public Sequence deepClone() {
		Sequence clone = null;
		ByteArrayOutputStream baos;
		// Copies the whole object graph through Java serialization. If writing or reading fails,
		// the error is only printed and null is returned.
		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			clone = (Sequence) ois.readObject();
		}
		catch(IOException ex) { ex.printStackTrace(); }
		catch(ClassNotFoundException e) { e.printStackTrace(); }
		return clone;
	}
	
	public void setStrummingEnum(EnumStrumming sequenceStrummingEnum) {
		strummingEnum = sequenceStrummingEnum;
		for (int i=0;i<MeasuresIdCpt;i++){
			Measure measure = getMeasure(i);
			// Each measure receives the value through its inherit setter rather than as its own
			// value.
			measure.setStrummingEnumHerit(strummingEnum);
		}
	}

	public void setStrummingEnumHerit(EnumStrumming sequenceStrummingEnumHerited) {
		strummingEnumHerited = sequenceStrummingEnumHerited; 
		// When inheritance is off, the value is only stored, and it is applied later if
		// setHeritStrumming(true) is called.
		if (heritStrumming)
			setStrummingEnum(strummingEnumHerited);
	}
	
	public void setHeritStrumming(boolean strumming) {
		heritStrumming = strumming; 
		// Turning inheritance back on overwrites the local strumming with the stored inherited
		// one.
		if (heritStrumming)
			setStrummingEnum(strummingEnumHerited);
	}
	
	public void setChordsArpeggioSpeed(int sequenceChordsArpeggioSpeed) {
		chordsArpeggioSpeed = sequenceChordsArpeggioSpeed;
		for (int i=0;i<MeasuresIdCpt;i++){
			Measure measure = getMeasure(i);
			measure.setChordsArpeggioSpeedHerit(chordsArpeggioSpeed);
		}
	}

	public void setChordsArpeggioSpeedHerit(int sequenceChordsArpeggioSpeedHerited) {
		chordsArpeggioSpeedHerited = sequenceChordsArpeggioSpeedHerited; 
		if (heritChordsArpeggioSpeed)
			setChordsArpeggioSpeed(chordsArpeggioSpeedHerited);
	}
	
	public void setHeritChordsArpeggioSpeed(boolean speed) {
		heritChordsArpeggioSpeed = speed; 
		if (heritChordsArpeggioSpeed)
			setChordsArpeggioSpeed(chordsArpeggioSpeedHerited);
	}

	public void setChordsArpeggioLenght(int sequenceChordsArpeggioLenght) {
		chordsArpeggioLenght = sequenceChordsArpeggioLenght;
		for (int i=0;i<MeasuresIdCpt;i++){
			Measure measure = getMeasure(i);
			measure.setChordsArpeggioLenghtHerit(chordsArpeggioLenght);
		}
	}
	
	public void setChordsArpeggioLenghtHerit(int sequenceChordsArpeggioLenghtHerited) {
		chordsArpeggioLenghtHerited = sequenceChordsArpeggioLenghtHerited; 
		if (heritChordsArpeggioLenght)
			setChordsArpeggioLenght(chordsArpeggioLenghtHerited);
	}

	public void setHeritChordsArpeggioLenght(boolean lenght) {
		heritChordsArpeggioLenght = lenght; 
		if (heritChordsArpeggioLenght)
			setChordsArpeggioLenght(chordsArpeggioLenghtHerited);
	}
}
