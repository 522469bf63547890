/*
 * Turns an apply-rule request into a command that runs the request's rule on the host's editing
 * domain. The command is wrapped in an ICommandProxy so that a GEF command stack can execute and
 * undo it.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.RuleApplicationCommand;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.ApplyRuleRequest;

/**
 * Installed on a diagram's root edit part, answers an ApplyRuleRequest with a
 * RuleApplicationCommand on the host's editing domain.
 */
public class ApplyRuleEditPolicy extends AbstractEditPolicy {

	@Override
	public Command getCommand(Request request) {
		if (request instanceof ApplyRuleRequest) {
			// The host must implement IGraphicalEditPart, or this cast throws ClassCastException.
			return new ICommandProxy(new RuleApplicationCommand(
					((IGraphicalEditPart) getHost()).getEditingDomain(),
					"Apply rule", null, ((ApplyRuleRequest) request).getRule()));
		}
		// Any other request gets no command from this policy.
		return null;
	}

}
