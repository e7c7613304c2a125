/*
 * Plays a short beep and a 200 ms vibration when a scan succeeds. The beep depends on the ringer
 * being in normal mode and on a ToneGenerator having been created successfully. updatePrefs reads
 * the ringer mode and creates the generator lazily. close releases it, and a later updatePrefs can
 * create it again. The methods are synchronized, so the generator is not used and released at the
 * same time.
 */
package milavan.capture.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a code is read; silent while the ringer is.
 */
public class BeepManager {
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private ToneGenerator tone;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // When the AudioManager cannot be obtained, the beep stays on.
        playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && tone == null) {
            try {
                // The tone plays on the music stream at full volume.
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                // Constructing a ToneGenerator can throw when the audio system refuses it; the
                // error is swallowed and the beep is skipped from then on.
                tone = null;
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && tone != null) {
            // The beep lasts 150 ms; when the ringer mode blocks it, only the vibration below
            // runs.
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        // The vibration is not tied to the ringer mode and runs whenever a Vibrator is available.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
