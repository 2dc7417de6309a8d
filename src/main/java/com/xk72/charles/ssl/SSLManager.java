/*
 * Acts as a local certificate authority. load returns the PKCS12 keystore whose "ca" entry holds
 * the root key and self-signed certificate, creating and saving it with the generated password on
 * first use. wrap builds and caches, per host, a server-side SSLContext presenting a fresh host
 * certificate signed by that root. getCertificateFile exports the root as PEM.
 */
package com.xk72.charles.ssl;

import com.xk72.charles.*;
import com.xk72.charles.config.SSLConfiguration;
import com.xk72.proxy.http.ProxyEngine;

import java.io.*;
import java.math.BigInteger;
import java.net.Socket;
import java.security.*;
import java.security.cert.*;
import java.security.cert.Certificate;
import java.util.*;

import javax.net.ssl.*;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The root certificate authority and the keystore of generated host certificates.
 */
public class SSLManager {
	private final File dir = new File(ConfigurationManager.dataDirectory());
	private final GeneratedKeyStore keyStore = new GeneratedKeyStore(dir);
	/**
	 * One context per host name, kept for the manager's lifetime and guarded by the synchronized
	 * wrap.
	 */
	private final HashMap<String, SSLContext> contexts = new HashMap<>();

	public synchronized File getCertificateFile() {
		File f = new File(dir, "ca.pem");
		if (!f.exists()) {
			try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f))) {
				w.writeObject(load().getCertificate("ca"));
			} catch (Exception e) {
				// A partly written file is removed, so the returned File may not exist and the
				// next call tries again.
				f.delete();
			}
		}
		return f;
	}

	public GeneratedKeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * The root's key and certificate as "ca", made on first use.
	 */
	public synchronized KeyStore load() throws Exception {
		char[] pw = keyStore.getGeneratedPassword();
		// The saved keystore opens only with the password file's current value, so the two files
		// belong together.
		if (keyStore.file.exists()) {
			return KeyStore.getInstance(keyStore.file, pw);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null);
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		ks.setKeyEntry("ca", kp.getPrivate(), pw, new Certificate[] { cert("Proxy Root CA", kp, null) });
		try (FileOutputStream out = new FileOutputStream(keyStore.file)) {
			ks.store(out, pw);
		}
		return ks;
	}

	/**
	 * Matches by host only, lower-casing both sides so locations are case-insensitive; with
	 * interception off or no locations the answer is false.
	 */
	public boolean isProxied(String host, int port) {
		SSLConfiguration c = CharlesContext.getInstance().getConfiguration().getSslConfiguration();
		return c.isEnabled() && c.getLocations() != null && c.getLocations().stream().anyMatch(p -> ProxyEngine.glob(p.toLowerCase(), host.toLowerCase()));
	}

	public synchronized SSLSocket wrap(Socket client, String host) throws IOException {
		try {
			SSLContext c = contexts.get(host);
			if (c == null) {
				KeyStore ks = load();
				char[] pw = keyStore.getGeneratedPassword();
				X509Certificate ca = (X509Certificate) ks.getCertificate("ca");
				PrivateKey key = (PrivateKey) ks.getKey("ca", pw);
				// Only the in-memory copy from load changes: "ca" now presents the host
				// certificate, then the root. The host certificate reuses the root's key pair, so
				// the root's private key both signs it and serves the handshake.
				ks.setKeyEntry("ca", key, pw, new Certificate[] { cert(host, new KeyPair(ca.getPublicKey(), key), ca), ca });
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init(ks, pw);
				c = SSLContext.getInstance("TLS");
				c.init(kmf.getKeyManagers(), null, null);
				contexts.put(host, c);
			}
			// The createSocket overload taking an InputStream makes a server-mode socket over the
			// connected client; null means no bytes were consumed beforehand.
			return (SSLSocket) c.getSocketFactory().createSocket(client, null, true);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static X509Certificate cert(String name, KeyPair key, X509Certificate issuer) throws Exception {
		X500Principal subject = new X500Principal("CN=" + name);
		long now = System.currentTimeMillis();
		// The serial number is the current millisecond; validity starts 9,999,999 ms (about 2.8
		// hours) back and runs 3650 days for the root, 365 for host certificates.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject : issuer.getSubjectX500Principal(), BigInteger.valueOf(now), new Date(now - 9999999), new Date(now + (issuer == null ? 3650 : 365) * 86400000L), subject, key.getPublic());
		if (issuer == null) {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		} else {
			// A name of only digits and dots, or one containing a colon, goes in as an IP address
			// entry; any other name goes in as a DNS name.
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(name.matches("[\\d.]+|.*:.*") ? GeneralName.iPAddress : GeneralName.dNSName, name)));
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
	}

	public void installInIOSSimulators() {
		try {
			// A non-zero exit from xcrun is turned into an error, so it is reported the same way
			// as a launch failure.
			if (new ProcessBuilder("xcrun", "simctl", "keychain", "booted", "add-root-cert", getCertificateFile().getPath()).inheritIO().start().waitFor() != 0) {
				throw new IOException("xcrun failed");
			}
		} catch (Exception e) {
			CharlesContext.getInstance().error("iOS Simulators: " + e);
		}
	}
}
