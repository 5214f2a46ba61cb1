/*
 * Tests FluidSynthService under Robolectric by calling it directly. startService creates the
 * service and registers listener, which logs load outcomes into results. idle runs the work queued
 * on the service's "PlayerThread" looper, then the callbacks posted to the main looper. Every load
 * must therefore be followed by idle before results are checked.
 */
package net.raltenix.fluidsynth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FluidSynthServiceTest {

	/**
	 * A sound font read from the host file system. The loading test needs this file, with a full
	 * bank 0 and drum kits in bank 128.
	 */
	private static final String SOUND_FONT = "/usr/share/sounds/sf2/TimGM6mb.sf2";

	private ServiceController<FluidSynthService> controller;
	private FluidSynthService service;
	private final List<String> results = new ArrayList<>();
	private final FluidSynthService.OnLoadSoundFontListener listener =
			new FluidSynthService.OnLoadSoundFontListener() {
		@Override
		public void onLoaded() {
			results.add("loaded");
		}

		@Override
		public void onError() {
			results.add("error");
		}
	};

	@After
	public void tearDown() {
		// stops the synth and joins the player thread
		if (controller != null) controller.destroy();
	}

	private void startService() {
		controller = Robolectric.buildService(FluidSynthService.class).create();
		service = controller.get();
		service.setOnLoadSoundFontListener(listener);
		idle();
	}

	/** Runs what is queued on the service's player thread, then the callbacks it posted. */
	private void idle() {
		// Only a live thread of that name is idled, so a looper left by a stopped service is
		// skipped.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			Thread thread = looper.getThread();
			if (thread.getName().equals("PlayerThread") && thread.isAlive()) shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void beforeStart_badCountThrows_andCallsReturnDefaults() throws IOException {
		// Built but not created, so the service has not started.
		final FluidSynthService stopped = Robolectric.buildService(FluidSynthService.class).get();
		final byte[] noteOn = {(byte) 0x90, 60, 100, 0};

		// A 3-byte note on is refused with a count of 1 or 4 and accepted with 3, even before
		// start.
		assertThrows(IllegalArgumentException.class, () -> stopped.send(noteOn, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> stopped.send(noteOn, 0, 4));
		stopped.send(noteOn, 0, 3);
		// Queries on an unstarted service give null, 0, -1 or the empty string.
		assertNull(stopped.getPresets());
		assertNull(stopped.getChannelPreset(0));
		assertEquals(0, stopped.getSoundFontCount());
		assertEquals(-1, stopped.settingsGetInt("synth.midi-channels"));
		assertEquals("", stopped.settingsGetStr("audio.driver"));
	}

	@Test
	public void loadSoundFont_missingFile_callsOnError() {
		startService();
		// A missing file reports onError once and adds no font.
		service.loadSoundFont("/nonexistent/missing.sf2");
		idle();

		assertEquals(Arrays.asList("error"), results);
		assertEquals(0, service.getSoundFontCount());
	}

	@Test
	public void loadSoundFont_listsPresets_assignsAndPlays() throws IOException {
		startService();
		service.loadSoundFont(SOUND_FONT);
		idle();
		assertEquals(Arrays.asList("loaded"), results);
		// The loaded font's name is the path it came from.
		assertEquals(SOUND_FONT, service.getSoundFont(0).name);

		// bank 0 first, in program order from 0, then the drum kits of bank 128
		final Preset[] presets = service.getPresets();
		for (int i = 0; i < 128; i++) {
			assertEquals(0, presets[i].banknum);
			assertEquals(i, presets[i].num);
		}
		assertEquals("Steel Guitar", presets[25].name);
		assertEquals(128, presets[presets.length - 1].banknum);

		// Assigns preset 25 straight to channel 0.
		service.assignPreset(0, 25, 0);
		assertEquals(25, service.getChannelPreset(0).num);

		// status bytes are negative as Java bytes: program change on channel 1, note on and off
		service.send(new byte[] {(byte) 0xc1, 40}, 0, 2);
		// The program change on channel 1 sets that channel's preset to 40.
		assertEquals(40, service.getChannelPreset(1).num);
		// The note on and note off are only checked not to throw.
		service.send(new byte[] {(byte) 0x90, 60, 100}, 0, 3);
		service.send(new byte[] {(byte) 0x80, 60, 0}, 0, 3);
	}
}
