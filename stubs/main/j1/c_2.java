/* Stand-in for the consent-form SDK the launchers call as package j1 (its classes keep the names the
 * launchers use): no form is ever shown; a consent request settles at once through its success callback. */
package j1;

import android.app.Activity;

/** Stand-in: the consent information; a request settles at once, ads may be requested. */
public class c_2 {

	/** Told when a consent request succeeded. */
	public interface a_1 {
		void a();
	}

	/** Told when a consent request failed. */
	public interface b_1 {
		void a(e_2 error);
	}

	private boolean settled;

	/** Requests a consent update; the stand-in settles it at once through success. */
	public void a(Activity activity, d_2 parameters, a_1 success, b_1 failure) {
		settled = true;
		success.a();
	}

	/** Whether ads may be requested (consent settled). */
	public boolean b() {
		return settled;
	}

	/** Whether a privacy options form must be reachable from the app; the stand-in has none. */
	public boolean c() {
		return false;
	}

	/** Shows the privacy options form; the stand-in has none, so done runs at once. */
	public void d(Activity activity, Runnable done) {
		if (done != null)
			done.run();
	}
}
