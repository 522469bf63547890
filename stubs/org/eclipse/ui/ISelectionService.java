// Stand-in for the Eclipse workbench, which runs only inside the Eclipse platform.
package org.eclipse.ui;

import org.eclipse.jface.viewers.ISelection;

public interface ISelectionService {

	ISelection getSelection();

}
