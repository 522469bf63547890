// Replacement for the GMF runtime's PreferencesHint (no GMF runtime is served here): nothing reads it.
package org.eclipse.gmf.runtime.diagram.core.preferences;

/**
 * Empty, unlike GMF's class.
 */
public class PreferencesHint {
}
