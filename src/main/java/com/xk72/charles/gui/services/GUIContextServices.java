package com.xk72.charles.gui.services;

import com.xk72.charles.services.ContextServices;

/**
 * Adds no members; it takes all its behaviour from ContextServices.
 */
public class GUIContextServices extends ContextServices {
}
