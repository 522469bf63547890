// Replacement for the GMF runtime's IGraphicalEditPart (no GMF runtime is served here): a GEF
// graphical edit part that knows its semantic element and its domains.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditDomain;

/**
 * Declares three of GMF's many methods.
 */
public interface IGraphicalEditPart extends GraphicalEditPart {

	EObject resolveSemanticElement();

	IDiagramEditDomain getDiagramEditDomain();

	TransactionalEditingDomain getEditingDomain();

}
