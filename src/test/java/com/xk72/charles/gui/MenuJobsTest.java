package com.xk72.charles.gui;

import static com.xk72.charles.TestApp.*;
import static javax.swing.SwingUtilities.*;
import static org.junit.Assert.*;

import com.xk72.charles.gui.menus.HelpMenu;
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
		f = frame();
	}

	@Test(timeout = 9000)
	public void register() throws Exception {
		clickLater("Register");
		clickLater("OK");
		invokeAndWait(f::showLicenseFrame);
		assertEquals("Purchase License…", new HelpMenu("Help", f).getItem(1).getText());
	}

	@Test(timeout = 9000)
	public void update() throws Exception {
		clickLater("Ignore");
		VersionChecker.access$000("99.1", false);
		while (!start().getConfiguration().getUserInterfaceConfiguration().isWarned("charles.update.99.1")) Thread.sleep(50);
		clickLater("OK");
		VersionChecker.access$000("99.1", true);
	}

	@Test(timeout = 9000)
	public void preferences() throws Exception {
		var s = start().getConfiguration().getStartupConfiguration();
		invokeAndWait(open(f.preferencesAction, JCheckBox.class)::doClick);
		clickLater("OK");
		while (!s.isFullscreen()) Thread.sleep(50);
		s.setFullscreen(false);
	}

	@Test(timeout = 9000)
	public void findSteps() throws Exception {
		add("/qz1", "/x", "/qz2");
		var a = f.getActionSwitchboard();
		open(a.findAction, JTextField.class).setText("QZ");
		clickLater("OK");
		JTree t = find(f, JTree.class);
		while (!(t.getSelectionPath() + "").endsWith("qz1]")) Thread.sleep(50);
		invokeAndWait(() -> {
			a.findNextAction.actionPerformed(null);
			a.findNextAction.actionPerformed(null);
			a.findPreviousAction.actionPerformed(null);
		});
		assertTrue((t.getSelectionPath() + "").endsWith("qz2]"));
	}

	@Test(timeout = 9000)
	public void compose() throws Exception {
		Session s = add("/zold");
		int n = s.getTransactions().size();
		invokeAndWait(() -> SessionActions.find((SessionFrame) f.getSelectedFrame(), "zold", 1));
		JTextArea area = open(f.getActionSwitchboard().composeAction, JTextArea.class);
		area.setText(area.getText().replace("zold", "new"));
		clickLater("OK");
		while (s.getTransactions().size() == n) Thread.sleep(50);
		var t = s.getTransactions().get(n);
		assertEquals("/new400", t.getPath() + t.getResponseCode());
	}

	static Session add(String... paths) throws Exception {
		Session s = ((SessionFrame) f.getSelectedFrame()).getSession();
		for (String p : paths) {
			s.addTransaction(new Transaction() {{
				setHost("127.0.0.1");
				setPort(start().getProxyManager().getHttpPort());
				setPath(p);
			}});
		}
		return s;
	}

	static <T> T open(Action a, Class<T> type) throws Exception {
		invokeLater(() -> a.actionPerformed(null));
		for (;; Thread.sleep(50)) for (Window w : Window.getWindows()) if (w != f && find(w, type) != null) return find(w, type);
	}

	static <T> T find(Component c, Class<T> type) {
		T r = type.isInstance(c) && c.isShowing() ? type.cast(c) : null;
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) r = r != null ? r : find(k, type);
		return r;
	}
}
