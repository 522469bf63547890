// Replacement for the GMF runtime's CommandResult (no GMF runtime is served here): a command's status.
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CommandResult {

	private final IStatus status;

	private CommandResult(IStatus status) {
		this.status = status;
	}

	public static CommandResult newOKCommandResult() {
		return new CommandResult(Status.OK_STATUS);
	}

	public IStatus getStatus() {
		return status;
	}

}
