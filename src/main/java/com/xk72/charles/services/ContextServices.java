/*
 * An empty public class with no fields or methods.
 */
package com.xk72.charles.services;

public class ContextServices {
}
