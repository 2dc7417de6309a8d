package com.xk72.charles.gui.ssl;

/**
 * The certificate loader that the GUI context installs.
 */
public class PKCS12CertificateLoaderWithGUI {
}
