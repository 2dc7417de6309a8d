/*
 * A session manager type that adds no members of its own.
 */
package com.xk72.charles;

public interface FileManager extends SessionManager {
}
