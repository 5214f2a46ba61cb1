/*
 * Runs a native software synthesizer inside a locally bound service. Starting, stopping and
 * sound-font loading all happen on a dedicated audio-priority handler thread. Clients bind, get
 * the service through the binder, and call public methods that forward straight to native code
 * once the synth has started. Before that, the methods return fixed defaults. Sound-font loads are
 * queued to the player thread, and their outcome is posted back to a listener on the main thread.
 * onCreate queues the start; onDestroy queues the stop and waits for the thread to end.
 */
package net.raltenix.fluidsynth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FluidSynthService extends Service {

	static {
		// Runs once when the class is initialised, before any native method below can be called.
		System.loadLibrary("fluidsynth");
		System.loadLibrary("midisynth");
	}
	
	
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
		
	/**
	 * Only works for clients in the same process, because it hands back the service object itself.
	 */
	public class LocalBinder extends Binder {
		public FluidSynthService getService() {
			// Return this instance so clients can call public methods
			return FluidSynthService.this;
		}
	}
	
	/**
	 * Message codes handled by PlayerHandler; any other code is ignored.
	 */
	private final static int MSG_START_SYNTH = 1;
	private final static int MSG_STOP_SYNTH = 2;
	private final static int MSG_LOAD_SOUNDFONT = 3;
	
	/**
	 * Set and cleared only on the player thread, and volatile so that callers on other threads see
	 * it. Public methods return defaults until the synth has started.
	 */
	private volatile boolean isInited = false;
	
	private HandlerThread mPlayerThread = null;
	private Handler mPlayerHandler = null;
	/**
	 * All listener callbacks are posted through this handler, so listeners never run on the player
	 * thread.
	 */
	private Handler mMainHandler;

	/**
	 * Written by loadSoundFont and read later on the player thread. If loadSoundFont is called
	 * twice before the queued message runs, both queued loads read the newer path.
	 */
	private String mSoundFont = null;
	
	public interface OnLoadSoundFontListener {
		void onLoaded();
		void onError();
	}
	
	/**
	 * Held weakly, so the service does not keep a listener alive; once the listener is collected,
	 * load results are dropped without notice.
	 */
	private WeakReference<OnLoadSoundFontListener> mOnLoadSoundFontListenerRef
	= null;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setOnLoadSoundFontListener(OnLoadSoundFontListener listener) {
		if (listener == null) {
			this.mOnLoadSoundFontListenerRef = null;
		} else {
			this.mOnLoadSoundFontListenerRef = new WeakReference<OnLoadSoundFontListener>(listener);
		}
	}
	
	/** native methods */
	
	private static native int initPlayback();
	private static native void destroyPlayback();
	private static native int nativeLoadSoundFont(String soundFont);
	private static native int nativeGetSoundFontCount();
	private static native SoundFont nativeGetSoundFont(int index);
	private static native SoundFont nativeGetSoundFontById(int id);
	private static native void sendChannelEvent(int command, int channel, int param1, int param2);
	private static native Preset[] nativeGetPresets();
	private static native Preset nativeGetChannelPreset(int channel);
	private static native void nativeAssignPreset(int bank, int program, int channel);
	private static native int nativeGetChorusNr();
	private static native double nativeGetChorusLevel();
	private static native double nativeGetChorusSpeedHz();
	private static native double nativeGetChorusDepthMs();
	private static native int nativeGetChorusType();
	private static native void nativeSetChorusOn(int on);
	private static native void nativeSetChorus(int nr, double level, double speedHz, double depthMs, int type);
	private static native float nativeGetGain();
	private static native void nativeSetGain(float gain);
	private static native String nativeSettingsGetStr(String key);
	private static native int nativeSettingsGetInt(String key);
	private static native double nativeSettingsGetNum(String key);

	
	/** public interface */
	
	public int getSoundFontCount() {
		// This getter and the ones below return 0, 0.0 or null while isInited is false, without
		// calling into native code.
		if (!this.isInited) return 0;
		return nativeGetSoundFontCount();
	}
	
	public SoundFont getSoundFont(int index) {
		if (!this.isInited) return null;
		return nativeGetSoundFont(index);
	}
	
	public SoundFont getSoundFontById(int id) {
		if (!this.isInited) return null;
		return nativeGetSoundFontById(id);
	}
	
	/**
	 * Needs onCreate to have run, because mPlayerHandler is created there. The result never comes
	 * back as a return value; it arrives later through the listener.
	 */
	public void loadSoundFont(String soundFont) {
		this.mSoundFont = soundFont;
		mPlayerHandler.sendEmptyMessage(MSG_LOAD_SOUNDFONT);
	}
	
	private void logMidiMessage(byte[] message, int offset, int length) {
		String msg = "Received: ";
		for (int i = 0; i < length; i++) {
			msg += String.format("0x%02X, ", message[offset + i]);
		}		
		Log.i("SynthEngine", msg);
	}
		
	/**
	 * Only two- or three-byte messages are accepted, and a two-byte message passes 0 as the second
	 * data value. For example, bytes 0x93 0x3C 0x64 give event 0x90, channel 3, param1 0x3C and
	 * param2 0x64.
	 */
	public void send(byte[] message, int offset, int count) throws IOException {
		if (count > 3 || count < 2) throw new IllegalArgumentException("count must be 2 or 3!");
		if (!isInited) return;
		// The high nibble is the status type and the low nibble is the channel, 0 to 15. As a
		// signed byte, 0x90 becomes -112, and that negative value is what sendChannelEvent
		// receives.
		byte event = (byte) (message[offset] & 0xf0);
		byte channel = (byte) (message[offset] & 0x0f);
		// Note off, note on, control change, program change, channel pressure and pitch bend go to
		// the synth. Polyphonic pressure (0xA0) and system messages (0xF0) are only logged.
		if (
			event == (byte) 0x80 || 
			event == (byte) 0x90 || 
			event == (byte) 0xb0 || 
			event == (byte) 0xc0 || 
			event == (byte) 0xd0 || 
			event == (byte) 0xe0) {
			sendChannelEvent(
					event, 
					channel, 
					message[offset + 1], 
					(count == 3) ? message[offset + 2] : 0);
		}
		else {
			logMidiMessage(message, offset, count);
		}
	}
	
	public Preset[] getPresets() {
		if (!isInited) return null;
		return nativeGetPresets();
	}

	public Preset getChannelPreset(int channel) {
		if (!isInited) return null;
		return nativeGetChannelPreset(channel);
	}
	
	public void assignPreset(int bank, int program, int channel) {
		if (!isInited) return;
		nativeAssignPreset(bank, program, channel);
	}

	
	public int getChorusNr() {
		if (!isInited) return 0;
		return nativeGetChorusNr();
	}

	public double getChorusLevel() {
		if (!isInited) return 0.0;
		return nativeGetChorusLevel();
	}
	
	public double getChorusSpeedHz() {
		if (!isInited) return 0.0;
		return nativeGetChorusSpeedHz();
	}
	
	public double getChorusDepthMs() {
		if (!isInited) return 0.0;
		return nativeGetChorusDepthMs();
	}
	
	public int getChorusType() {
		if (!isInited) return 0;
		return nativeGetChorusType();
	}

	public void setChorusOn(int on) {
		if (!isInited) return;
		nativeSetChorusOn(on);
	}
	
	public void setChorus(int nr, double level, double speedHz, double depthMs, int type) {
		if (!isInited) return;
		nativeSetChorus(nr, level, speedHz, depthMs, type);
	}

	public float getGain() {
		if (!isInited) return 0.0f;
		return nativeGetGain();
	}
	
	public void setGain(float gain) {
		if (!isInited) return;
		nativeSetGain(gain);
	}
	
	// fluidsettings support
	
	public String settingsGetStr(String key) {
		if (!isInited) return "";
		return nativeSettingsGetStr(key);		
	}
	
	public int settingsGetInt(String key) {
		// The settings lookups return "" or -1 as their not-started values, not 0.
		if (!isInited) return -1;
		return nativeSettingsGetInt(key);		
	}
	
	public double settingsGetNum(String key) {
		if (!isInited) return -1;
		return nativeSettingsGetNum(key);		
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The player thread runs at audio priority. MSG_START_SYNTH is its first queued message,
		// so public methods report defaults until that message has run.
		mMainHandler = new Handler(Looper.getMainLooper());
		mPlayerThread = new HandlerThread("PlayerThread", Process.THREAD_PRIORITY_AUDIO);
		mPlayerThread.start();
		mPlayerHandler = new PlayerHandler(mPlayerThread.getLooper());
		mPlayerHandler.sendEmptyMessage(MSG_START_SYNTH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The stop is queued rather than called here, so destroyPlayback runs on the player thread
		// just as initPlayback did.
		mPlayerHandler.sendEmptyMessage(MSG_STOP_SYNTH);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// quitSafely still delivers the already-queued stop before the looper exits.
			mPlayerThread.quitSafely(); 
		} else {
			// quit drops pending messages, so it is queued behind the stop.
			mPlayerHandler.post(new Runnable() {
				public void run() {
					mPlayerThread.quit();
				}
			});
		}
		try {
			// Blocks the main thread until the player thread has run the stop and exited.
			mPlayerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	private class PlayerHandler extends Handler {
		PlayerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case MSG_START_SYNTH:
				startSynth();
				break;
			case MSG_STOP_SYNTH:
				stopSynth();
				break;
			case MSG_LOAD_SOUNDFONT:
				load();
				break;
			default:
				break;
			}
		}

		private void startSynth() {
			// Tears down any earlier playback first, so a repeated start does not leave a previous
			// native instance running.
			this.stopSynth(); // just in case
			// A nonzero result from initPlayback counts as success. Zero leaves isInited false, so
			// every public method keeps returning its default.
			if (initPlayback() != 0) isInited = true;
		}
		
		private void stopSynth() {
			if (isInited) {
				destroyPlayback();
				isInited = false;
			}
		}

		private void load() {
			// An unstarted synth or a null or empty path fails without touching native code, and
			// the error is still reported asynchronously on the main thread.
			if (!isInited || TextUtils.isEmpty(mSoundFont)) {
				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if (mOnLoadSoundFontListenerRef != null) {
							OnLoadSoundFontListener listener = mOnLoadSoundFontListenerRef.get();
							if (listener != null) listener.onError();
						}
					}});
				return;
			}
			// a positive result means the sound font was loaded
			if (nativeLoadSoundFont(mSoundFont) > 0) {
				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if (mOnLoadSoundFontListenerRef != null) {
							OnLoadSoundFontListener listener = mOnLoadSoundFontListenerRef.get();
							if (listener != null) listener.onLoaded();
						}
					}});
			} else {
				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if (mOnLoadSoundFontListenerRef != null) {
							OnLoadSoundFontListener listener = mOnLoadSoundFontListenerRef.get();
							if (listener != null) listener.onError();
						}
					}});
			}
		}

	}
	

}
