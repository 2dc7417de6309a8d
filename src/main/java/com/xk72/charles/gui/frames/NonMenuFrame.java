package com.xk72.charles.gui.frames;

/**
 * Marks an internal frame that the Window menu leaves out.
 */
public interface NonMenuFrame {
}
