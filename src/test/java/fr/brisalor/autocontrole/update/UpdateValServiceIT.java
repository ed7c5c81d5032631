/*
 * Each test copies the sample installation into its own temporary directory, launches the
 * framework on that p2 data area under a chosen profile name, and drives the update calls through
 * Product; the framework stops after each test.
 */
package fr.brisalor.autocontrole.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The check for an update, the update job and the update, on a copy of the sample
 * installation (SampleProfile, sample.product 1.0.0) and the sample update site (2.0.0)
 */
public class UpdateValServiceIT
{
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("fr.brisalor.autocontrole.update.messages");

	private static final String SITE = Path.of("src/test/resources/sample/site").toUri().toString();

	@TempDir
	private Path installation;

	private Equinox host;

	private void launch(String profile) throws Exception
	{
		Path sample = Path.of("src/test/resources/sample/install");
		try (Stream<Path> files = Files.walk(sample))
		{
			// Files.walk gives parents before children, so each directory is copied, empty, before
			// its files; the root maps to installation itself, which REPLACE_EXISTING lets the
			// copy replace while it is still empty.
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Files.copy(file, installation.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		host = new Equinox(Map.of("eclipse.p2.data.area", installation.resolve("p2").toString(), "eclipse.p2.profile", profile));
	}

	@AfterEach
	public void stop() throws Exception
	{
		host.stop();
	}

	@Test
	public void checkAndUpdate() throws Exception
	{
		launch("SampleProfile");
		assertEquals("UpdateException 0: " + MESSAGES.getString("UndefinedURI_0"), host.call("checkForUpdate", (Object) null));
		assertEquals(true, host.call("checkForUpdate", SITE));
		assertTrue(((String) host.call("update", SITE)).startsWith("Status OK"));
		assertEquals("2.0.0", host.call("installedVersion", "sample.product"));
		// At 2.0.0 nothing is left: checkForUpdate answers false and update returns a status with
		// code 10000 rather than throwing.
		assertEquals(false, host.call("checkForUpdate", SITE));
		assertTrue(((String) host.call("update", SITE)).contains("code=10000"));
	}

	@Test
	public void updateJobUpdatesTheProfile() throws Exception
	{
		launch("SampleProfile");
		assertTrue(((String) host.call("runUpdateJob", SITE)).startsWith("Status OK"));
		assertEquals("2.0.0", host.call("installedVersion", "sample.product"));
		// Answers null, which runUpdateJob gives when getUpdateJob makes no job, here with the
		// profile already at 2.0.0.
		assertNull(host.call("runUpdateJob", SITE));
	}

	@Test
	public void updateWithoutProfileIsAnError() throws Exception
	{
		launch("NoProfile");
		// For this profile name update returns an ERROR status with code 0 and ProblemWithUpdate_0
		// rather than throwing an UpdateException.
		assertEquals("Status ERROR: " + Activator.PLUGIN_ID + " code=0 " + MESSAGES.getString("ProblemWithUpdate_0"), host.call("update", SITE));
	}
}
