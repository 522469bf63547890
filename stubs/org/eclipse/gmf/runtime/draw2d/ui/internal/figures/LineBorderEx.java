// Replacement for the GMF runtime's LineBorderEx (no GMF runtime is served here): a draw2d LineBorder.
package org.eclipse.gmf.runtime.draw2d.ui.internal.figures;

import org.eclipse.draw2d.LineBorder;
import org.eclipse.swt.graphics.Color;

public class LineBorderEx extends LineBorder {

	public LineBorderEx(Color color, int width) {
		super(color, width);
	}

	public LineBorderEx(int width) {
		super(width);
	}

}
