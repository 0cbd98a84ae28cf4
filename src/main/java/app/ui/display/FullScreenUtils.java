/*
 * Toggles full-screen display for an activity by reading the decor view's system UI flags,
 * flipping hide-navigation, fullscreen and the 0x00001000 bit with XOR, and writing the result
 * back.
 */
package app.ui.display;

import android.annotation.TargetApi;
import android.app.Activity;
import android.util.Log;
import android.view.View;

public class FullScreenUtils {

	private static final String TAG = "FullScreenUtils";

	/**
	 * The annotation only quiets lint and adds no runtime version check.
	 */
	@TargetApi(11)
	public static void toggleImmersiveMode(Activity activity) {

		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

		// OR leaves flags unchanged only when the 0x00001000 bit is already set, and that picks
		// the log message.
		if ((flags | 0x00001000) == flags)

			Log.i(TAG, "Turning immersive mode mode off. ");

		else
			Log.i(TAG, "Turning immersive mode mode on.");

		// Flip hide-navigation, fullscreen and sticky-immersive flags together
		int newUiOptions = flags;

		newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

		newUiOptions ^= 0x00001000;

		activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

	}

}
