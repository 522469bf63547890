// Stand-in for the Eclipse workbench, which runs only inside the Eclipse platform.
package org.eclipse.ui;

public interface IWorkbench {

	IWorkbenchWindow getActiveWorkbenchWindow();

}
