/* Stand-in for the consent-form SDK the launchers call as package j1 (its classes keep the names the
 * launchers use): no form is ever shown; a consent request settles at once through its success callback. */
package j1;

/** Stand-in: the parameters of a consent request. */
public class d_2 {

	/** Builder of the request parameters. */
	public static class a_2 {

		/** Sets the consent request type (one of app.analytics.Analytics.consentTypes); unused here. */
		public a_2 b(int type) {
			return this;
		}

		public d_2 a() {
			return new d_2();
		}
	}
}
