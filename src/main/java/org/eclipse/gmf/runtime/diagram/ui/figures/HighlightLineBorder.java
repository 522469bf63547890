package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.LineBorderEx;
import org.eclipse.swt.graphics.Color;

/**
 * Line border with a given color and width, meant for highlighting figures.
 */
public class HighlightLineBorder extends LineBorderEx {


	/**
	 * Color and width are passed straight to LineBorderEx; nothing else is added.
	 */
	public HighlightLineBorder(Color color, int width) {
		super(color, width);
	}

}
