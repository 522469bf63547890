/*
 * Runs an AbstractRule as a GMF transactional command, so the rule's model changes happen inside a
 * transaction on the given editing domain and the files passed to the constructor are recorded as
 * affected.
 */
package org.eclipse.gmf.runtime.diagram.ui.commands;

import de.tuberlin.emt.common.util.AbstractRule;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

/**
 * GMF Command class that applies an AbstractRule to a model.
 */
public class RuleApplicationCommand extends AbstractTransactionalCommand {

	private AbstractRule rule;

	public RuleApplicationCommand(TransactionalEditingDomain domain,
			String label, List affectedFiles, AbstractRule rule) {
		super(domain, label, affectedFiles);
		this.rule = rule;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
			IAdaptable info) {
		// The rule's own outcome is not inspected: OK is reported whenever execute() returns
		// without throwing.
		rule.execute();
		return CommandResult.newOKCommandResult();
	}
	
}
