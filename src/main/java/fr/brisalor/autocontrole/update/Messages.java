/*
 * Holds the localized texts for update errors and progress; the static block fills each public
 * String field from the messages bundle, matching keys to field names.
 */
package fr.brisalor.autocontrole.update;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "fr.brisalor.autocontrole.update.messages"; //$NON-NLS-1$

	public static String UndefinedURI_0;

	public static String ProblemWithUpdate_0;

	public static String InstallingUpdate_0;

	public static String IncorrectURI_0;

	public static String EmptyURI_0;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
