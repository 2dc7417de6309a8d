/*
 * Exercises the SSL manager in the running app: host matching, exporting the CA through a file
 * chooser, a TLS handshake with hostname checking against the manager's wrapped socket, and the
 * certificate help dialogs and menu.
 */
package com.xk72.charles.gui.menus;

import static org.junit.Assert.*;

import com.xk72.charles.TestApp;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.ssl.SSLManager;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;

import javax.net.ssl.*;
import javax.swing.*;

import org.junit.Test;

public class SSLTest {
	@Test
	public void proxies() throws Exception {
		var x = TestApp.start();
		var ssl = x.getSSLManager();
		var c = x.getConfiguration().getSslConfiguration();
		c.getLocations().add("*.test");
		c.getLocations().add("local(host");
		assertFalse(ssl.isProxied("a.test", 1));
		c.setEnabled(true);
		// Matching ignores case, *.test does not match bare test, and the unbalanced 'local(host'
		// entry does not make localhost match.
		assertTrue(ssl.isProxied("A.test", 1) && !ssl.isProxied("test", 1) && !ssl.isProxied("localhost", 1));
		var f = new File(TestApp.dir, "r");
		var e = new ExportSSLCACertificateAction();
		// Filter index 0 leaves f unwritten; index 1 writes a key store with a key entry named ca.
		run(e, f, 0);
		assertFalse(f.exists());
		run(e, f, 1);
		assertTrue(KeyStore.getInstance(f, new char[0]).isKeyEntry("ca"));
		run(new SaveSSLCACertificateAction(), f, 1);
		var k = KeyStore.getInstance("PKCS12");
		k.load(null);
		// The saved certificate is the only trust anchor, so the handshake passes only if the
		// server chain leads to it and is valid for localhost.
		k.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(f)));
		var t = TrustManagerFactory.getInstance("PKIX");
		t.init(k);
		var sc = SSLContext.getInstance("TLS");
		sc.init(null, t.getTrustManagers(), null);
		var s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		var a = (SSLSocket) sc.getSocketFactory().createSocket("localhost", s.getLocalPort());
		// The accept and wrap run here, since a method reference's receiver is evaluated at once;
		// getSession then runs the server's side of the handshake on the new thread.
		new Thread(ssl.wrap(s.accept(), "localhost")::getSession).start();
		var p = a.getSSLParameters();
		p.setEndpointIdentificationAlgorithm("HTTPS");
		a.setSSLParameters(p);
		a.startHandshake();
	}

	@Test
	public void help() throws Exception {
		var ssl = TestApp.start().getSSLManager();
		var f = "" + ssl.getCertificateFile();
		var m = text(new MobilePlatformCertificatesDialog());
		assertTrue(text(new CharlesCertificateHelpDialog()).contains(f) && m.contains(HelpMenu.getProxyAddress()) && m.contains("http://cert.proxy/"));
		assertArrayEquals(ssl.getKeyStore().getGeneratedPassword(), new SSLManager().getKeyStore().getGeneratedPassword());
		System.setProperty("os.name", "Mac OS X");
		((JMenuItem) ((JMenu) new HelpMenu("", com.xk72.charles.gui.CharlesFrame.getFrame()).getMenuComponent(6)).getMenuComponent(3)).doClick();
		System.setProperty("os.name", "Linux");
		assertEquals("simctl keychain booted add-root-cert " + f, Files.readString(Path.of("target/xcrun.log")));
	}

	static String text(JDialog d) {
		return ((JTextArea) d.getContentPane().getComponent(0)).getText();
	}

	static void run(Action a, File f, int i) throws Exception {
		new Thread(() -> {
			JFileChooser c;
			while ((c = FileChoosers.getLastChooser()) == null || !c.isShowing()) Thread.yield();
			c.setFileFilter(c.getChoosableFileFilters()[i]);
			c.setSelectedFile(f);
			c.approveSelection();
		}).start();
		TestApp.clickLater("OK");
		SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
	}
}
