package com.example.chordsplayer;

/**
 * Twelve semitones starting at A. The ordinal equals id and is the stored tonal id.
 */
public enum EnumNote {
	a(0, "A"), //A
   	bb(1, "Bb"), //Bb
   	b(2, "B"), //B
   	c(3, "C"), //C
   	cd(4, "C#"),
   	d(5, "D"), //D
   	eb(6, "Eb"), //Eb
   	e(7, "E"), //E
   	f(8, "F"), //F
   	fd(9, "F#"),
   	G(10, "G"), //G
   	Ab(11, "Ab"), //Ab
   	;
   	
   	public int id;
	public String title;
   	
	private EnumNote(int _id, String _title) {
		this.id = _id;
		this.title = _title;
	}
}
