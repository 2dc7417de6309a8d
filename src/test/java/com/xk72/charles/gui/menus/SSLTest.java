package com.xk72.charles.gui.menus;

import static org.junit.Assert.*;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestApp;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.ssl.SSLManager;

import java.awt.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.*;
import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class SSLTest {
	@Test
	public void decryptsListedHostsWithRootSignedCertificate() throws Exception {
		CharlesContext ctx = TestApp.start();
		SSLManager ssl = ctx.getSSLManager();
		ctx.getConfiguration().getSslConfiguration().setLocations(Arrays.asList("*.test", "localhost"));
		assertFalse(ssl.isProxied("localhost", 443));
		ctx.getConfiguration().getSslConfiguration().setEnabled(true);
		assertTrue(ssl.isProxied("a.test", 443) && !ssl.isProxied("test", 443));
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket a = new Socket(s.getInetAddress(), s.getLocalPort());
		new Thread(ssl.wrap(s.accept(), "localhost")::getSession).start();
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null);
		ts.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(ssl.getCertificateFile())));
		TrustManagerFactory f = TrustManagerFactory.getInstance("PKIX");
		f.init(ts);
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, f.getTrustManagers(), null);
		SSLSocket t = (SSLSocket) sc.getSocketFactory().createSocket(a, "localhost", 443, true);
		SSLParameters p = t.getSSLParameters();
		p.setEndpointIdentificationAlgorithm("HTTPS");
		t.setSSLParameters(p);
		t.startHandshake();
	}

	@Test
	public void helpItemsNameCertificateAddressesPasswordAndRunXcrunOnMac() throws Exception {
		SSLManager ssl = TestApp.start().getSSLManager();
		String f = ssl.getCertificateFile().getPath(), m = text(new MobilePlatformCertificatesDialog());
		assertTrue(text(new CharlesCertificateHelpDialog()).contains(f) && m.contains(HelpMenu.getProxyAddress()) && m.contains("http://cert.proxy/"));
		assertArrayEquals(ssl.getKeyStore().getGeneratedPassword(), new SSLManager().getKeyStore().getGeneratedPassword());
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Mac OS X");
		System.setProperty("charles.xcrun", "stubs/xcrun");
		JMenu menu = (JMenu) new HelpMenu("Help", TestApp.frame()).getMenuComponent(6);
		System.setProperty("os.name", os);
		new File("target/xcrun.log").delete();
		((JMenuItem) menu.getMenuComponent(3)).doClick();
		assertEquals("simctl keychain booted add-root-cert " + f + "\n", Files.readString(new File("target/xcrun.log").toPath()));
	}

	@Test
	public void savesPemAndExportsPkcs12OnlyUnderItsFilter() throws Exception {
		File pem = new File(TestApp.dir, "r.pem"), no = new File(TestApp.dir, "n.p12"), p12 = new File(TestApp.dir, "r.p12");
		run(new SaveSSLCACertificateAction(), pem, 1);
		assertArrayEquals(Files.readAllBytes(TestApp.start().getSSLManager().getCertificateFile().toPath()), Files.readAllBytes(pem.toPath()));
		run(new ExportSSLCACertificateAction(), no, 0);
		run(new ExportSSLCACertificateAction(), p12, 1);
		assertTrue(!no.exists() && KeyStore.getInstance(p12, "pw".toCharArray()).isKeyEntry("ca"));
	}

	static String text(JDialog d) {
		return ((JTextComponent) d.getContentPane().getComponent(0)).getText();
	}

	/**
	 * Runs the action, typing pw into a password field that shows, and choosing the file under the filter at that index.
	 */
	static void run(Action action, File file, int filter) throws Exception {
		new Thread(() -> {
			JFileChooser c;
			while ((c = FileChoosers.getLastChooser()) == null || !c.isShowing()) {
				for (Window w : Window.getWindows()) {
					JPasswordField p = field(w);
					if (p != null && p.isShowing() && p.getPassword().length == 0) {
						p.setText("pw");
						TestApp.clickLater("OK");
					}
				}
			}
			c.setFileFilter(c.getChoosableFileFilters()[filter]);
			c.setSelectedFile(file);
			c.approveSelection();
		}).start();
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
	}

	static JPasswordField field(Component c) {
		for (Component x : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			JPasswordField f = x instanceof JPasswordField ? (JPasswordField) x : field(x);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
