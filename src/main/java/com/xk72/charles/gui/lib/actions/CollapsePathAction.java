/*
 * Swing action labelled "Collapse All". When fired, it passes each stored path to
 * TreeUtils.expandAll with false. The one-argument constructor takes the tree's selection when the
 * action is built, not when it fires.
 */
package com.xk72.charles.gui.lib.actions;

import com.xk72.charles.gui.lib.TreeUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CollapsePathAction extends AbstractAction
{
  private final JTree tree;
  private final TreePath[] paths;
  
	public CollapsePathAction(JTree tree)
	{
	  this(tree, tree.getSelectionPaths());
	}
	
	public CollapsePathAction(JTree tree, TreePath[] paths)
	{
		super("Collapse All");
    
    this.tree = tree;
    this.paths = paths;
	}
  
	public void actionPerformed(ActionEvent event)
	{
    for (TreePath childPath : paths)
      TreeUtils.expandAll(tree, childPath, false);    
	}
}
