/*
 * Runs scriplets through Execute in the Scriplets dialog and checks the registry afterwards with
 * ControllerTest.found. The helper execute puts exactly the given scriplets into the shared
 * Config, selects them all, executes them and picks the target registry. The tests then answer the
 * delete prompts, count messages in the log and query what remains.
 */
package org.sysalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.sysalor.ui.TestSupport.*;

import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;
import org.sysalor.Config;
import org.sysalor.Scriplet;

/**
 * Execute in the Scriplets dialog, against the registry stand-in.
 */
public class ScripletExecuteTest
{
	/**
	 * Counts occurrences of text in the log: split with limit -1 keeps trailing empty pieces, so
	 * an occurrence at the very end still counts, and there is always one more piece than
	 * occurrences. Example: "a X b X" split on "X" gives three pieces, so two. The text is used as
	 * a regular expression.
	 */
	private static int count(String text) {
		return log.toString().split(text, -1).length - 1;
	}

	/**
	 * Makes the scriplets the only ones, selects them all and executes them on the registry; with
	 * no registry, closes the registry choice by its window instead.
	 */
	private static ScripletsDialog execute(String regName, boolean prompt, Scriplet... scriplets) throws Exception {
		start();
		Config config = Config.theConfig();
		// Config is a shared singleton, so the scriplets already in it are removed first; the
		// changes stay in memory because save is never called.
		for (Iterator iter = config.getAllScriplets().iterator(); iter.hasNext();) {
			config.removeScriplet(((Scriplet)iter.next()).getName());
		}
		for (Scriplet sc : scriplets) {
			config.addScriplet(sc);
		}
		click(browser, "Scriplets...");
		final ScripletsDialog dlg = (ScripletsDialog)waitFor("Manage Scriplets");
		onEdt(() -> {
			// Selects every row, which after the clearing above holds only the given scriplets.
			dlg.list.setSelectionInterval(0, scriplets.length - 1);
			dlg.promptOnDeleteCheck.setSelected(prompt);
		});
		click(dlg, "Execute");
		ScripletsDialog.SelectTargetRegistryDialog target = (ScripletsDialog.SelectTargetRegistryDialog)waitFor("Select Target Registry");
		if (regName == null) {
			// A WINDOW_CLOSING event closes the choice the way the window's close button does.
			onEdt(() -> target.dispatchEvent(new WindowEvent(target, WindowEvent.WINDOW_CLOSING)));
			assertTrue("closing the window cancels", target.cancelled);
			return dlg;
		}
		onEdt(() -> target.registryCombo.setSelectedItem(regName));
		click(target, "OK");
		return dlg;
	}

	@Test
	public void selectedScripletsDeleteTheirEntriesAfterConfirmation() throws Exception {
		int before = count("Operation was successful");
		// "obsolete%" matches one business, "Acme C" one service and "Obsolete S" two tModels,
		// which the prompts below confirm.
		ScripletsDialog dlg = execute("Local", true, new Scriplet("Obsolete businesses", "DELETE", "BUSINESS", "obsolete%"),
				new Scriplet("Acme catalog", "DELETE", "SERVICE", "Acme C"), new Scriplet("Obsolete tModels", "DELETE", "TMODEL", "Obsolete S"));
		// The three prompts are gathered in a set, so their order is not checked.
		HashSet asked = new HashSet();
		for (int i = 0; i < 3; i++) {
			asked.add(answer("Question", "Yes"));
		}
		assertEquals(new HashSet(Arrays.asList("Are you sure you want to delete 1 businesses?",
				"Are you sure you want to delete 1 services?", "Are you sure you want to delete 2 tModels?")), asked);
		// Each scriplet logs its own success, so three more are awaited beyond the count taken
		// before.
		waitUntil("three successes", () -> count("Operation was successful") == before + 3);
		close(dlg, "Close");

		// The follow-up queries show that exactly the matched entries are gone.
		assertEquals(Arrays.asList("Acme Widgets", "Acme Logistik", "Bolt Industries"), ControllerTest.found(1, "%"));
		assertEquals(Arrays.asList("Acme Ordering", "Acme Tracking", "Bolt Quotes"), ControllerTest.found(2, "%"));
		assertEquals(Arrays.asList("Acme Order Interface", "Bolt Quote Interface", "ntis-gov:naics:1997", "dnb-com:D-U-N-S"),
				ControllerTest.found(4, "%"));
	}

	@Test
	public void failuresAreNotReportedAsSuccess() throws Exception {
		int before = count("Operation was not successful");
		// The delete on WrongPassword fails, so one failure is logged and both tModels remain.
		ScripletsDialog dlg = execute("WrongPassword", false, new Scriplet("Obsolete tModels", "DELETE", "TMODEL", "Obsolete S"));
		waitUntil("the failure", () -> count("Operation was not successful") == before + 1);
		close(dlg, "Close");
		assertEquals(Arrays.asList("Obsolete Spec", "Obsolete Schema"), ControllerTest.found(4, "obsolete"));

		// a query that fails leaves nothing deleted, which is no success either
		int successes = count("Operation was successful"), failures = count("The registry call failed");
		dlg = execute("Down", false, new Scriplet("Obsolete tModels", "DELETE", "TMODEL", "Obsolete S"));
		waitUntil("the query's failure", () -> count("The registry call failed") == failures + 1);
		// The failing query leaves no message that marks the end of the run, so the test waits
		// until no thread is inside a method named executeScriptlet before comparing the success
		// count.
		waitUntil("the run to end", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(e -> e.getMethodName().equals("executeScriptlet")));
		close(dlg, "Close");
		assertEquals(successes, count("Operation was successful"));
	}

	@Test
	public void closingTheRegistryChoiceDeletesNothing() throws Exception {
		// Without a registry name the helper closes the registry choice by its window.
		ScripletsDialog dlg = execute(null, false, new Scriplet("Obsolete tModels", "DELETE", "TMODEL", "Obsolete S"));
		close(dlg, "Close");
		assertEquals(Arrays.asList("Obsolete Spec", "Obsolete Schema"), ControllerTest.found(4, "obsolete"));
	}
}
