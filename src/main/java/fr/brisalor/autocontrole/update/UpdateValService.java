package fr.brisalor.autocontrole.update;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * 
 * Access to p2 update site network. Must be launched in a thread
 * 
 * 
 * 
 */
public class UpdateValService
{
	/**
	 * Key for the property of update site URL path
	 */
	public static final String UPDATE_SITE_LOC_KEY = "fr.brisalor.autocontrole.updatesite.loc"; //$NON-NLS-1$

	/**
	 * Url for the update site
	 */
	private String updateSiteURL;

	private IProvisioningAgent agent;

	private boolean initialized;

	/**
	 * Constructor for the update service
	 * 
	 * @param updateSiteURL
	 *            : url for update site
	 */
	public UpdateValService(String updateSiteURL)
	{
		this.updateSiteURL = updateSiteURL;
	}

	/**
	 * initiates the update agent
	 * 
	 * @throws ProvisionException
	 * @throws UpdateException
	 */
	private void initP2Agent() throws ProvisionException, UpdateException
	{
		BundleContext bundleContext = Activator.getContext().getBundle().getBundleContext();
		final ServiceReference<IProvisioningAgent> serviceReference = bundleContext.getServiceReference(IProvisioningAgent.class);
		this.agent = bundleContext.getService(serviceReference);
		if (this.agent == null)
		{
			throw new UpdateException(UpdateException.AGENT_INI_PROBLEM_CODE);
		}
		this.initialized = true;
	}

	private UpdateOperation prepareOperation() throws UpdateException
	{
		if (!this.initialized)
		{
			try
			{
				this.initP2Agent();
			} catch (ProvisionException e)
			{
				throw new UpdateException(UpdateException.BROKEN_INSTALLATION_CODE, e);
			}

		}
		ProvisioningSession session = new ProvisioningSession(this.agent);
		UpdateOperation operation = new UpdateOperation(session);
		URI uri = null;
		if (updateSiteURL == null)
		{
			throw new UpdateException(UpdateException.UNDEFINED_URI_CODE, Messages.UndefinedURI_0);
		}
		try
		{
			uri = new URI(updateSiteURL);
		}
		catch (URISyntaxException e)
		{
			throw new UpdateException(UpdateException.UNKNOWN_PROBLEM_CODE, Messages.IncorrectURI_0+updateSiteURL, e);
		}
		operation.getProvisioningContext().setArtifactRepositories(new URI[]
		{ uri });
		operation.getProvisioningContext().setMetadataRepositories(new URI[]
		{ uri });
		return operation;
	}

	/**
	 * Tests if the update site has a new Validator version
	 * 
	 * @param monitor
	 *            : execution monitor
	 * @return : true if an update is available
	 * @throws UpdateException
	 */
	public boolean checkForUpdate(IProgressMonitor monitor) throws UpdateException
	{
		try
		{
			getUpdateJob(monitor);
		} catch (IllegalArgumentException e)
		{
			// nous pouvons pas faire plus...
			throw new UpdateException(UpdateException.INCORRECT_URI_CODE);
		}
		Job updateJob = getUpdateJob(monitor);
		if (updateJob != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Get the p2 install/update job
	 * 
	 * @param monitor
	 *            : monitor for progress report (can be null)
	 * @return the job if we can do an update, else null
	 * @throws UpdateException
	 *             something went wrong with the update process
	 */
	public Job getUpdateJob(IProgressMonitor monitor) throws UpdateException
	{
		UpdateOperation operation = prepareOperation();
		SubMonitor sub = SubMonitor.convert(monitor, Messages.InstallingUpdate_0, 200);

		IStatus status = operation.resolveModal(sub);
		if (status.getCode() != UpdateOperation.STATUS_NOTHING_TO_UPDATE)
		{
			return operation.getProvisioningJob(monitor);
		}

		return null;
	}

	/**
	 * do the installation or update) and returns a satus to say if process ended up successfully
	 * 
	 * @param monitor
	 * @return
	 * @throws UpdateException
	 */
	public IStatus update(IProgressMonitor monitor) throws UpdateException
	{
		UpdateOperation operation = prepareOperation();
		SubMonitor sub = SubMonitor.convert(monitor, Messages.InstallingUpdate_0, 200);

		IStatus status = operation.resolveModal(sub);

		// nothing to update: report the resolution status
		if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE)
			return status;

		final ProvisioningJob provisioningJob = operation.getProvisioningJob(monitor);
		if (provisioningJob != null)
		{ // run the install job modally
			return provisioningJob.runModal(sub.newChild(100));
		}
		// otherwise, no job could be created, so report an error
		return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.ProblemWithUpdate_0);
	}
}
