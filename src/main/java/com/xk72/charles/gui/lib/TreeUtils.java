/*
 * Recursive helper that walks a JTree model from a path downward.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.tree.*;

public final class TreeUtils {
	private TreeUtils() {
	}

	/**
	 * Expands or collapses the path and every path below it.
	 */
	public static void expandAll(JTree tree, TreePath path, boolean expand) {
		TreeModel model = tree.getModel();
		Object node = path.getLastPathComponent();
		// Children are handled before their parent, so collapsing works bottom-up. Leaves are
		// included, and expandPath has no effect on them.
		for (int i = 0; i < model.getChildCount(node); i++) {
			expandAll(tree, path.pathByAddingChild(model.getChild(node, i)), expand);
		}
		if (expand) {
			tree.expandPath(path);
		} else {
			tree.collapsePath(path);
		}
	}
}
