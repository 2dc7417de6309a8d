/*
 * Drives menu actions of the running app end to end. open() fires an action later on the event
 * thread and polls for a showing window, other than the main frame, that holds a component of the
 * wanted type. The test edits that component, ok() presses the dialog's default button, and the
 * resulting configuration or session state is checked.
 */
package com.xk72.charles.gui;

import static com.xk72.charles.TestApp.*;
import static javax.swing.SwingUtilities.*;
import static org.junit.Assert.*;

import com.xk72.charles.gui.session.*;
import com.xk72.charles.model.*;

import java.awt.*;

import javax.swing.*;

import org.junit.*;

public class MenuJobsTest {
	static CharlesFrame f;

	@BeforeClass
	public static void up() throws Exception {
		start();
		f = CharlesFrame.current();
	}

	@Test(timeout = 9000)
	public void register() throws Exception {
		clickLater("Register");
		clickLater("OK");
		invokeAndWait(f::showLicenseFrame);
		assertEquals("Purchase License…", f.getJMenuBar().getMenu(4).getItem(1).getText());
	}

	@Test(timeout = 9000)
	public void update() throws Exception {
		clickLater("Ignore");
		VersionChecker.reportVersion("99.1", false);
		while (!start().getConfiguration().getUserInterfaceConfiguration().isWarned("charles.update.99.1")) Thread.sleep(9);
	}

	@Test(timeout = 9000)
	public void preferences() throws Exception {
		var b = open(f.preferencesAction, JCheckBox.class);
		b.setSelected(true);
		ok(b);
		assertTrue(start().getConfiguration().getStartupConfiguration().isFullscreen());
	}

	@Test(timeout = 9000)
	public void findSteps() throws Exception {
		add("/qz1", "/x", "/qz2");
		var a = f.getActionSwitchboard();
		var x = open(a.findAction, JTextField.class);
		x.setText("QZ");
		ok(x);
		// The steps must end with /qz2 selected, though the search text is upper case.
		invokeAndWait(() -> {
			a.findNextAction.actionPerformed(null);
			a.findNextAction.actionPerformed(null);
			a.findPreviousAction.actionPerformed(null);
		});
		assertTrue((((JTree) find(f.getSelectedFrame(), JTree.class)).getSelectionPath() + "").endsWith("qz2]"));
	}

	@Test(timeout = 9000)
	public void compose() throws Exception {
		var w = add("/zold");
		var s = w.getSession();
		int n = s.getTransactions().size();
		invokeAndWait(() -> SessionActions.find(w, "zold", 1));
		var x = open(f.getActionSwitchboard().composeAction, JTextArea.class);
		x.setText(x.getText().replace("zold", "new"));
		ok(x);
		while (s.getTransactions().size() == n) Thread.sleep(9);
		assertEquals("/new", s.getTransactions().get(n).getPath());
	}

	static SessionFrame add(String... ps) throws Exception {
		SessionFrame s = (SessionFrame) f.getSelectedFrame();
		for (String p : ps) {
			// Double-brace initializer: each transaction targets the proxy's own HTTP port on
			// 127.0.0.1.
			s.getSession().addTransaction(new Transaction() {{
				setHost("127.0.0.1");
				setPort(start().getProxyManager().getHttpPort());
				setPath(p);
			}});
		}
		return s;
	}

	static void ok(JComponent c) throws Exception {
		invokeAndWait(c.getRootPane().getDefaultButton()::doClick);
	}

	static <T> T open(Action a, Class<T> t) throws Exception {
		invokeLater(() -> a.actionPerformed(null));
		// No retry limit: only the test timeout ends the 9 ms polling.
		for (;; Thread.sleep(9)) for (Window w : Window.getWindows()) if (w != f && w.isShowing() && find(w, t) != null) return t.cast(find(w, t));
	}
}
