package org.sysalor.ui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.sysalor.SysaLor;

import uddistub.UddiRegistryStandIn;

/**
 * Starts the registry stand-in in-process with a configuration of its own, the main window, and
 * works the program's windows as a user would.
 */
public class TestSupport
{
	static final String DATA = "stubs/registry-data.xml";
	static UddiRegistryStandIn registry;
	static File configFile;
	static SysaLor browser;
	static StringBuffer log = new StringBuffer();
	static ServerSocket silent;

	/**
	 * Registries: Local (the stand-in, reloaded from its data for each test), WrongPassword (the
	 * stand-in with a wrong password), Down (nothing listens) and Silent (connects, never answers).
	 */
	static synchronized void start() throws Exception {
		if (registry != null) {
			registry.load(DATA);
			return;
		}
		registry = new UddiRegistryStandIn(0, DATA, "demo", "demo-password");
		silent = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Properties props = new Properties();
		registry(props, "Local", registry.getPort(), "demo-password");
		registry(props, "WrongPassword", registry.getPort(), "wrong");
		registry(props, "Down", closed.getLocalPort(), "x");
		registry(props, "Silent", silent.getLocalPort(), "x");
		configFile = File.createTempFile("sysalor", ".properties");
		configFile.deleteOnExit();
		OutputStream out = new FileOutputStream(configFile);
		props.store(out, null);
		out.close();
		System.setProperty("sysalor.config", configFile.getPath());
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
		SwingUtilities.invokeAndWait(() -> browser = new SysaLor());
	}

	private static void registry(Properties props, String name, int port, String password) {
		props.setProperty("registry." + name + ".inquiryURL", "http://localhost:" + port + "/inquiry");
		props.setProperty("registry." + name + ".publishURL", "http://localhost:" + port + "/publish");
		props.setProperty("registry." + name + ".user", "demo");
		props.setProperty("registry." + name + ".password", password);
	}

	private static PrintStream tee(final PrintStream out) {
		return new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.append((char)b);
			}
		}, true);
	}

	static void waitUntil(String what, BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The showing dialog with this title, or null. */
	static Window showing(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog)w).getTitle())) {
				return w;
			}
		}
		return null;
	}

	/** The showing dialog with this title, once it shows. */
	static Window waitFor(String title) throws Exception {
		waitUntil("a dialog " + title, () -> showing(title) != null);
		return showing(title);
	}

	/** Clicks the button later on the event thread, as a modal dialog may open from it. */
	static void click(Container c, String text) {
		for (Component comp : all(c, AbstractButton.class)) {
			if (text.equals(((AbstractButton)comp).getText())) {
				SwingUtilities.invokeLater(((AbstractButton)comp)::doClick);
				return;
			}
		}
		fail("no button " + text);
	}

	/** The components of the type under c, in order. */
	static List<Component> all(Container c, Class<?> type) {
		List<Component> found = new ArrayList<>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) {
				found.add(comp);
			}
			if (comp instanceof Container) {
				found.addAll(all((Container)comp, type));
			}
		}
		return found;
	}

	/** Reads the message of the option pane with this title and answers it with the button. */
	static String answer(String title, String button) throws Exception {
		Window w = waitFor(title);
		String message = String.valueOf(((JOptionPane)all(w, JOptionPane.class).get(0)).getMessage());
		close(w, button);
		return message;
	}

	/** Clicks the button and waits for the window to close. */
	static void close(Window w, String button) throws Exception {
		click(w, button);
		waitUntil("a window to close", () -> !w.isShowing());
	}

	/** The lines of the main window's result list. */
	static List<String> listed() {
		List<String> lines = new ArrayList<>();
		onEdt(() -> {
			JList list = (JList)all(browser, JList.class).get(0);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				lines.add((String)list.getModel().getElementAt(i));
			}
		});
		return lines;
	}

	static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
