// Replacement for the GMF runtime's AbstractTransactionalCommand (no GMF runtime is served here): an
// undoable operation that records the model changes of doExecuteWithResult on its domain's resource
// set, and undoes and redoes them from that record.
package org.eclipse.gmf.runtime.emf.commands.core.command;

import java.util.List;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public abstract class AbstractTransactionalCommand extends AbstractOperation {

	private final TransactionalEditingDomain domain;
	private ChangeDescription changes;

	/**
	 * The affected files list is ignored here; GMF's uses it to check that files are writable.
	 */
	public AbstractTransactionalCommand(TransactionalEditingDomain domain, String label, List affectedFiles) {
		super(label);
		this.domain = domain;
	}

	protected abstract CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info);

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		// Records without opening a transaction, unlike GMF's, which runs the change inside one.
		ChangeRecorder recorder = new ChangeRecorder(domain.getResourceSet());
		try {
			return doExecuteWithResult(monitor, info).getStatus();
		} finally {
			changes = recorder.endRecording();
			recorder.dispose();
		}
	}

	/** Applying the record puts the model back and turns the record into the way forward again. */
	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
		changes.applyAndReverse();
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
		return undo(monitor, info);
	}

}
