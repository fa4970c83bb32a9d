/*
 * Drives Find... in the main window from the test thread: it fills the query dialog on the event
 * thread, clicks Search and waits for the main window's list. The first test also checks that a
 * reopened dialog comes back with the last search's registry, entry type, finder and text. The
 * second checks that a failed field check shows an error, runs no query and leaves the saved
 * search untouched.
 */
package org.sysalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.sysalor.ui.TestSupport.*;

import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * Find... in the main window, against the registry stand-in.
 */
public class FindTest
{
	@Before
	public void setUp() throws Exception {
		start();
	}

	/**
	 * The index-th text field that all returns from the dialog's content pane; index 0 is the
	 * field these tests type the search text into.
	 */
	private static JTextField field(QueryRegistryDialog dlg, int index) {
		return (JTextField)all(dlg.getContentPane(), JTextField.class).get(index);
	}

	@Test
	public void findListsTheEntriesAndTheNextFindRestoresTheSearch() throws Exception {
		click(browser, "Find...");
		final QueryRegistryDialog dlg = (QueryRegistryDialog)waitFor("Find");
		assertEquals(4, dlg.regList.getItemCount());
		onEdt(() -> {
			dlg.regList.setSelectedItem("Local");
			dlg.serviceRadio.doClick();
			dlg.findList.setSelectedItem(QueryRegistryDialog.name);
			field(dlg, 0).setText("acme");
		});
		click(dlg, "Search");
		// Waits on the list rather than the dialog, because the query runs on its own thread; once
		// three lines show, the progress dialog must already be gone.
		waitUntil("the services", () -> listed().size() == 3);
		assertNull(showing("Progress"));
		assertEquals(Arrays.asList(
				"Service: Acme Ordering  [s0000000-0000-0000-0000-000000000001]",
				"Service: Acme Catalog  [s0000000-0000-0000-0000-000000000002]",
				"Service: Acme Tracking  [s0000000-0000-0000-0000-000000000003]"), listed());

		click(browser, "Find...");
		final QueryRegistryDialog again = (QueryRegistryDialog)waitFor("Find");
		// The reopened dialog restores the previous search's choices.
		assertTrue(again.serviceRadio.isSelected());
		assertEquals("Local", again.regList.getSelectedItem());
		assertEquals(QueryRegistryDialog.name, again.findList.getSelectedItem());
		assertEquals("acme", field(again, 0).getText());

		// with "Clear contents" unticked the new results come below the old ones
		click(again, "Clear contents from previous searches");
		onEdt(() -> field(again, 0).setText("bolt"));
		click(again, "Search");
		// Four lines means the Bolt service was appended below the three Acme lines instead of
		// replacing them.
		waitUntil("the fourth service", () -> listed().size() == 4);
		assertEquals("Service: Bolt Quotes  [s0000000-0000-0000-0000-000000000004]", listed().get(3));
	}

	@Test
	public void anEmptyRequiredFieldShowsTheErrorAndRunsNoQuery() throws Exception {
		onEdt(() -> browser.clearResults());
		click(browser, "Find...");
		final QueryRegistryDialog dlg = (QueryRegistryDialog)waitFor("Find");
		// Taken before the search, so the test can check that the failed check recorded no new
		// search.
		int lastSubItem = QueryRegistryDialog.lastSearchSubItem;
		onEdt(() -> {
			dlg.businessRadio.doClick();
			dlg.findList.setSelectedItem(QueryRegistryDialog.businessKey);
		});
		click(dlg, "Search");
		// The error names the required field that was left empty.
		assertEquals("Business Key must be supplied", answer("Error", "OK"));
		assertTrue(dlg.isShowing());
		assertEquals(lastSubItem, QueryRegistryDialog.lastSearchSubItem);
		close(dlg, "Cancel");
		// No query ran, so the list cleared at the start stays empty.
		assertTrue(listed().isEmpty());
	}
}
