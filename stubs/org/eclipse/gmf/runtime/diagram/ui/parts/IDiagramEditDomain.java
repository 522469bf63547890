// Replacement for the GMF runtime's IDiagramEditDomain (no GMF runtime is served here).
package org.eclipse.gmf.runtime.diagram.ui.parts;

public interface IDiagramEditDomain {

	DiagramCommandStack getDiagramCommandStack();

}
