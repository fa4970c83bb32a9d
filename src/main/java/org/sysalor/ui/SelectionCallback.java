/*
 * Declares a single callback that receives the key of a selected target node.
 */
package org.sysalor.ui;

public interface SelectionCallback
{
	public void selectionMade(String targetNodeKey);
}
