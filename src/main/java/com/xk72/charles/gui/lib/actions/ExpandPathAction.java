/*
 * Counterpart of the collapse action: it calls TreeUtils.expandAll with true for each path
 * captured at construction. hasNonLeaf lets callers check whether any of those paths has something
 * to expand.
 */
package com.xk72.charles.gui.lib.actions;

import com.xk72.charles.gui.lib.TreeUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ExpandPathAction extends AbstractAction
{
  private final JTree tree;
  private final TreePath[] paths;
  
	public ExpandPathAction(JTree tree)
	{
	  this(tree, tree.getSelectionPaths());
	}
	
	public ExpandPathAction(JTree tree, TreePath[] paths)
	{
		super("Expand All");
		
    this.tree = tree;
    this.paths = paths;
	}
  
	public void actionPerformed(ActionEvent event)
	{
    for (TreePath childPath : paths)
      TreeUtils.expandAll(tree, childPath, true);
	}
  
  /**
   * Returns true at the first path whose last node the tree model reports as non-leaf, and false
   * for an empty array. For example, paths ending at a leaf and then a folder return true on the
   * second path.
   */
  public static boolean hasNonLeaf(JTree tree, TreePath[] paths)
  {
    for (TreePath childPath : paths)
    {
      Object treeNode = childPath.getLastPathComponent();
      if (!tree.getModel().isLeaf(treeNode))
        return true;
    }
    
    return false;
  }
}
