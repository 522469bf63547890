// Replacement for the GMF runtime's INodeEditPart (no GMF runtime is served here): the edit part of a node.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

/**
 * Adds nothing, unlike GMF's.
 */
public interface INodeEditPart extends IGraphicalEditPart {
}
