/*
 * Base menu that lists internal frames by listening to a container. Each added frame gets an item
 * backed by a WindowItemAction, and each removed frame loses its item. A map from frame to item
 * links the add and remove events.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.frames.NonMenuFrame;
import com.xk72.charles.gui.lib.CharlesInternalFrame;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public abstract class AbstractWindowMenu extends JMenu implements ContainerListener
{
  /**
   * Holds one item per frame, so a frame that is added twice does not get a second item.
   */
  private final HashMap<CharlesInternalFrame, JMenuItem> menuItems;

  public AbstractWindowMenu(String title)
  {
    super(title);
    menuItems = new HashMap<CharlesInternalFrame, JMenuItem>();
  }
  
  public synchronized void componentAdded(ContainerEvent event)
  {
    if (event.getChild() instanceof CharlesInternalFrame)
    {
      CharlesInternalFrame frame = (CharlesInternalFrame) event.getChild();
      
      if (frame instanceof NonMenuFrame)
        return;
      
      JMenuItem item = menuItems.get(frame);
      if (item == null)
      {
        item = new JMenuItem(new WindowItemAction(this, frame));
        menuItems.put(frame, item);
        // Items are inserted at index 0, so the newest frame is at the top: adding A and then B
        // gives the order B, A.
        add(item, 0);
      }
    }
  }

  public synchronized void componentRemoved(ContainerEvent event)
  {
    if (event.getChild() instanceof CharlesInternalFrame)
    {
      CharlesInternalFrame frame = (CharlesInternalFrame) event.getChild();
      JMenuItem item = menuItems.get(frame);
      if (item != null)
      {
        remove(item);
        menuItems.remove(frame);
      }
    }
  }
}
