/* Stand-in for the consent-form SDK the launchers call as package j1 (its classes keep the names the
 * launchers use): no form is ever shown; a consent request settles at once through its success callback. */
package j1;

/** Stand-in: a consent request error (code and message). */
public class e_2 {

	private final int code;
	private final String message;

	public e_2(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int a() {
		return code;
	}

	public String b() {
		return message;
	}
}
