/*
 * One framework is shared by all tests, with a temporary p2 data area, and Product's isUpdateSite
 * is asked about a readable sample site and about unusable addresses. Expected failure texts are
 * built from messages.properties, so they follow its wording, with each UpdateException coming
 * back as "UpdateException code: message".
 */
package fr.brisalor.autocontrole.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update site check, with the texts of messages.properties
 */
public class ProvisonningProductServiceIT
{
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("fr.brisalor.autocontrole.update.messages");

	private static Equinox host;

	@BeforeAll
	public static void launch(@TempDir Path dataArea) throws Exception
	{
		host = new Equinox(Map.of("eclipse.p2.data.area", dataArea.toString()));
	}

	@AfterAll
	public static void stop() throws Exception
	{
		host.stop();
	}

	@Test
	public void readableSiteIsUpdateSite() throws Exception
	{
		assertEquals(true, host.call("isUpdateSite", Path.of("src/test/resources/sample/site").toUri().toString()));
	}

	@Test
	public void unusableAddressesThrowUpdateException() throws Exception
	{
		// The (Object) cast passes null as the single argument rather than as a null varargs
		// array; null gives code 0 and the empty string code 1, with the same message.
		assertEquals("UpdateException 0: " + MESSAGES.getString("EmptyURI_0"), host.call("isUpdateSite", (Object) null));
		assertEquals("UpdateException 1: " + MESSAGES.getString("EmptyURI_0"), host.call("isUpdateSite", ""));
		// For malformed and missing addresses the address itself is appended after the message
		// text.
		assertEquals("UpdateException 4: " + MESSAGES.getString("IncorrectURI_0") + "file:/a b", host.call("isUpdateSite", "file:/a b"));
		String missing = Path.of("target", "missing").toUri().toString();
		assertEquals("UpdateException 5: " + MESSAGES.getString("UndefinedURI_0") + missing, host.call("isUpdateSite", missing));
	}
}
