/*
 * Holds one measure as NbBeats beats split into NbDots chord dots, NbBeats times TempoPrecision.
 * Strumming, arpeggio speed and arpeggio length each have a value in use, an inherited value and a
 * flag. An inherited value is always stored, but it replaces the value in use only while its flag
 * is on. Whenever the value in use changes, it is passed down to every non-null dot, and each dot
 * applies its own rule. Changing the tempo precision rebuilds the dot list and moves dots that
 * carry a chord to matching positions.
 */
package com.example.chordsplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Measure implements Serializable{
	
	private static final long serialVersionUID = 2378064090988786592L;
	private int NbBeats;
	/**
	 * While true, setHeritNbBeats copies the beat count it receives.
	 */
	private boolean HeritNbBeats = true;
	/**
	 * Always NbBeats * TempoPrecision: set by the constructor, setTempoPrecision and setNbBeats.
	 */
	private int NbDots = 4;
	private int TempoPrecision = 1;

	EnumStrumming strummingEnum;
	/**
	 * The last value received through setStrummingEnumHerit, put back in use when heritStrumming
	 * is turned on.
	 */
	private EnumStrumming strummingEnumHerited;
	boolean heritStrumming;
	
	private int chordsArpeggioSpeed;
	private int chordsArpeggioSpeedHerited;
	boolean heritChordsArpeggioSpeed;

	private int chordsArpeggioLenght;
	private int chordsArpeggioLenghtHerited;
	boolean heritChordsArpeggioLenght;
	
	/**
	 * May hold more entries than NbDots, because neither setter shrinks it; only the first NbDots
	 * are read by getChordDot.
	 */
	List<ChordDot> ChordsDots; 
	int id;
	String title;
	
	public Measure(int id, int nbBeats, EnumStrumming pStrummingEnum, int pChordsArpeggioSpeed, int pChordsArpeggioLenght)
	{
		NbBeats	= nbBeats;
		NbDots = NbBeats * TempoPrecision;
		this.id = id;
		//strumming
		strummingEnum = pStrummingEnum;
		strummingEnumHerited = strummingEnum;
		heritStrumming = true;
		//chord speed
		chordsArpeggioSpeed = pChordsArpeggioSpeed;
		chordsArpeggioSpeedHerited = chordsArpeggioSpeed;
		heritChordsArpeggioSpeed = true;
		//chord lenght
		chordsArpeggioLenght = pChordsArpeggioLenght;
		chordsArpeggioLenghtHerited = chordsArpeggioLenght;
		heritChordsArpeggioLenght = true;
		
		ChordsDots = new ArrayList<ChordDot>();
		// TempoPrecision is still 1 here, so there is one dot per beat.
		for(int a = 0;a<NbBeats;a++)
			ChordsDots.add(a, new ChordDot(strummingEnum, chordsArpeggioSpeed, chordsArpeggioLenght));
	}
	
	public int getId()
	{
		return id;
	}

	public boolean getHeritNbBeats()
	{
		return HeritNbBeats;
	}
	
	//get NbBeats
	public int getNbBeats()
	{
		return NbBeats;
	}

	public int getNbDots()
	{
		return NbDots;
	}
	
	public int getTempoPrecision()
	{
		return TempoPrecision;
	}
	
	public int getChordsArpeggioSpeed()
	{
		return chordsArpeggioSpeed;
	}
	
	public int getChordsArpeggioLenght()
	{
		return chordsArpeggioLenght;
	}
	
	public ChordDot getChordDot(int index)
	{
		// Indexes from NbDots up return null even when the list holds stale dots there; a negative
		// index throws.
		if(index < NbDots)
			return ChordsDots.get(index);
		else
			return null;
	}
	
	// spreads the chords already set over the new number of dots
	public void setTempoPrecision(int tempoPrecision)
	{
		int nbDotsTemp = NbDots;
		int tempoPrecisionTemp = TempoPrecision;
		TempoPrecision = tempoPrecision;
		NbDots = NbBeats * TempoPrecision;
		ChordDot[] dotTemp;
		if(TempoPrecision != tempoPrecisionTemp)
		{
			if(ChordsDots.size() < NbDots)
			{
				for(int a = ChordsDots.size(); a<NbDots; a++)
					ChordsDots.add(a, new ChordDot(strummingEnum, chordsArpeggioSpeed, chordsArpeggioLenght));
			}
			// Keeps the old dots before the slots below are overwritten.
			dotTemp = new ChordDot[ChordsDots.size()];
			for(int a = 0; a < nbDotsTemp; a++)
				dotTemp[a] = ChordsDots.get(a);
			for(int a = 0; a < NbDots; a++)
				ChordsDots.set(a, new ChordDot(strummingEnum, chordsArpeggioSpeed, chordsArpeggioLenght));
			for(int a = 0; a < nbDotsTemp; a++)
			{
				// Dots with a negative tonalId are not carried over; their new slots keep fresh
				// dots.
				if(dotTemp[a].tonalId >=0)
				{
					int dotIdTemp = NbDots*a/nbDotsTemp;

					ChordsDots.set(dotIdTemp, null);
					ChordsDots.set(dotIdTemp, dotTemp[a]);
				}
			}
		}
	}
	
	public void setHeritNbBeats(boolean heritNbBeats, int nbBeats)
	{
		HeritNbBeats = heritNbBeats;
		if(HeritNbBeats)
			setNbBeats(nbBeats);
	}
	
	public void setNbBeats(int nbBeats)
	{
		// Only extends the list with fresh dots; existing dots are not moved, and on shrinking the
		// extra dots stay past NbDots.
		int nbBeatsTemp = NbBeats;
		NbBeats = nbBeats;
		if(NbBeats != nbBeatsTemp)
		{
			NbDots = NbBeats*TempoPrecision;
			if(ChordsDots.size() < NbDots)
			{
				for(int a = ChordsDots.size(); a<NbDots; a++)
					ChordsDots.add(a, new ChordDot(strummingEnum, chordsArpeggioSpeed, chordsArpeggioLenght));
			}
		}
	}
	
	public void setStrummingEnum(EnumStrumming strumingEnum)
	{
		this.strummingEnum = strumingEnum;
		for(int a = 0; a<ChordsDots.size();a++)
		{
			if(ChordsDots.get(a) != null)
				ChordsDots.get(a).setStrummingEnumHerit(this.strummingEnum);
		}
	}
	
	public void setStrummingEnumHerit(EnumStrumming strummingEnumHerited)
	{
		this.strummingEnumHerited = strummingEnumHerited;
		if(heritStrumming)
			setStrummingEnum(strummingEnumHerited);
	}
	
	public void setHeritStrumming(boolean heritStrumming)
	{
		this.heritStrumming = heritStrumming;
		if(this.heritStrumming)
			setStrummingEnum(strummingEnumHerited);
	}
	
	public void setChordsArpeggioSpeed(int chordsArpeggioSpeed)
	{
		this.chordsArpeggioSpeed = chordsArpeggioSpeed;
		for(int a = 0; a<ChordsDots.size();a++)
		{
			if(ChordsDots.get(a) != null)
				ChordsDots.get(a).setChordsArpeggioSpeedHerit(this.chordsArpeggioSpeed);
		}
	}
	public void setChordsArpeggioSpeedHerit(int chordsArpeggioSpeedHerited)
	{
		this.chordsArpeggioSpeedHerited = chordsArpeggioSpeedHerited;
		if(heritChordsArpeggioSpeed)
			setChordsArpeggioSpeed(chordsArpeggioSpeedHerited);
	}
	
	public void setHeritChordsArpeggioSpeed(boolean heritChordsArpeggioSpeed)
	{
		this.heritChordsArpeggioSpeed = heritChordsArpeggioSpeed;
		if(this.heritChordsArpeggioSpeed)
			setChordsArpeggioSpeed(chordsArpeggioSpeedHerited);
	}
	
	public void setChordsArpeggioLenght(int chordsArpeggioLenght)
	{
		this.chordsArpeggioLenght = chordsArpeggioLenght;
		for(int a = 0; a<ChordsDots.size();a++)
		{
			if(ChordsDots.get(a) != null)
				ChordsDots.get(a).setChordsArpeggioLenghtHerit(this.chordsArpeggioLenght);
		}
	}
	
	public void setChordsArpeggioLenghtHerit(int chordsArpeggioLenghtHerited)
	{
		this.chordsArpeggioLenghtHerited = chordsArpeggioLenghtHerited;
		if(heritChordsArpeggioLenght)
			setChordsArpeggioLenght(chordsArpeggioLenghtHerited);
	}
	
	public void setHeritChordsArpeggioLenght(boolean heritChordsArpeggioLenght)
	{
		this.heritChordsArpeggioLenght = heritChordsArpeggioLenght;
		if(this.heritChordsArpeggioLenght)
			setChordsArpeggioLenght(chordsArpeggioLenghtHerited);
	}
	
}
