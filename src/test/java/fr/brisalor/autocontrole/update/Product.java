/*
 * The product's code, as it calls this bundle's services. Equinox loads it inside the framework, in
 * the bundle's class space; its answers cross back as plain Java values. main is the README's example.
 */
package fr.brisalor.autocontrole.update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.osgi.framework.BundleContext;

public class Product
{
	/**
	 * Checks the update site that the launch names, checks for an update, updates when there is one
	 * and checks again
	 */
	public static void main()
	{
		String site = Activator.getContext().getProperty(UpdateValService.UPDATE_SITE_LOC_KEY);
		System.out.println("update site: " + site);
		System.out.println("isUpdateSite: " + isUpdateSite(site));
		Object available = checkForUpdate(site);
		System.out.println("checkForUpdate: " + available);
		if (Boolean.TRUE.equals(available))
		{
			System.out.println("update: " + update(site));
			System.out.println("checkForUpdate: " + checkForUpdate(site));
		}
	}

	public static Object isUpdateSite(String site)
	{
		return answer(() -> new ProvisonningProductService(site).isUpdateSite());
	}

	public static Object checkForUpdate(String site)
	{
		return answer(() -> new UpdateValService(site).checkForUpdate(null));
	}

	public static Object update(String site)
	{
		return answer(() -> new UpdateValService(site).update(null));
	}

	/**
	 * Schedules the update job and waits for it
	 * 
	 * @return the job's result, or null where there is no job
	 */
	public static Object runUpdateJob(String site)
	{
		return answer(() -> {
			Job job = new UpdateValService(site).getUpdateJob(null);
			if (job == null)
			{
				return null;
			}
			job.schedule();
			job.join();
			return job.getResult();
		});
	}

	/**
	 * @return the version of the unit that the running profile holds, or null
	 */
	public static String installedVersion(String id)
	{
		BundleContext context = Activator.getContext();
		IProvisioningAgent agent = context.getService(context.getServiceReference(IProvisioningAgent.class));
		IProfile profile = agent.getService(IProfileRegistry.class).getProfile(IProfileRegistry.SELF);
		Iterator<IInstallableUnit> units = profile.query(QueryUtil.createIUQuery(id), null).iterator();
		return units.hasNext() ? units.next().getVersion().toString() : null;
	}

	/**
	 * @return whether the activator answers, and the symbolic name of its context's bundle
	 */
	public static List<Object> activator()
	{
		BundleContext context = Activator.getContext();
		return Arrays.asList(Activator.getDefault() != null, context == null ? null : context.getBundle().getSymbolicName());
	}

	/**
	 * @return whether a status that the activator's log writes reaches the platform log
	 */
	public static boolean logs()
	{
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		IStatus status = new Status(IStatus.INFO, Activator.PLUGIN_ID, "logged");
		Activator.getLog().log(status);
		Platform.removeLogListener(listener);
		return logged.contains(status);
	}

	/**
	 * @return the call's result, a status or an UpdateException as text
	 */
	private static Object answer(Callable<Object> call)
	{
		try
		{
			Object result = call.call();
			return result instanceof IStatus ? result.toString() : result;
		}
		catch (UpdateException e)
		{
			return "UpdateException " + e.getCode() + ": " + e.getMessage();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
