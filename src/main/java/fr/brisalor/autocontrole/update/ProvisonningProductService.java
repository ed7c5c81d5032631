/*
 * Checks that an update site URL is usable by parsing it into a URI, creating a temporary p2
 * provisioning agent, loading the metadata repository at that URI and querying all its installable
 * units. Every failure surfaces as an UpdateException carrying a code and a message with the URL
 * appended. The agent is stopped in a finally block whatever the outcome. Activator.getContext()
 * must already hold the bundle context, so the bundle has to be started before use.
 */
package fr.brisalor.autocontrole.update;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.ServiceReference;

/**
 * 
 * Access to p2 update site network. Must be launched in a thread
 * 
 * 
 * 
 */
public class ProvisonningProductService
{
	/**
	 * Url for the update site
	 */
	private String updateSiteURL;

	/**
	 * constructor for the agent provisionner service
	 * @param updateSiteURL : url for update site
	 */
	public ProvisonningProductService(String updateSiteURL)
	{
		this.updateSiteURL = updateSiteURL;
	}
	
	  /**
	   * The caller owns the returned agent and must stop it; isUpdateSite passes a null location.
	   */
	  private IProvisioningAgent setupAgent(URI location) throws ProvisionException {
		    ServiceReference providerRef = Activator.getContext().getServiceReference(IProvisioningAgentProvider.SERVICE_NAME);
		    if (providerRef == null) 
		    {
		    	throw new RuntimeException("No provisioning agent provider is available");		    	
		    }
		    IProvisioningAgentProvider provider = (IProvisioningAgentProvider) Activator.getContext().getService(providerRef);
		    if (provider == null) 
		    {
		    	throw new RuntimeException("No provisioning agent provider is available");
		    }
		    IProvisioningAgent agent = provider.createAgent(location);
		    // Only the provider is released here; the agent it created stays in use by the caller.
		    Activator.getContext().ungetService(providerRef);
		    return agent;
		  }
	  
	  private IMetadataRepository loadRepository(IProvisioningAgent agent, URI repositoryLocation) throws ProvisionException, OperationCanceledException 
	  {
		  // The repository manager comes from the agent's own services, so it lives only as long
		  // as that agent.
		  IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		  return manager.loadRepository(repositoryLocation, new NullProgressMonitor());
	  }
	  
	  /**
	   * Is the update site URL correct and available
	   * @return true if the update site exists, otherwise an UpdateException is thrown
	   */
	  public boolean isUpdateSite() throws UpdateException
	  {
		  URI uri = null;
			// Tested before parsing, because the URI constructor throws NullPointerException on
			// null text.
			if (updateSiteURL == null)
			{
				throw new UpdateException(UpdateException.UNDEFINED_URI_CODE, Messages.EmptyURI_0);
			}
			try
			{
				uri = new URI(updateSiteURL);
			}
			catch (URISyntaxException e)
			{
				throw new UpdateException(UpdateException.UNKNOWN_PROBLEM_CODE, Messages.IncorrectURI_0+ updateSiteURL, e);
			} catch (IllegalArgumentException e) {
				if (updateSiteURL.trim() == "")
				{
					throw new UpdateException(UpdateException.INCORRECT_URI_CODE, Messages.EmptyURI_0, e);
				}
				throw new UpdateException(UpdateException.INCORRECT_URI_CODE, Messages.IncorrectURI_0+ updateSiteURL, e);
			}		
		  
			// Declared outside the try so that finally can stop it even when loading fails.
			IProvisioningAgent agent = null;
			try 
			{
				agent = setupAgent(null);
				IMetadataRepository repository = loadRepository(agent, uri);	
				// The query result is discarded; reaching the next line means both loading and
				// querying succeeded.
				repository.query(QueryUtil.createIUAnyQuery(), new NullProgressMonitor());
				return true;
			} catch (ProvisionException e) {				
				throw new UpdateException(UpdateException.PROVISIONNING_PROBLEM_CODE, Messages.UndefinedURI_0+ updateSiteURL, e);
			}
			catch (IllegalArgumentException e) 
			{
				// A blank URL such as "   " is reported with the empty message; any other URL gets
				// the incorrect message with the URL appended.
				if (updateSiteURL == null || "".equals(updateSiteURL.trim()) )
				{
					throw new UpdateException(UpdateException.INCORRECT_URI_CODE, Messages.EmptyURI_0, e);
					
				}
				throw new UpdateException(UpdateException.INCORRECT_URI_CODE, Messages.IncorrectURI_0+ updateSiteURL, e);
			}
			finally
			{
				// Null when setupAgent threw before an agent was created.
				if (agent != null)
				{
					agent.stop();
				}
			}

	  }
}
