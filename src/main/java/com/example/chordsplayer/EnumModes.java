/*
 * Twelve interval steps above a tonal, each with a label and two colour strings. The chord
 * fragment indexes these by semitone step and uses colorDark for its note-name and interval rows,
 * so the order must follow the twelve EnumNote steps.
 */
package com.example.chordsplayer;

public enum EnumModes {
	
	_1(0, "1", "#000000", "#ffffff"),
   	_2m(1, "2m", "#dd0000", "#dd0000"),
   	_2M(2, "2M", "#ff0000", "#ff0000"),
   	_3m(3, "3m", "#00dd00", "#00dd00"),
   	_3M(4, "3M", "#00ff00", "#00ff00"),
   	_4(5, "4", "#d9c22a", "#d9c22a"),
   	_5m(6, "5m", "#343682", "#343682"),
   	_5M(7, "5M", "#2a2ed9", "#2a2ed9"),
   	_6m(8, "6m", "#dd00dd", "#dd00dd"),
   	_6M(9, "6M", "#ff00ff", "#ff00ff"),
   	_7m(10, "7m", "#6f5736", "#6f5736"),
   	_7M(11, "7M", "#6f5736", "#6f5736")
   	;
   	
	public String title;
	public String color;
	public String colorDark;
	public int id;
	
	private EnumModes(int _id, String _title, String _color, String _color_dark) {
		this.id = _id;
		this.title = _title;
		this.color = _color;
		this.colorDark = _color_dark;
	}
	
}
