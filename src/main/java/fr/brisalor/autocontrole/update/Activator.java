/*
 * Bundle activator that stores itself and its BundleContext on start and clears both on stop. The
 * update services reach OSGi services and the platform log through these only while the bundle is
 * active.
 */
package fr.brisalor.autocontrole.update;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {


	// The shared instance
	private static Activator plugin;

	private static BundleContext context;

	public Activator() {
		super();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		plugin = this;
		context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		plugin = null;
	}
	public static final ILog getLog() {
		// Called before start or after stop, the context is null and this line throws a
		// NullPointerException.
		return Platform.getLog(context.getBundle());

	}

	public static final String PLUGIN_ID = "fr.brisalor.autocontrole.update";

}
