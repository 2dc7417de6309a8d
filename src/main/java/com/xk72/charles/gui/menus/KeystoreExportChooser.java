package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.FileSaveHandler;
import com.xk72.charles.lib.ExtensionFileFilter;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Save handler that writes the root certificate and key as PKCS#12 with the entered password.
 */
final class KeystoreExportChooser implements FileSaveHandler
{
  private ExtensionFileFilter keystoreFilter;
  private char[] password;
  private ExportSSLCACertificateAction action;
  
  KeystoreExportChooser(ExportSSLCACertificateAction action, ExtensionFileFilter keystoreFilter, char[] password)
  {
    this.action = action;
    this.keystoreFilter = keystoreFilter;
    this.password = password;
  }

  /**
   * Null means no suggested file or filter.
   */
  public final File getInitialFile()
  {
    return null;
  }

  public final FileFilter getInitialFileFilter()
  {
    return null;
  }

  public final File prepareFile(File file)
  {
    return file;
  }

  /**
   * Nothing happens on selection; writing happens only in save.
   */
  public final void fileSelected(File file)
  {
  }

  /**
   * Compared by identity, so the keystore filter itself must be the filter passed in.
   */
  public final void save(File file, FileFilter fileFilter) throws IOException
  {
    // Only export when the chosen filter is the keystore's own filter
    if (fileFilter == keystoreFilter)
      action.savePKCS12(password, file);
  }
}
