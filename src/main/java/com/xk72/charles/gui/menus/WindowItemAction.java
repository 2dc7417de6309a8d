/*
 * Menu action that selects one internal frame and keeps its own label equal to that frame's title.
 * It does this by registering as a property listener on the frame.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.CharlesInternalFrame;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

class WindowItemAction extends AbstractAction implements PropertyChangeListener
{
  private final CharlesInternalFrame frame;
  final AbstractWindowMenu menu;
  
  public WindowItemAction(AbstractWindowMenu menu, CharlesInternalFrame frame)
  {
    super();
    
    this.menu = menu;
    this.frame = frame;
    
    frame.addPropertyChangeListener(this);
    putValue(NAME, frame.getTitle());
  }
 
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // A vetoed selection is swallowed, so the click leaves the frame unselected without any
      // error.
      frame.setSelected(true);
    } catch (PropertyVetoException exc)
    {
    }
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    // Only the title property renames the item; other frame property changes are ignored.
    if (event.getPropertyName().equals("title"))
      putValue(NAME, event.getNewValue());
  }
}
