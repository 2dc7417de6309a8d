/*
 * Shows one session in an internal window: a tree grouped by scheme, host and port with one leaf
 * per transaction, and a read-only text pane for the selected leaf. The frame listens to the
 * session. On the event thread it appends a leaf for each "transaction" event and rebuilds the
 * whole tree for any other property. The manager's focus hosts decide whether a host sits at the
 * top or under "Other Hosts", and rebuild applies them again. Closing the frame stops recording if
 * the proxy was recording into this session.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.*;
import com.xk72.charles.gui.lib.CharlesInternalFrame;
import com.xk72.charles.gui.lib.actions.*;
import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.awt.event.*;
import java.beans.*;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.swing.*;
import javax.swing.tree.*;

/**
 * A session's window: a tree of hosts and their requests that follows the session, and the text of
 * the selected request and response.
 */
public class SessionFrame extends CharlesInternalFrame implements PropertyChangeListener {
	/**
	 * Numbers untitled windows; it only grows and is read only in the constructor.
	 */
	private static int count;

	private final SessionManager manager;
	private final Session session;
	private File file;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	/**
	 * Package-visible so SessionActions can search the tree and read the selection.
	 */
	final JTree tree = new JTree(model);
	final JTextArea text = new JTextArea();

	SessionFrame(SessionManager manager, Session session, File file) {
		// A session with a file takes the file's name; others get "Session 1", "Session 2" and so
		// on.
		super(file != null ? file.getName() : "Session " + (++count));
		this.manager = manager;
		this.session = session;
		this.file = file;
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		text.setEditable(false);
		// Any change of selection refreshes the text pane.
		tree.addTreeSelectionListener(e -> showSelected());
		// Popup triggers are checked on both press and release because platforms differ in which
		// event reports them.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(text));
		split.setDividerLocation(320);
		getContentPane().add(split);
		// Fills the tree from the transactions already in the session before listening for new
		// ones.
		rebuild();
		session.addPropertyChangeListener(this);
		// Recording is turned off only if it targets this session, so recording into another
		// window's session goes on.
		addPropertyChangeListener(IS_CLOSED_PROPERTY, e -> {
			ProxyManager proxy = CharlesContext.getInstance().getProxyManager();
			if (proxy.getRecordingSession() == session) {
				proxy.setRecordingSession(null);
			}
		});
	}

	public Session getSession() {
		return session;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		setTitle(file.getName());
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Session events may arrive on any thread, so tree changes are moved to the event thread.
		SwingUtilities.invokeLater(() -> {
			if ("transaction".equals(event.getPropertyName())) {
				add((Transaction) event.getNewValue());
			} else {
				rebuild();
			}
		});
	}

	/**
	 * Clears the tree and adds every transaction again in session order; model.reload makes the
	 * tree drop its old nodes before the inserts send their own events.
	 */
	void rebuild() {
		root.removeAllChildren();
		model.reload();
		for (Transaction t : session.getTransactions()) {
			add(t);
		}
	}

	private void add(Transaction t) {
		List<String> focusHosts = manager.getFocusHosts();
		DefaultMutableTreeNode parent = root;
		// A null or empty focus list puts every host at the top; otherwise hosts not in the list
		// go under "Other Hosts". The check uses the bare host, while the label below adds scheme
		// and port.
		if (focusHosts != null && !focusHosts.isEmpty() && !focusHosts.contains(t.getHost())) {
			parent = child(root, "Other Hosts");
		}
		DefaultMutableTreeNode host = child(parent, t.getProtocol() + "://" + t.getHost() + (t.getPort() != -1 ? ":" + t.getPort() : ""));
		// The label is method, path and, when not 0, the response code, as in "GET /x 200". It is
		// read when drawn, so it shows the transaction's current values.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(t) {
			public String toString() {
				Transaction t = (Transaction) getUserObject();
				return t.getMethod() + " " + t.getPath() + (t.getResponseCode() != 0 ? " " + t.getResponseCode() : "");
			}
		};
		// Inserting through the model, not the node, tells the tree about the new leaf.
		model.insertNodeInto(node, host, host.getChildCount());
		tree.expandPath(new TreePath(host.getPath()));
	}

	/**
	 * Returns the child with this string label, or appends a new one, so each label appears once
	 * under a parent.
	 */
	private DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
		for (Enumeration<?> e = parent.children(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (name.equals(node.getUserObject())) {
				return node;
			}
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
		model.insertNodeInto(node, parent, parent.getChildCount());
		// The hidden root is expanded when it gains a child, so top-level nodes show.
		if (parent == root) {
			tree.expandPath(new TreePath(root.getPath()));
		}
		return node;
	}

	private void popup(MouseEvent e) {
		// Shown only when something is selected; Expand is enabled only if a selected path has
		// children.
		if (e.isPopupTrigger() && tree.getSelectionPaths() != null) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(new ExpandPathAction(tree)).setEnabled(ExpandPathAction.hasNonLeaf(tree, tree.getSelectionPaths()));
			menu.add(new CollapsePathAction(tree));
			menu.show(tree, e.getX(), e.getY());
		}
	}

	private void showSelected() {
		TreePath path = tree.getSelectionPath();
		Object node = path != null ? ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() : null;
		// Host nodes and an empty selection clear the pane; the caret goes to the top so long text
		// opens at its first line.
		text.setText(node instanceof Transaction ? describe((Transaction) node) : "");
		text.setCaretPosition(0);
	}

	/**
	 * The request and response as text.
	 */
	static String describe(Transaction t) {
		StringBuilder sb = new StringBuilder();
		sb.append(t.getMethod()).append(' ').append(t.getURL()).append('\n');
		// The duration is end minus start in milliseconds, so times 1000 and 1250 print "took 250
		// ms"; it is left out unless both times are set.
		if (t.getStartTime() != null && t.getEndTime() != null) {
			sb.append("Started ").append(t.getStartTime()).append(", took ").append(t.getEndTime().getTime() - t.getStartTime().getTime()).append(" ms\n");
		}
		fields(sb, t.getRequestHeader());
		body(sb, t.getRequestBody());
		// A null response message prints as blank; a response code of 0 prints as is.
		sb.append("\n").append(t.getResponseCode()).append(' ').append(t.getResponseMessage() != null ? t.getResponseMessage() : "").append('\n');
		fields(sb, t.getResponseHeader());
		body(sb, t.getResponseBody());
		return sb.toString();
	}

	private static void fields(StringBuilder sb, HttpFields fields) {
		if (fields != null) {
			for (String[] field : fields) {
				sb.append(field[0]).append(": ").append(field[1]).append('\n');
			}
		}
	}

	private static void body(StringBuilder sb, byte[] body) {
		if (body != null && body.length > 0) {
			// ISO-8859-1 decodes any byte to one char, so binary bodies still show.
			sb.append('\n').append(new String(body, StandardCharsets.ISO_8859_1)).append('\n');
		}
	}
}
