// Stand-in for the Eclipse workbench, which runs only inside the Eclipse platform: one window, that
// the host hands in.
package org.eclipse.ui;

public final class PlatformUI {

	private static IWorkbenchWindow activeWindow;

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		// Never throws, unlike the real one when no workbench is running.
		return () -> activeWindow;
	}

	/** How the host hands in its window: its shell and its selection. */
	public static void setActiveWorkbenchWindow(IWorkbenchWindow window) {
		activeWindow = window;
	}

}
