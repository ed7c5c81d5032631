/*
 * Launches the bundle in its host as an Eclipse launch of the product does: the Equinox framework
 * with every bundle of target/bundles (p2, Declarative Services and this bundle, as the build puts
 * them there), the launch properties handed on to the framework. The product's code, Product, then
 * runs inside the framework, in the bundle's class space. main is the README's example.
 */
package fr.brisalor.autocontrole.update;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWiring;

public class Equinox
{
	/**
	 * The launch properties that the example hands on from the command line
	 */
	private static final String[] LAUNCH_KEYS = { "eclipse.p2.data.area", "eclipse.p2.profile", UpdateValService.UPDATE_SITE_LOC_KEY };

	private final Framework framework;

	private final Bundle bundle;

	private final ClassLoader product;

	/**
	 * Starts the framework, installs every bundle of target/bundles and starts them
	 * 
	 * @param launchProperties
	 *            : properties of the launch, handed on to the framework
	 */
	public Equinox(Map<String, String> launchProperties) throws Exception
	{
		Map<String, String> properties = new HashMap<>(launchProperties);
		properties.put(Constants.FRAMEWORK_STORAGE, Path.of("target", "equinox").toAbsolutePath().toString());
		properties.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		properties.put("osgi.compatibility.bootdelegation", "true");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		List<Bundle> bundles = new ArrayList<>();
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("target", "bundles"), "*.jar"))
		{
			for (Path jar : jars)
			{
				bundles.add(framework.getBundleContext().installBundle("reference:" + jar.toUri()));
			}
		}
		Bundle self = null;
		for (Bundle installed : bundles)
		{
			if (installed.getHeaders().get(Constants.FRAGMENT_HOST) == null)
			{
				installed.start(Bundle.START_ACTIVATION_POLICY);
			}
			if (Activator.PLUGIN_ID.equals(installed.getSymbolicName()))
			{
				self = installed;
			}
		}
		bundle = self;
		URL productCode = Path.of("target", "test-classes").toUri().toURL();
		product = new URLClassLoader(new URL[] { productCode }, bundle.adapt(BundleWiring.class).getClassLoader());
	}

	/**
	 * @return this bundle, as the framework runs it
	 */
	public Bundle bundle()
	{
		return bundle;
	}

	/**
	 * Calls a static method of the product's code inside the framework
	 * 
	 * @return what the method returns
	 */
	public Object call(String method, Object... args) throws Exception
	{
		for (Method candidate : product.loadClass("fr.brisalor.autocontrole.update.Product").getMethods())
		{
			if (candidate.getName().equals(method))
			{
				return candidate.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	public void stop() throws Exception
	{
		framework.stop();
		framework.waitForStop(30000);
	}

	/**
	 * The example: launches the product with the launch properties given on the command line and runs
	 * its update
	 */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> launchProperties = new HashMap<>();
		for (String key : LAUNCH_KEYS)
		{
			if (System.getProperty(key) != null)
			{
				launchProperties.put(key, System.getProperty(key));
			}
		}
		Equinox host = new Equinox(launchProperties);
		try
		{
			host.call("main");
		}
		finally
		{
			host.stop();
		}
	}
}
