// Replacement for the GMF runtime's ICommandProxy (no GMF runtime is served here): a GEF command that
// executes, undoes and redoes an undoable operation.
package org.eclipse.gmf.runtime.diagram.ui.commands;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.gef.commands.Command;

/**
 * Accepts any IUndoableOperation, where GMF's takes an ICommand, and does not delegate canExecute.
 */
public class ICommandProxy extends Command {

	private interface Step {
		void run() throws ExecutionException;
	}

	private final IUndoableOperation operation;

	public ICommandProxy(IUndoableOperation operation) {
		super(operation.getLabel());
		this.operation = operation;
	}

	private static void run(Step step) {
		try {
			step.run();
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void execute() {
		run(() -> operation.execute(null, null));
	}

	@Override
	public void undo() {
		run(() -> operation.undo(null, null));
	}

	@Override
	public void redo() {
		run(() -> operation.redo(null, null));
	}

}
