package org.sysalor.ui;

import static org.junit.Assert.assertEquals;
import static org.sysalor.ui.TestSupport.*;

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
	@Test
	public void selectedScripletsDeleteTheirEntriesAfterConfirmation() throws Exception {
		start();
		Config config = Config.theConfig();
		for (Iterator iter = config.getAllScriplets().iterator(); iter.hasNext();) {
			config.removeScriplet(((Scriplet)iter.next()).getName());
		}
		config.addScriplet(new Scriplet("Obsolete businesses", "DELETE", "BUSINESS", "obsolete%"));
		config.addScriplet(new Scriplet("Acme catalog", "DELETE", "SERVICE", "Acme C"));
		config.addScriplet(new Scriplet("Obsolete tModels", "DELETE", "TMODEL", "Obsolete S"));
		int before = log.toString().split("Operation was successful", -1).length;

		click(browser, "Scriplets...");
		final ScripletsDialog dlg = (ScripletsDialog)waitFor("Manage Scriplets");
		onEdt(() -> dlg.list.setSelectionInterval(0, 2));
		click(dlg, "Execute");
		ScripletsDialog.SelectTargetRegistryDialog target = (ScripletsDialog.SelectTargetRegistryDialog)waitFor("Select Target Registry");
		onEdt(() -> target.registryCombo.setSelectedItem("Local"));
		click(target, "OK");
		HashSet asked = new HashSet();
		for (int i = 0; i < 3; i++) {
			asked.add(answer("Question", "Yes"));
		}
		assertEquals(new HashSet(Arrays.asList("Are you sure you want to delete 1 businesses?",
				"Are you sure you want to delete 1 services?", "Are you sure you want to delete 2 tModels?")), asked);
		waitUntil("three successes", () -> log.toString().split("Operation was successful", -1).length == before + 3);
		close(dlg, "Close");

		assertEquals(Arrays.asList("Acme Widgets", "Acme Logistik", "Bolt Industries"), ControllerTest.found(1, "%"));
		assertEquals(Arrays.asList("Acme Ordering", "Acme Tracking", "Bolt Quotes"), ControllerTest.found(2, "%"));
		assertEquals(Arrays.asList("Acme Order Interface", "Bolt Quote Interface", "ntis-gov:naics:1997", "dnb-com:D-U-N-S"),
				ControllerTest.found(4, "%"));
	}
}
