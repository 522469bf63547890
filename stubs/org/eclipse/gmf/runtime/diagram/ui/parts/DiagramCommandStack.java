// Replacement for the GMF runtime's DiagramCommandStack (no GMF runtime is served here): a GEF command stack.
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gef.commands.CommandStack;

/**
 * Plain GEF stack, unlike GMF's.
 */
public class DiagramCommandStack extends CommandStack {
}
