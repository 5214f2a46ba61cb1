package net.raltenix.fluidsynth;

/**
 * A preset (bank and program) of a loaded sound font, as the native synth reports it.
 */
public class Preset {

	public final int banknum;
	public final int num;
	public final String name;

	public Preset(int banknum, int num, String name) {
		this.banknum = banknum;
		this.num = num;
		this.name = name;
	}
}
