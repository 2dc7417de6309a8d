package com.xk72.charles.ssl;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ConfigurationManager;
import com.xk72.charles.config.SSLConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The root certificate authority and the keystore of generated host certificates.
 */
public class SSLManager {
	private final File dir = new File(ConfigurationManager.dataDirectory());
	private final GeneratedKeyStore keyStore = new GeneratedKeyStore(dir);
	private final Map<String, SSLContext> contexts = new HashMap<String, SSLContext>();
	private KeyPair hostKeys;
	private PrivateKey caKey;
	private X509Certificate ca;

	public synchronized File getCertificateFile() {
		File f = new File(dir, "ca.pem");
		try {
			if (!f.exists()) {
				load();
				try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f))) {
					w.writeObject(ca);
				}
			}
		} catch (Exception e) {
			Logger.getLogger("com.xk72.charles.ssl").log(Level.WARNING, "No root certificate", e);
		}
		return f;
	}

	public GeneratedKeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * The store of the root's key and certificate ("ca", under the generated password), made on first use.
	 */
	public synchronized KeyStore load() throws Exception {
		char[] pw = keyStore.getGeneratedPassword();
		KeyStore ks;
		if (keyStore.file.exists()) {
			ks = KeyStore.getInstance(keyStore.file, pw);
		} else {
			ks = KeyStore.getInstance("PKCS12");
			ks.load(null);
			KeyPair kp = keys();
			ks.setKeyEntry("ca", kp.getPrivate(), pw, new Certificate[] { cert("Proxy Root CA", kp, null, kp.getPrivate()) });
			try (FileOutputStream out = new FileOutputStream(keyStore.file)) {
				ks.store(out, pw);
			}
		}
		caKey = (PrivateKey) ks.getKey("ca", pw);
		ca = (X509Certificate) ks.getCertificate("ca");
		return ks;
	}

	public boolean isProxied(String host, int port) {
		SSLConfiguration c = CharlesContext.getInstance().getConfiguration().getSslConfiguration();
		if (c.isEnabled() && c.getLocations() != null) {
			for (String p : c.getLocations()) {
				if ((host + ":" + port).matches("(?i)" + p.replace(".", "\\.").replace("*", ".*") + "(:.*)?")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Server-side TLS over the client's socket, with a certificate for host signed by the root.
	 */
	public synchronized SSLSocket wrap(Socket client, String host) throws IOException {
		try {
			SSLContext c = contexts.get(host);
			if (c == null) {
				if (hostKeys == null) {
					load();
					hostKeys = keys();
				}
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(null);
				char[] pw = keyStore.getGeneratedPassword();
				ks.setKeyEntry(host, hostKeys.getPrivate(), pw, new Certificate[] { cert(host, hostKeys, ca, caKey), ca });
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init(ks, pw);
				c = SSLContext.getInstance("TLS");
				c.init(kmf.getKeyManagers(), null, null);
				contexts.put(host, c);
			}
			return (SSLSocket) c.getSocketFactory().createSocket(client, null, true);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * A certificate for name signed by issuer, or a root when issuer is null.
	 */
	private static X509Certificate cert(String name, KeyPair key, X509Certificate issuer, PrivateKey signer) throws Exception {
		X500Name subject = new X500Name("CN=" + name);
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()), new BigInteger(64, new SecureRandom()), new Date(now - 86400000L), new Date(now + (issuer == null ? 3650 : 365) * 86400000L), subject, key.getPublic());
		if (issuer == null) {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		} else {
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(name.matches("[\\d.]+|.*:.*") ? GeneralName.iPAddress : GeneralName.dNSName, name)));
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	public void installInIOSSimulators() {
		try {
			Process p = new ProcessBuilder(System.getProperty("charles.xcrun", "xcrun"), "simctl", "keychain", "booted", "add-root-cert", getCertificateFile().getPath()).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) {
				throw new IOException(out);
			}
			CharlesContext.getInstance().status("Root certificate installed in the booted iOS Simulators");
		} catch (Exception e) {
			CharlesContext.getInstance().error("Could not install the root certificate in the iOS Simulators: " + e.getMessage(), "iOS Simulators", e);
		}
	}
}
