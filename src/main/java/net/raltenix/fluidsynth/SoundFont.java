package net.raltenix.fluidsynth;

/**
 * A sound font loaded in the native synth: the id the synth gave it and its name.
 */
public class SoundFont {

	public final int id;
	public final String name;

	public SoundFont(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
