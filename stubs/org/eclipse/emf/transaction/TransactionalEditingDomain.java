// Replacement for EMF Transaction's editing domain, which runs only in Eclipse's OSGi runtime: the
// one EMF resource set that a diagram's model lives in.
package org.eclipse.emf.transaction;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * A class here; EMF Transaction's is an interface.
 */
public class TransactionalEditingDomain {

	private final ResourceSet resourceSet = new ResourceSetImpl();

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

}
