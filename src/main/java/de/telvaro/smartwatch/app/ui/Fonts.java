/*
 * Holds the asset paths of the bundled font files, and the private constructor prevents instances.
 */
package de.telvaro.smartwatch.app.ui;

public final class Fonts {

	public static final String HELVETICA_NEUE_LIGHT = "fonts/HelveticaNeue-Light.ttf";

	public static final String HELVETICA_NEUE = "fonts/HelveticaNeue.ttf";

	public static final String TREBUCHET_MS = "fonts/Trebuchet_MS.ttf";

	private Fonts() {
	}
}
