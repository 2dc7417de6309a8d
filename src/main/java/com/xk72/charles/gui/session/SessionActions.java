/*
 * Lets the user search a session window's request tree for text and compose and send a new
 * request. find steps leaf by leaf from the current selection, in either direction, wrapping
 * around the ends, and selects the first transaction whose described text contains the query,
 * ignoring case. compose fills an editable request from the selected transaction. On OK it parses
 * the edited text on a new thread, executes it through the proxy manager and adds the result to
 * the frame's session.
 */
package com.xk72.charles.gui.session;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.net.URL;

import javax.swing.*;
import javax.swing.tree.*;

/** Find (step 1 or -1) and Compose in a session window. */
public final class SessionActions {
	public static void find(SessionFrame frame, String text, int step) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) frame.tree.getModel().getRoot(), node = (DefaultMutableTreeNode) frame.tree.getLastSelectedPathComponent();
		// Runs leaf count + 1 steps, enough to pass every leaf once. With 3 leaves and leaf 2
		// selected, a forward search visits leaf 3, then null, then leaf 1, then leaf 2.
		for (int i = root.getLeafCount(); i >= 0; i--) {
			// A null node, from no selection or from running off an end, restarts at the first
			// leaf going forward or the last going back, which is how the search wraps.
			node = node == null ? step > 0 ? root.getFirstLeaf() : root.getLastLeaf() : step > 0 ? node.getNextLeaf() : node.getPreviousLeaf();
			// Host nodes hold strings, so only transaction leaves can match; the text searched is
			// the full describe output, headers and bodies included.
			if (node != null && node.getUserObject() instanceof Transaction && SessionFrame.describe((Transaction) node.getUserObject()).toLowerCase().contains(text.toLowerCase())) {
				frame.tree.setSelectionPath(new TreePath(node.getPath()));
				frame.tree.scrollPathToVisible(frame.tree.getSelectionPath());
				return;
			}
		}
		// Reached only after a full pass without a match; the selection is left unchanged.
		CharlesContext.getInstance().info("No match for " + text, "Find");
	}

	public static void compose(SessionFrame frame) {
		// Template used when nothing, or a host node, is selected.
		String text = "GET http://localhost/\n";
		Object o = frame.tree.getLastSelectedPathComponent();
		o = o != null ? ((DefaultMutableTreeNode) o).getUserObject() : null;
		if (o instanceof Transaction) {
			Transaction t = (Transaction) o;
			text = t.getMethod() + " " + t.getURL() + "\n";
			// A transaction without request headers gets an empty field list, so the blank line
			// and body still follow.
			for (String[] field : t.getRequestHeader() != null ? t.getRequestHeader() : new HttpFields()) {
				text += field[0] + ": " + field[1] + "\n";
			}
			// ISO-8859-1 maps each byte to one char, so the body turns back into the same bytes
			// when parsed on send.
			text += "\n" + (t.getRequestBody() != null ? new String(t.getRequestBody(), ISO_8859_1) : "");
		}
		JTextArea area = new JTextArea(text, 20, 70);
		if (JOptionPane.showConfirmDialog(frame, new JScrollPane(area), "Compose", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// Sending runs off the event thread so the window stays responsive; the text area is
			// read from this thread.
			new Thread(() -> {
				try {
					String[] parts = area.getText().split("\r?\n\r?\n", 2), lines = parts[0].split("\r?\n"), first = lines[0].split(" ");
					URL url = new URL(first[1]);
					Transaction t = new Transaction();
					t.setMethod(first[0]);
					t.setProtocol(url.getProtocol());
					t.setHost(url.getHost());
					// URL.getPort is -1 when the URL names no port, the value the tree's host
					// labels treat as no port.
					t.setPort(url.getPort());
					t.setPath(url.getFile());
					t.setRequestHeader(new HttpFields());
					for (int i = 1; i < lines.length; i++) {
						// The name is the text before the first colon and the value is everything
						// after it, so "Host: a:8080" keeps "a:8080"; a line with no colon throws
						// and ends the send.
						t.getRequestHeader().addField(lines[i].split(":")[0].trim(), lines[i].split(":", 2)[1].trim());
					}
					if (parts.length > 1 && !parts[1].isEmpty()) {
						t.setRequestBody(parts[1].getBytes(ISO_8859_1));
					}
					frame.getSession().addTransaction(CharlesContext.getInstance().getProxyManager().execute(t));
				} catch (Exception e) {
					CharlesContext.getInstance().error("Compose failed: " + e, "Compose", e);
				}
			}).start();
		}
	}
}
