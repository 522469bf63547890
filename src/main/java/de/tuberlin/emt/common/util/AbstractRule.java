/*
 * Holds a rule's partial mapping from left-hand-side positions to model objects, the positions the
 * user is asked to fill, and the objects the last run created. Subclasses find matches against
 * that mapping and apply the rule. getWeightedLHS returns the vector itself, not a copy, so a
 * caller that fills a position changes what findMatches sees next.
 */
package de.tuberlin.emt.common.util;

import java.util.Vector;

import org.eclipse.emf.ecore.EObject;

/**
 * A model-transformation rule. Its weighted LHS is the partial mapping: one
 * EObject a position of the left-hand side, null where a position is still open.
 */
public abstract class AbstractRule {

	/**
	 * Null until setWeightedLHS is called. InsertClassRule sets it in its constructor, with one
	 * null for each position.
	 */
	private Vector<EObject> weightedLHS;
	/** The positions the user picks first, each with a description. */
	protected Vector<InputObject> inputObjects = new Vector<InputObject>();
	/** The objects the last execute() created. */
	protected Vector<EObject> newObjects = new Vector<EObject>();

	public Vector<EObject> getWeightedLHS() {
		return weightedLHS;
	}

	public void setWeightedLHS(Vector<EObject> weightedLHS) {
		this.weightedLHS = weightedLHS;
	}

	public Vector<InputObject> getInputObjects() {
		return inputObjects;
	}

	public Vector<EObject> getNewObjects() {
		return newObjects;
	}

	/**
	 * @return every match that agrees with the non-null positions of the
	 *         weighted LHS, each one EObject a position
	 */
	public abstract Vector<Vector> findMatches();

	/** Applies the rule to its one match. */
	public abstract void execute();

}
