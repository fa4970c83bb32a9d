/*
 * Runs the registry queries and deletions and keeps the outcome of the last one. performQuery and
 * performDelete each wrap their work in a Callable and hand it to execute. execute runs the
 * Callable on a new thread while the calling thread waits on the modal progress dialog. The
 * outcome fields are written on the event thread and read once execute returns. query chooses a
 * detail or find call of the UDDI proxy by query type and filter, and delete walks the
 * DeleteRequest one registry at a time under one auth token each.
 */
package org.sysalor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.sysalor.ui.QueryRegistryDialog;
import org.sysalor.ui.RegistryProgressDialog;
import org.sysalor.ui.UIHelper;
import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.TModelInfo;

/**
 * Runs the registry calls: each runs on a thread of its own while the modal progress dialog
 * shows, and a cancel in that dialog leaves the call unsuccessful. Failures are logged, never
 * thrown.
 */
public class RegistryActionController
{
	/**
	 * Replaced by a fresh empty list at the start of each call, and by the call's collection only
	 * on success, so after a failure or a cancel it is empty.
	 */
	private Collection results = new ArrayList();
	private boolean success;
	private boolean userCancelled;
	private boolean finished;

	/**
	 * Finds the entries of the query type (QueryRegistryDialog.FIND_BUSINESS, FIND_SERVICE or
	 * FIND_TMODEL) that the filter selects in the registry.
	 */
	public void performQuery(final QueryFilter filter, final int queryType, final String regName) {
		execute(new Callable() {
			public Object call() throws Exception {
				return query(filter, queryType, regName);
			}
		});
	}

	/**
	 * Deletes the entries of the request, in each registry with its user and password.
	 */
	public void performDelete(final DeleteRequest dr) {
		execute(new Callable() {
			public Object call() throws Exception {
				delete(dr);
				// An empty list rather than null, so a deletion that throws nothing counts as a
				// success; an empty request succeeds as well.
				return new ArrayList();
			}
		});
	}

	public Collection getResults() {
		return results;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isUserCancelled() {
		return userCancelled;
	}

	private void execute(final Callable call) {
		// one controller may run several calls, as a scriplet's query and delete
		finished = false;
		success = false;
		results = new ArrayList();
		final RegistryProgressDialog progress = new RegistryProgressDialog();
		new Thread() {
			public void run() {
				Collection found = null;
				try {
					found = (Collection)call.call();
				} catch (Exception e) {
					UIHelper.logError("The registry call failed", e);
				}
				final Collection done = found;
				// the outcome is taken and the dialog closed on the event thread, where a cancel
				// happens too, so a cancelled call never reports results
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Set on the event thread, where show also runs, so show either sees it
						// and skips the dialog or runs first and the close below ends its wait.
						finished = true;
						if (done != null && !progress.isActionCancelledByUser()) {
							results = done;
							success = true;
						}
						progress.close();
					}
				});
			}
		}.start();
		Runnable show = new Runnable() {
			public void run() {
				// When the outcome has already been taken, the close call for this dialog has
				// already run, so showing it now would leave a modal dialog that nothing closes.
				if (!finished) {
					progress.setVisible(true);
				}
			}
		};
		try {
			// On the event thread the modal setVisible keeps dispatching events, so the worker's
			// invokeLater can run inside it; from any other thread invokeAndWait makes the caller
			// wait in the same way.
			if (SwingUtilities.isEventDispatchThread()) {
				show.run();
			} else {
				SwingUtilities.invokeAndWait(show);
			}
		} catch (Exception e) {
			UIHelper.logError("The progress dialog failed", e);
		}
		// Read only after the wait, and assigned here on every call, so it always reflects the
		// call just made.
		userCancelled = progress.isActionCancelledByUser();
		if (userCancelled) {
			UIHelper.logError("The registry call was cancelled by the user", null);
		}
	}

	/**
	 * The transport is fixed to Axis and the two URLs come from the registry's configuration keys;
	 * a name without inquiryURL or publishURL yields null, which Properties rejects with a
	 * NullPointerException, so the call fails and is logged.
	 */
	private static UDDIProxy proxy(String regName) throws Exception {
		Properties props = new Properties();
		props.setProperty("org.uddi4j.TransportClassName", "org.uddi4j.transport.ApacheAxisTransport");
		props.setProperty("org.uddi4j.inquiryURL", Config.theConfig().getRegistryValue(regName, "inquiryURL"));
		props.setProperty("org.uddi4j.publishURL", Config.theConfig().getRegistryValue(regName, "publishURL"));
		return new UDDIProxy(props);
	}

	/**
	 * A set id bypasses the name and bag criteria. Without extended details, or when the find call
	 * found nothing, the summaries vector itself is returned, possibly empty; for example the name
	 * "bolt" with gatherExtendedDetails false returns BusinessInfo objects rather than
	 * BusinessEntity records.
	 */
	private static Collection query(QueryFilter filter, int queryType, String regName) throws Exception {
		UDDIProxy proxy = proxy(regName);
		Vector infos;
		if (queryType == QueryRegistryDialog.FIND_BUSINESS) {
			if (filter.id != null) {
				return proxy.get_businessDetail(filter.id).getBusinessEntityVector();
			}
			infos = proxy.find_business(filter.names, filter.discoveryURLs, filter.identifierBag, filter.categoryBag,
					filter.tModelBag, null, 0).getBusinessInfos().getBusinessInfoVector();
			if (filter.gatherExtendedDetails && !infos.isEmpty()) {
				return proxy.get_businessDetail(keys(infos)).getBusinessEntityVector();
			}
		} else if (queryType == QueryRegistryDialog.FIND_SERVICE) {
			if (filter.id != null) {
				try {
					return proxy.get_serviceDetail(filter.id).getBusinessServiceVector();
				} catch (UDDIException e) {
					// not a service key: the dialog's Business Key finder gives the business's services
					infos = proxy.find_service(filter.id, new Vector(), null, null, null, 0).getServiceInfos().getServiceInfoVector();
				}
			} else {
				// Without a business key; the filter's discovery URLs and identifier bag are not
				// passed, as this find call takes neither.
				infos = proxy.find_service(null, filter.names, filter.categoryBag, filter.tModelBag, null, 0)
						.getServiceInfos().getServiceInfoVector();
			}
			if (filter.gatherExtendedDetails && !infos.isEmpty()) {
				return proxy.get_serviceDetail(keys(infos)).getBusinessServiceVector();
			}
		} else {
			if (filter.id != null) {
				return proxy.get_tModelDetail(filter.id).getTModelVector();
			}
			// Only the first name's text reaches find_tModel: its language and any further names
			// are dropped, and so are the discovery URLs and tModel bag.
			String name = filter.names.isEmpty() ? null : ((Name)filter.names.get(0)).getText();
			infos = proxy.find_tModel(name, filter.categoryBag, filter.identifierBag, null, 0).getTModelInfos().getTModelInfoVector();
			if (filter.gatherExtendedDetails && !infos.isEmpty()) {
				return proxy.get_tModelDetail(keys(infos)).getTModelVector();
			}
		}
		return infos;
	}

	/**
	 * Keeps the order of the infos, so the detail results come back in find order; an info that is
	 * neither a BusinessInfo nor a ServiceInfo is cast to TModelInfo.
	 */
	private static Vector keys(Vector infos) {
		Vector keys = new Vector();
		for (Iterator iter = infos.iterator(); iter.hasNext();) {
			Object info = iter.next();
			keys.add(info instanceof BusinessInfo ? ((BusinessInfo)info).getBusinessKey()
					: info instanceof ServiceInfo ? ((ServiceInfo)info).getServiceKey() : ((TModelInfo)info).getTModelKey());
		}
		return keys;
	}

	/**
	 * Registries are taken in the order their first entry was added, and entries in the order
	 * added. A deletion that throws stops the rest of that registry and every later one, after the
	 * finally has discarded the token; deletions already made stay. Codes other than 0, 1 and 5
	 * are skipped silently.
	 */
	private static void delete(DeleteRequest dr) throws Exception {
		for (Iterator regs = dr.requests.keySet().iterator(); regs.hasNext();) {
			String regName = (String)regs.next();
			UDDIProxy proxy = proxy(regName);
			String auth = proxy.get_authToken(Config.theConfig().getRegistryValue(regName, "user"),
					Config.theConfig().getRegistryValue(regName, "password")).getAuthInfoString();
			try {
				for (Iterator iter = ((List)dr.requests.get(regName)).iterator(); iter.hasNext();) {
					Object[] entry = (Object[])iter.next();
					String key = (String)entry[1];
					switch (((Integer)entry[0]).intValue()) {
					case 0:
						proxy.delete_business(auth, key);
						break;
					case 1:
						proxy.delete_service(auth, key);
						break;
					case 5:
						proxy.delete_tModel(auth, key);
						break;
					}
				}
			} finally {
				proxy.discard_authToken(auth);
			}
		}
	}
}
