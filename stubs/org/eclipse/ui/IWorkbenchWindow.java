// Stand-in for the Eclipse workbench, which runs only inside the Eclipse platform: the host's window.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

public interface IWorkbenchWindow {

	Shell getShell();

	ISelectionService getSelectionService();

}
