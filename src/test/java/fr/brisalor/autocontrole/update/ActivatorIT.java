/*
 * Starts the framework with no launch properties and checks through Product that the activator
 * answers and logs while the bundle is active. It then stops only this bundle and checks that the
 * activator is cleared.
 */
package fr.brisalor.autocontrole.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The framework starts and stops the bundle
 */
public class ActivatorIT
{
	@Test
	public void answersWhileActiveAndIsClearedAfterStop() throws Exception
	{
		Equinox host = new Equinox(Map.of());
		try
		{
			assertEquals(Arrays.asList(true, Activator.PLUGIN_ID), host.call("activator"));
			assertTrue((Boolean) host.call("logs"));
			host.bundle().stop();
			assertEquals(Arrays.asList(false, null), host.call("activator"));
		}
		finally
		{
			// Stops the whole framework even when an assertion has failed.
			host.stop();
		}
	}
}
