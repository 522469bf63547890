package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.IFigure;

/**
 * A figure that can highlight itself, e.g. while the RuleApplicationTool
 * shows the candidates for a mapping.
 */
public interface IHighlightableFigure extends IFigure {
	
	/**
	 * Implementers of this interface should use this method
	 * to change the Border or the layout slightly
	 * 
	 * @return The successfulness of the operation
	 */
	boolean highlight();
	
	/**
	 * Implementers of this interface should use this method
	 * to revert to the setting prior to the 'highlight()' call
	 */
	void unHighlight();

}
