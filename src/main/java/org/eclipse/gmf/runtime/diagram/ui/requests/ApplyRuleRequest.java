package org.eclipse.gmf.runtime.diagram.ui.requests;

import de.tuberlin.emt.common.util.AbstractRule;

import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;

/**
 * SelectionRequest object to be passed to 'getCommand()' method of IEditPart
 * implementations. Usually encapsulates an already given AbstractRule object.
 */
public class ApplyRuleRequest extends SelectionRequest {
	
	private AbstractRule rule;
	private PreferencesHint preferencesHint;
	
	/**
	 * @param type the request type
	 */
	public ApplyRuleRequest(Object type) {
		// With this constructor the rule stays null; the tool uses it for its target request.
		setType(type);
	}
	
	/**
	 * @param type the request type
	 * @param rule the rule to apply
	 */
	public ApplyRuleRequest(Object type, AbstractRule rule) {
		// Same type handling as the one-argument constructor, plus the rule that the command will
		// execute.
		this(type);
		this.rule = rule;
	}
	
	protected PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}
	
	public AbstractRule getRule() {
		return rule;
	}

}
