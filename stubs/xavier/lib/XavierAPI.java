// Stand-in for the Xavier ad SDK (xavier.lib.XavierAPI), not served by Maven Central.
// Called members only. It shows nothing.
package xavier.lib;

import android.app.Activity;

public final class XavierAPI {

	private XavierAPI() {
	}

	/** Shows no interstitial. */
	public static void showInterstitial(Activity activity) {
	}
}
