package com.xk72.charles.gui.session;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Find and Compose on a session window's tree.
 */
public final class SessionActions {
	private SessionActions() {
	}

	/**
	 * Selects the next (step 1) or previous (step -1) transaction after the selection whose text holds the given text.
	 */
	public static void find(SessionFrame frame, String text, int step) {
		List<DefaultMutableTreeNode> leaves = new ArrayList<>();
		for (Enumeration<?> e = ((DefaultMutableTreeNode) frame.tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.getUserObject() instanceof Transaction) {
				leaves.add(node);
			}
		}
		int at = leaves.indexOf(selected(frame));
		for (int i = 1; i <= leaves.size(); i++) {
			DefaultMutableTreeNode node = leaves.get(Math.floorMod(at + i * step, leaves.size()));
			if (SessionFrame.describe((Transaction) node.getUserObject()).toLowerCase().contains(text.toLowerCase())) {
				TreePath path = new TreePath(node.getPath());
				frame.tree.setSelectionPath(path);
				frame.tree.scrollPathToVisible(path);
				return;
			}
		}
		CharlesContext.getInstance().info("No match for " + text, "Find");
	}

	/**
	 * Edits the selected request's text (or a blank GET), sends it and records the exchange.
	 */
	public static void compose(final SessionFrame frame) {
		Object o = selected(frame) != null ? selected(frame).getUserObject() : null;
		StringBuilder sb = new StringBuilder("GET http://localhost/\n");
		if (o instanceof Transaction) {
			Transaction t = (Transaction) o;
			sb = new StringBuilder(t.getMethod() + " " + t.getURL() + "\n");
			if (t.getRequestHeader() != null) {
				for (String[] field : t.getRequestHeader()) {
					sb.append(field[0]).append(": ").append(field[1]).append('\n');
				}
			}
			sb.append('\n').append(t.getRequestBody() != null ? new String(t.getRequestBody(), StandardCharsets.ISO_8859_1) : "");
		}
		final JTextArea area = new JTextArea(sb.toString(), 20, 70);
		if (JOptionPane.showConfirmDialog(frame, new JScrollPane(area), "Compose", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == 0) {
			new Thread(() -> {
				try {
					String[] parts = area.getText().split("\r?\n\r?\n", 2);
					String[] lines = parts[0].split("\r?\n");
					String[] first = lines[0].trim().split(" +");
					URL url = new URL(first[1]);
					Transaction t = new Transaction();
					t.setMethod(first[0]);
					t.setProtocol(url.getProtocol());
					t.setHost(url.getHost());
					t.setPort(url.getPort());
					t.setPath(url.getFile().isEmpty() ? "/" : url.getFile());
					HttpFields fields = new HttpFields();
					for (int i = 1; i < lines.length; i++) {
						int colon = lines[i].indexOf(':');
						fields.addField(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
					}
					fields.removeField("Content-Length");
					if (parts.length > 1 && !parts[1].isEmpty()) {
						t.setRequestBody(parts[1].getBytes(StandardCharsets.ISO_8859_1));
						fields.addField("Content-Length", String.valueOf(t.getRequestBody().length));
					}
					t.setRequestHeader(fields);
					frame.getSession().addTransaction(CharlesContext.getInstance().getProxyManager().execute(t));
				} catch (Exception e) {
					CharlesContext.getInstance().error("Compose failed: " + e, "Compose", e);
				}
			}, "Compose").start();
		}
	}

	private static DefaultMutableTreeNode selected(SessionFrame frame) {
		TreePath path = frame.tree.getSelectionPath();
		return path != null ? (DefaultMutableTreeNode) path.getLastPathComponent() : null;
	}
}
