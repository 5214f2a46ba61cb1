/*
 * Holds one song's settings and its ordered list of sequences, and keeps a single Sequencer in
 * step as sequences are added, duplicated or deleted. Song-level strumming, arpeggio speed and
 * length, and tempo precision are pushed down to the sequences through their inheritance setters
 * whenever they change. The whole object is written as JSON with Gson into app-private storage
 * under a numeric file name picked by setUniqueFilePath. checkObjectVersionNumber walks songs with
 * an older ObjectVersionNumber through each upgrade step in turn.
 */
package com.example.chordsplayer;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Song implements Serializable{
	private static final long serialVersionUID = 1L;

	//Song attributes
	private int Tempo = 90; // between 10 and 300
	/**
	 * Copied into every new sequence, and pushed by setTempoPrecision to sequences that inherit
	 * it.
	 */
	int TempoPrecision = 1;
	@Deprecated
	private int InstrumentId = 0;
	private int ProgramNumber = 0;
	private int ChordsArpeggioSpeed = 1;
	private int ChordsArpeggioLenght = 1;
	private int Pitch = 0;
	/**
	 * New songs start at version 5, where the upgrade steps end. checkObjectVersionNumber raises
	 * songs loaded with a lower number, one step at a time, up to 5.
	 */
	private int ObjectVersionNumber = 5;
	private String ArtistName = "";
	private String Title = "";
	private List<Sequence> Sequences = new ArrayList<>(); //Song is made up of 1 or more sequences
	private int NbSequences = 0; //Real number of sequences in the table
	/**
	 * In every shown add and delete, SequencesCpt and NbSequences move together, while
	 * SequencesIdCpt only grows, so ids of deleted sequences are never handed out again.
	 */
	private int SequencesCpt = 0; //Use the real length of sequences table
	private int SequencesIdCpt = 0; //Counter of existing sequence ID. Mainly used to set an ID 
	//to the new added sequence
	private Sequencer Sequencer = new Sequencer(); // only one per song
	String FilePath = null;
	private boolean DrumActive = true;
	/**
	 * Default strumming passed to each sequence created by addSequence(String).
	 */
	EnumStrumming strummingEnum = EnumStrumming.down; 

	/**
	 * A new song starts with one untitled sequence; since it is the first one, addSequence turns
	 * on its first chord dots and gives it a default chord.
	 */
	Song() {
		addSequence("");
	}	

	protected void addSequence(String title) {
		Sequences.add(new Sequence(
				SequencesIdCpt, TempoPrecision, strummingEnum, ChordsArpeggioSpeed, ChordsArpeggioLenght));
		// get(NbSequences) reaches the sequence just added only while the list size equals
		// NbSequences before the add.
		Sequences.get(NbSequences).setTitle(title);
		Sequences.get(NbSequences).setIndex(SequencesCpt);
		//if first sequence, turn on the first chord dot of each measure
		if (NbSequences == 0) {
			for (int i=0 ; i < Sequences.get(NbSequences).getNbMeasures() ; i++) {
				final ChordDot chordDot = Sequences.get(NbSequences).getMeasure(i).getChordDot(0);
				chordDot.setActive(true);
				// Only the first measure's first dot gets a chord (note C, scale 0); the other
				// measures' first dots are active with no chord set here.
				if (i==0) {
					//set a default chord on first beat of first measure
					chordDot.setTonalId(EnumNote.c.id);
					chordDot.setScaleId(0);
				}	
			}	
		}
		// The sequencer is registered with the same id the new Sequence received, before the
		// counters advance.
		Sequencer.addSequence(SequencesIdCpt);
		NbSequences++;
		SequencesCpt++;
		SequencesIdCpt++;
	}

	/**
	 * Unlike the String overload, the caller must already have set the sequence's id to
	 * SequencesIdCpt so that it matches the id registered with the sequencer; no title or default
	 * chords are set.
	 */
	protected void addSequence(Sequence s) {
		s.setIndex(SequencesCpt);
		Sequences.add(s);				
		Sequencer.addSequence(SequencesIdCpt);
		NbSequences++;
		SequencesCpt++;
		SequencesIdCpt++;
	}	

	// Getters and Setters

	public String getArtistName() {
		return ArtistName;
	}

	public String getDisplayArtistName() {
		// A null or empty artist name falls back to a fixed label.
		if ((ArtistName != null) && (ArtistName.length()>0) ) {
			return ArtistName;
		} else {
			return "No artist name";
		}
	}

	public void setArtistName(String artistName) {
		ArtistName = artistName;
	}

	public String getTitle() {
		return Title;
	}

	public String getDisplayTitle() {
		// With an empty title and FilePath "3", the result is "No title (3)".
		if ((Title != null) && (Title.length()>0) ) {
			return Title;
		} else if (FilePath != null) {
			return "No title (" + FilePath + ")";
		} else {
			return "No title";
		}
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getNbSequences() {
		return NbSequences;
	}

	public Sequencer getSequencer() {
		return Sequencer;
	}

	public boolean getDrumActive() {
		return DrumActive;
	}

	public void setDrumActive(boolean drumActive) {
		DrumActive = drumActive;
	}

	public int getTempo() {
		return Tempo;
	}

	public void setTempo(int tempo) {
		// Clamps to 10..300: 5 becomes 10 and 350 becomes 300.
		if (tempo<=10) {tempo = 10;} else if (tempo>300)  {tempo = 300;}
		Tempo = tempo;
	}

	public void setTempoPrecision(int tempoPrecision) {
		TempoPrecision = tempoPrecision;
		//Propagate heritable attributes
		for (int j=0 ; j < NbSequences ; j++) {								
			// Only sequences flagged to inherit take the new precision; the arpeggio and strumming
			// setters instead call the inheritance setter on each sequence.
			if (Sequences.get(j).HasHeritTempoPrecision()) {
				Sequences.get(j).setTempoPrecision(tempoPrecision);
			}
		}
	}

	public void setProgramNumber(int ProgramNumber) {
		this.ProgramNumber = ProgramNumber;
	}

	public int getProgramNumber() {
		return ProgramNumber;
	}

	public void setChordsArpeggioSpeed(int speed) {
		ChordsArpeggioSpeed = speed;
		//Propagate heritable attributes
		for (int j=0 ; j < NbSequences ; j++) {								
			getSequence(j).setChordsArpeggioSpeedHerit(ChordsArpeggioSpeed);
		}
	}

	public int getChordsArpeggioSpeed() {
		return ChordsArpeggioSpeed;
	}	

	public void setChordsArpeggioLenght(int lenght) {
		ChordsArpeggioLenght = lenght;
		//Propagate heritable attributes
		for (int j=0 ; j < NbSequences ; j++) {								
			getSequence(j).setChordsArpeggioLenghtHerit(ChordsArpeggioLenght);
		}
	}

	public int getChordsArpeggioLenght() {
		return ChordsArpeggioLenght;
	}		

	public void setPitch(int pitch) {
		Pitch = pitch;
	}

	public int getPitch() {
		return Pitch;
	}	

	public Sequence getSequence(int index) {
		// An out-of-range index yields the first sequence rather than failing, e.g. getSequence(7)
		// with three sequences returns sequence 0; null comes back only when the list is empty.
		if ((index < Sequences.size()) && (index >=0)) {
			return Sequences.get(index);
		} else {
			if (Sequences.size() > 0) {
				return Sequences.get(0);
			} else {
				return null;
			}				
		}
	}

	/**
	 * Returns the stored index of the sequence with this id, or -1 if no sequence has it; if two
	 * share the id, the later one wins.
	 */
	public int getSequenceIndex(int id) {
		int index = -1;
		for (int i=0 ; i < NbSequences ; i++) {				
			if (Sequences.get(i).getId() == id) {
				index = Sequences.get(i).getIndex();
			}
		}
		return index;
	}	

	/**
	 * The index must be valid, since get throws otherwise; the result is true whenever the method
	 * returns. Example with three sequences, deleting index 0: slots 1 and 2 move to 0 and 1 with
	 * their indexes rewritten, then the last slot is removed.
	 */
	public boolean deleteSequence(int index) {
		//Delete links on players
		Sequencer.deleteSequencesHavingId(Sequences.get(index).getId());
		Sequences.set(index, null); //free old object
		//Shift all index table from index+1 to the end
		for( int j=index+1 ; j < SequencesCpt  ; j++){
			Sequences.set(j-1, Sequences.get(j));				
			Sequences.get(j-1).setIndex(j-1);						
		}
		Sequences.remove(SequencesCpt-1);
		SequencesCpt--;		
		NbSequences--;
		return true;
	}

	protected void duplicateSequence(int Id) {
		// get index corresponding to ID and duplicate it
		final int index = getSequenceIndex(Id);
		// deepClone keeps edits to the copy away from the original; the id must exist, or the
		// index is -1 and get throws.
		Sequence newSeq = Sequences.get(index).deepClone();
		newSeq.setId(SequencesIdCpt);
		newSeq.setTitle(newSeq.getTitle() + " (copy)");
		addSequence(newSeq);
	}

	public boolean save(Context context) {		
		// A song saved for the first time gets the first free numeric file name.
		if (FilePath == null) {
			setUniqueFilePath(context);
		}
		return save(context, FilePath);
	}

	/**
	 * The result is true once the file is written and closed; a null path or an IOException gives
	 * false. MODE_PRIVATE replaces any earlier content of the file.
	 */
	public boolean save(Context context, String filePath) {
		boolean bResult = false;
		if (filePath != null) {
			bResult = true;
			final Gson gson = new Gson();				
			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
				// Gson writes every non-transient field, so the sequences, the Sequencer and
				// FilePath all go into the file.
				fos.write(gson.toJson(this).getBytes());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				bResult = false;
				if (fos != null)
					try { fos.close(); } catch (IOException e2) { e2.printStackTrace(); }
			}				
		}
		return bResult;
	}	

	public boolean saveAs(Context context) {
		// Clearing the path forces a new numeric name, so the earlier file stays on disk and this
		// song now points at the new one.
		FilePath = null;
		setUniqueFilePath(context);
		return save(context);
	}	

	/**
	 * Tries the names 0, 1, 2, … in the app files directory and keeps the first that does not
	 * exist, e.g. files 0 and 1 present gives "2"; nothing happens if FilePath is already set.
	 */
	public void setUniqueFilePath(Context context) {
		int i=0;
		while (FilePath == null) {				
			File f = new File(context.getFilesDir(), File.separator + i);
			if (! f.exists() ) {
				FilePath = "" + i;
				return;
			} else {
				i++;
			}
		}
	}

	/**
	 * The upgrade blocks are separate ifs in ascending order, so a version 1 song passes through
	 * steps 2, 3 and 4 in a single call; version 5 only logs.
	 */
	public void checkObjectVersionNumber() {
		if (ObjectVersionNumber == 1) {
			Log.d("LYDE", "LYDE Song::checkObjectVersionNumber Update from version " + ObjectVersionNumber + " to 2");
			for (int i=0 ; i < NbSequences ; i++) {
				final Sequence s = getSequence(i);
				// MeasuresIdCpt is used here as the count of measures to visit.
				for (int j=0; j < s.MeasuresIdCpt; j++) {								
					s.getMeasure(j).setHeritNbBeats(true, s.getNbBeats());
				}	
			}
			ObjectVersionNumber = 2;
		}
		if (ObjectVersionNumber == 2) {
			Log.d("LYDE", "LYDE Song::checkObjectVersionNumber Update from version " + ObjectVersionNumber + " to 3");
			DrumActive = true;
			ObjectVersionNumber = 3;
		}
		if (ObjectVersionNumber == 3) {
			Log.d("LYDE", "LYDE Song::checkObjectVersionNumber Update from version " + ObjectVersionNumber + " to 4");
			// Step 3 to 4 resets strumming to down and makes every sequence, measure and chord dot
			// inherit from its parent, copying values down one level at a time.
			setStrummingEnum(EnumStrumming.down);
			Log.d("LYDE", "LYDE Song::checkObjectVersionNumber getChordsArpeggioSpeed()=" + getChordsArpeggioSpeed());
			Log.d("LYDE", "LYDE Song::checkObjectVersionNumber getChordsArpeggioLenght()=" + getChordsArpeggioLenght());
			for (int i=0 ; i < NbSequences ; i++) {
				final Sequence s = getSequence(i);
				s.setHeritStrumming(true);
				s.setStrummingEnumHerit(EnumStrumming.down);
				s.setHeritChordsArpeggioSpeed(true);
				s.setChordsArpeggioSpeedHerit(ChordsArpeggioSpeed);
				s.setHeritChordsArpeggioLenght(true);
				s.setChordsArpeggioLenghtHerit(ChordsArpeggioLenght);
				for (int j=0; j < s.MeasuresIdCpt; j++) {								
					final Measure m = s.getMeasure(j);
					m.setHeritStrumming(true);
					m.setStrummingEnumHerit(s.strummingEnum);
					m.setHeritChordsArpeggioSpeed(true);
					m.setChordsArpeggioSpeedHerit(s.getChordsArpeggioSpeed());
					m.setHeritChordsArpeggioLenght(true);
					m.setChordsArpeggioLenghtHerit(s.getChordsArpeggioLenght());
					//Propagate heritable attributes
					for (int k=0 ; k < m.ChordsDots.size() ; k++) {								
						// Empty chord dot slots are skipped.
						if (m.getChordDot(k) != null) {									
							m.getChordDot(k).setHeritStrumming(true);
							m.getChordDot(k).setStrummingEnumHerit(m.strummingEnum);
							m.getChordDot(k).setHeritChordsArpeggioSpeed(true);
							m.getChordDot(k).setChordsArpeggioSpeedHerit(m.getChordsArpeggioSpeed());
							m.getChordDot(k).setHeritChordsArpeggioLenght(true);
							m.getChordDot(k).setChordsArpeggioLenghtHerit(m.getChordsArpeggioLenght());
						}
					}								
				}	
			}							
			ObjectVersionNumber = 4;
		}
		if (ObjectVersionNumber == 4) {
			Log.d("LYDE", "LYDE Song::checkObjectVersionNumber Update from version " + ObjectVersionNumber + " to 5");
			// Map the deprecated instrument id to a program number
			if ( InstrumentId == 1 ) {
				ProgramNumber = 25;
			} else 	if ( InstrumentId == 2 ) {
				ProgramNumber = 105;
			} else if( InstrumentId == 3 ) {
				ProgramNumber = 107;
			} else if( InstrumentId == 4 ) {
				ProgramNumber = 24;
			} else {
				ProgramNumber = 0;
			}
			ObjectVersionNumber = 5;
		}
		
		Log.d("LYDE", "LYDE Song::checkObjectVersionNumber ObjectVersionNumber=" + ObjectVersionNumber);
	}
	

	/**
	 * Each sequence receives the value through its inheritance setter.
	 */
	public void setStrummingEnum(EnumStrumming _strummingEnum) {
		strummingEnum = _strummingEnum;
		//Propagate heritable attributes
		for (int j=0 ; j < NbSequences ; j++) {								
			getSequence(j).setStrummingEnumHerit(strummingEnum);
		}
	}
}
