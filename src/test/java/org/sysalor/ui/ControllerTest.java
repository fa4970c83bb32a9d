/*
 * Tests the finder rules and failure paths of RegistryActionController on the registries named
 * Local, Down and Silent. Every query goes through performQuery from the test thread. For the
 * finder tests the results then pass through the main window's list, and the names are cut back
 * out of its lines, so the line format is checked as well. The remaining tests read the
 * controller's own flags and results and the log.
 */
package org.sysalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.sysalor.ui.QueryRegistryDialog.*;
import static org.sysalor.ui.TestSupport.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.sysalor.DeleteRequest;
import org.sysalor.QueryFilter;
import org.sysalor.RegistryActionController;
import org.uddi4j.response.BusinessInfo;

/**
 * The finder rules and the error paths of the registry calls, against the registry stand-in.
 */
public class ControllerTest
{
	/**
	 * tModel keys for the identifier and category references in the tests below.
	 */
	static final String DUNS = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";
	static final String NAICS = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";
	static final String TYPES = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";

	@Before
	public void setUp() throws Exception {
		start();
	}

	/** The names the main window lists for the query on the Local registry. */
	static List<String> found(int queryType, Consumer<QueryFilter> criteria) {
		QueryFilter filter = new QueryFilter();
		criteria.accept(filter);
		RegistryActionController controller = new RegistryActionController();
		// Called off the event thread, performQuery waits through invokeAndWait until the call has
		// ended, so the results are ready on the next line.
		controller.performQuery(filter, queryType, "Local");
		onEdt(() -> {
			// Cleared first because queryComplete appends.
			browser.clearResults();
			browser.queryComplete(controller.getResults());
		});
		List<String> names = new ArrayList<>();
		for (String line : listed()) {
			// Cuts the name between the first ": " and the two spaces before the key: "Service:
			// Acme Ordering  [s0...]" gives "Acme Ordering".
			names.add(line.substring(line.indexOf(": ") + 2, line.indexOf("  [")));
		}
		return names;
	}

	static List<String> found(int queryType, String name) {
		// A single name criterion with no language.
		return found(queryType, f -> f.addName(name, null));
	}

	@Test
	public void businessFinders() {
		// Name matching is expected to be a case-insensitive prefix match with % as a wildcard, so
		// "ACME" finds both Acme businesses and "widgets" finds nothing though it occurs inside
		// "Acme Widgets".
		assertEquals(Arrays.asList("Acme Widgets", "Acme Logistik", "Bolt Industries", "Obsolete Traders"), found(FIND_BUSINESS, "%"));
		assertEquals(Arrays.asList("Acme Widgets", "Acme Logistik"), found(FIND_BUSINESS, "ACME"));
		assertEquals(Arrays.asList("Acme Widgets"), found(FIND_BUSINESS, "a%w"));
		assertEquals(Collections.emptyList(), found(FIND_BUSINESS, "widgets"));
		// The language narrows the name match to names given in that language.
		assertEquals(Arrays.asList("Acme Logistik"), found(FIND_BUSINESS, f -> f.addName("acme", "de")));
		assertEquals(Arrays.asList("Bolt Industries"), found(FIND_BUSINESS, f -> f.setId("b0000000-0000-0000-0000-000000000003")));
		assertEquals(Arrays.asList("Bolt Industries"), found(FIND_BUSINESS, f -> f.addDiscoveryURL("http://localhost/bolt", "")));
		// The discovery URL matches with an empty use type but not with "homepage".
		assertEquals(Collections.emptyList(), found(FIND_BUSINESS, f -> f.addDiscoveryURL("http://localhost/bolt", "homepage")));
		assertEquals(Arrays.asList("Acme Logistik"), found(FIND_BUSINESS, f -> f.addIdentifier("98-765-4321", DUNS)));
		assertEquals(Arrays.asList("Acme Widgets", "Bolt Industries"), found(FIND_BUSINESS, f -> f.addCategory(null, "31", NAICS)));
		// A category reference carrying the name Transportation matches nothing, while the same
		// value and tModel key without a name match two businesses.
		assertEquals(Collections.emptyList(), found(FIND_BUSINESS, f -> f.addCategory("Transportation", "31", NAICS)));
		assertEquals(Arrays.asList("Acme Widgets"), found(FIND_BUSINESS, f -> f.addTModel("uuid:c0000000-0000-0000-0000-000000000001")));
	}

	@Test
	public void serviceFinders() {
		assertEquals(5, found(FIND_SERVICE, "%").size());
		// A service key goes straight to get_serviceDetail.
		assertEquals(Arrays.asList("Bolt Quotes"), found(FIND_SERVICE, f -> f.setId("s0000000-0000-0000-0000-000000000004")));
		// the Business Key finder: the services of that business
		assertEquals(Arrays.asList("Acme Ordering", "Acme Catalog"), found(FIND_SERVICE, f -> f.setId("b0000000-0000-0000-0000-000000000001")));
		assertEquals(Arrays.asList("Acme Tracking"), found(FIND_SERVICE, "acme t"));
		assertEquals(Arrays.asList("Acme Ordering", "Bolt Quotes"), found(FIND_SERVICE, f -> f.addCategory(null, "31", NAICS)));
		assertEquals(Arrays.asList("Bolt Quotes"), found(FIND_SERVICE, f -> f.addTModel("uuid:c0000000-0000-0000-0000-000000000002")));
	}

	@Test
	public void tModelFinders() {
		assertEquals(6, found(FIND_TMODEL, "%").size());
		assertEquals(Arrays.asList("dnb-com:D-U-N-S"), found(FIND_TMODEL, f -> f.setId(DUNS)));
		// tModel names match by case-insensitive prefix as well.
		assertEquals(Arrays.asList("Obsolete Spec", "Obsolete Schema"), found(FIND_TMODEL, "obsolete"));
		assertEquals(Arrays.asList("Acme Order Interface"), found(FIND_TMODEL, f -> f.addIdentifier("12-345-6789", DUNS)));
		assertEquals(Arrays.asList("Acme Order Interface", "Bolt Quote Interface"), found(FIND_TMODEL, f -> f.addCategory(null, "wsdlSpec", TYPES)));
	}

	@Test
	public void withoutExtendedDetailsTheResultsAreTheSummaries() {
		QueryFilter filter = new QueryFilter();
		filter.addName("bolt", null);
		filter.setGatherExtendedDetails(false);
		RegistryActionController controller = new RegistryActionController();
		controller.performQuery(filter, FIND_BUSINESS, "Local");
		assertEquals("b0000000-0000-0000-0000-000000000003", ((BusinessInfo)controller.getResults().iterator().next()).getBusinessKey());
	}

	@Test
	public void failedCallsAreLoggedAndUnsuccessful() {
		QueryFilter filter = new QueryFilter();
		filter.addName("%", null);
		RegistryActionController down = new RegistryActionController();
		// Down's call fails, so success stays false and the results stay the empty list that
		// execute set at the start.
		down.performQuery(filter, FIND_BUSINESS, "Down");
		assertFalse(down.isSuccess());
		assertTrue(down.getResults().isEmpty());

		RegistryActionController unknown = new RegistryActionController();
		filter.setId("b0000000-0000-0000-0000-00000000dead");
		// The detail call for an unknown key throws; the worker logs the exception's message and
		// the call counts as unsuccessful.
		unknown.performQuery(filter, FIND_BUSINESS, "Local");
		assertFalse(unknown.isSuccess());
		assertTrue(log.toString().contains("Unknown key b0000000-0000-0000-0000-00000000dead"));

		RegistryActionController nothing = new RegistryActionController();
		// An empty request makes delete loop over nothing and return an empty list, which still
		// counts as success.
		nothing.performDelete(new DeleteRequest());
		assertTrue(nothing.isSuccess());
	}

	@Test
	public void cancelEndsTheWaitAndCountsAsCancelled() throws Exception {
		final RegistryActionController controller = new RegistryActionController();
		// The query runs on its own thread because performQuery blocks until the progress dialog
		// closes; meanwhile the test thread clicks Cancel, and the join allows ten seconds for the
		// wait to end.
		Thread call = new Thread(() -> controller.performQuery(new QueryFilter(), FIND_TMODEL, "Silent"));
		call.start();
		click(waitFor("Progress"), "Cancel");
		call.join(10000);
		assertFalse(call.isAlive());
		assertTrue(controller.isUserCancelled());
		assertFalse(controller.isSuccess());
	}
}
