/*
 * Pairs an index into a rule's weighted LHS with the text that tells the user what to pick for
 * that position; neither can change after construction.
 */
package de.tuberlin.emt.common.util;

/**
 * A position of a rule's weighted LHS that the user is asked for, with a
 * description of what belongs there.
 */
public class InputObject {

	private int index;
	private String description;

	public InputObject(int index, String description) {
		this.index = index;
		this.description = description;
	}

	public int getIndex() {
		return index;
	}

	public String getDescription() {
		return description;
	}

}
