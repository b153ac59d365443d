/* Stand-in for the consent-form SDK the launchers call as package j1 (its classes keep the names the
 * launchers use): no form is ever shown; a consent request settles at once through its success callback. */
package j1;

import android.content.Context;

/** Stand-in: hands out the consent information of the app. */
public class f_2 {

	public static c_2 a(Context context) {
		return new c_2();
	}
}
