/*
 * Builds a small standalone editor for the tests and for manual runs. Its Ecore package holds
 * classes taken from the arguments, and a GEF viewer shows them as labelled nodes, with buttons
 * that start the rule application tool and undo. The constructor fills the model first, then
 * builds the shell and the viewer, and last registers a workbench window, so that code asking
 * PlatformUI for the active window gets this shell and this viewer's selection. Every edit part
 * listens to its model element and refreshes on each change; that is how a rule's model edits, and
 * their undo, reach the screen. The fields are package-visible so the test can reach them.
 */
package org.eclipse.gmf.runtime.diagram.ui.tools;

import de.tuberlin.emt.common.util.AbstractRule;
import de.tuberlin.emt.common.util.InputObject;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.INodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ApplyRuleEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.figures.HighlightLineBorder;
import org.eclipse.gmf.runtime.diagram.ui.figures.IHighlightableFigure;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Does the part of the host, a GMF diagram editor inside Eclipse: shows the
 * classes of an Ecore package, built from arguments such as "Dog:Animal" (Dog's
 * superclass is Animal), and offers the RuleApplicationTool with a rule that
 * inserts a class between a class and one of its superclasses.
 */
public class RuleApplicationExample {

	/**
	 * The one resource set the model lives in. Edit parts hand it out through getEditingDomain,
	 * and AbstractTransactionalCommand records model changes on it.
	 */
	final TransactionalEditingDomain editingDomain = new TransactionalEditingDomain();
	final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
	/**
	 * Its DiagramCommandStack is the stack that both the undo button and the test use.
	 */
	final DiagramEditDomain domain = new DiagramEditDomain();
	final ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewer();
	final Shell shell;
	final Button insertButton;

	public RuleApplicationExample(Display display, String... args) {
		// The package has to sit in a resource of the editing domain's resource set. The command's
		// ChangeRecorder watches only that set, so changes made outside it would go unrecorded and
		// could not be undone.
		Resource resource = new ResourceImpl(URI.createURI("example.ecore"));
		resource.getContents().add(ePackage);
		editingDomain.getResourceSet().getResources().add(resource);
		for (String arg : args) {
			// Each argument is "Name" or "Name:Super", and any text after a second colon is
			// ignored. eClass reuses a class whose name it has already seen, so "Dog:Animal" and
			// "Cat:Animal" give three classes, with Animal shared.
			String[] names = arg.split(":");
			EClass eClass = eClass(names[0]);
			if (names.length > 1)
				eClass.getESuperTypes().add(eClass(names[1]));
		}

		shell = new Shell(display);
		shell.setText("Rule application example");
		shell.setLayout(new GridLayout(2, false));
		insertButton = new Button(shell, SWT.PUSH);
		insertButton.setText("Insert class");
		// Each click builds a new rule and a new tool, so no mapping is carried over from an
		// earlier application.
		insertButton.addListener(SWT.Selection, e -> domain.setActiveTool(
				new RuleApplicationTool(RequestConstants.REQ_SELECTION, new InsertClassRule(ePackage))));
		Button undoButton = new Button(shell, SWT.PUSH);
		undoButton.setText("Undo");
		undoButton.addListener(SWT.Selection, e -> domain.getDiagramCommandStack().undo());

		viewer.createControl(shell);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		viewer.setEditDomain(domain);
		viewer.setRootEditPart(new ScalableRootEditPart() {
			@Override
			public Object getAdapter(Class key) {
				return null; // GEF would ask Eclipse's adapter manager, as in ModelEditPart
			}
		});
		// The package becomes the diagram part and every other model object becomes a class node.
		// refreshVisuals casts each node's model to EClass, which holds because eClass only ever
		// adds EClasses.
		viewer.setEditPartFactory((context, model) -> model instanceof EPackage ? new DiagramEditPart(model)
				: new ClassEditPart(model));
		// Builds the diagram part and one class node for each classifier in the package.
		viewer.setContents(ePackage);

		// Must run after the shell and the viewer exist. The window stub keeps this window in a
		// static field, so the most recently built example is the one PlatformUI reports.
		PlatformUI.setActiveWorkbenchWindow(new IWorkbenchWindow() {
			public Shell getShell() {
				return shell;
			}

			public ISelectionService getSelectionService() {
				// The method reference reads the viewer's selection at each call, so callers
				// always get the current selection rather than a snapshot.
				return viewer::getSelection;
			}
		});
		shell.setSize(640, 240);
		shell.open();
	}

	private EClass eClass(String name) {
		// The cast assumes that any classifier with this name is an EClass, which holds because
		// only this method adds classifiers.
		EClass eClass = (EClass) ePackage.getEClassifier(name);
		if (eClass == null) {
			eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			ePackage.getEClassifiers().add(eClass);
		}
		return eClass;
	}

	public static void main(String[] args) {
		Display display = new Display();
		RuleApplicationExample example = new RuleApplicationExample(display, args);
		// Runs the SWT event loop until the window is closed, sleeping whenever no event is
		// waiting.
		while (!example.shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Makes GEF and the GMF-style code share one command stack: the stack EditDomain uses for tool
	 * commands is the same one getDiagramCommandStack returns.
	 */
	static class DiagramEditDomain extends EditDomain implements IDiagramEditDomain {
		private final DiagramCommandStack commandStack = new DiagramCommandStack();

		DiagramEditDomain() {
			// Without this call, tool commands would go to EditDomain's own stack, and the undo
			// button would not reach them.
			setCommandStack(commandStack);
		}

		public DiagramCommandStack getDiagramCommandStack() {
			return commandStack;
		}
	}

	/** An edit part of a model element, refreshed whenever that element changes. */
	abstract class ModelEditPart extends AbstractGraphicalEditPart implements IGraphicalEditPart {
		/**
		 * Any notification from the element triggers a refresh of this part. For the diagram part,
		 * a classifier added to the package makes refresh add a node for it; for a class part, a
		 * change to its supertypes rewrites the label.
		 */
		private final Adapter listener = new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				refresh();
			}
		};

		ModelEditPart(Object model) {
			setModel(model);
		}

		@Override
		public void activate() {
			super.activate();
			// The listener is attached after super.activate and removed before super.deactivate,
			// so a part listens only while it is active. resolveSemanticElement must not return
			// null at these two points, which is why the test's Note part overrides both methods.
			resolveSemanticElement().eAdapters().add(listener);
		}

		@Override
		public void deactivate() {
			resolveSemanticElement().eAdapters().remove(listener);
			super.deactivate();
		}

		public EObject resolveSemanticElement() {
			return (EObject) getModel();
		}

		public IDiagramEditDomain getDiagramEditDomain() {
			return domain;
		}

		public TransactionalEditingDomain getEditingDomain() {
			return editingDomain;
		}

		/** GEF asks Eclipse's adapter manager here, which does not run outside the platform. */
		@Override
		public Object getAdapter(Class key) {
			return null;
		}

		/**
		 * A class node installs no policies, so no request sent to it gets a command.
		 */
		@Override
		protected void createEditPolicies() {
		}
	}

	class DiagramEditPart extends ModelEditPart {
		DiagramEditPart(Object model) {
			super(model);
		}

		@Override
		protected IFigure createFigure() {
			Figure figure = new Figure();
			figure.setLayoutManager(new FlowLayout());
			figure.setBorder(new MarginBorder(10));
			return figure;
		}

		@Override
		protected void createEditPolicies() {
			// Only the diagram part answers apply-rule requests; class nodes do not.
			installEditPolicy("ApplyRule", new ApplyRuleEditPolicy());
		}

		@Override
		protected List getModelChildren() {
			// Returns the package's live classifier list, so each refresh compares the nodes
			// against the current contents and adds or removes nodes in order.
			return ePackage.getEClassifiers();
		}
	}

	class ClassEditPart extends ModelEditPart implements INodeEditPart {
		ClassEditPart(Object model) {
			super(model);
		}

		@Override
		protected IFigure createFigure() {
			return new ClassFigure();
		}

		@Override
		protected void refreshVisuals() {
			// The label is the class name followed by " : " and the supertype names joined by ",
			// ". For example, Dog with supertype NewClass shows "Dog : NewClass", and a class
			// without supertypes shows only its name.
			EClass eClass = (EClass) getModel();
			String superNames = eClass.getESuperTypes().stream().map(EClass::getName)
					.collect(Collectors.joining(", "));
			((Label) getFigure()).setText(eClass.getName() + (superNames.isEmpty() ? "" : " : " + superNames));
		}
	}

	static class ClassFigure extends Label implements IHighlightableFigure {
		private Border oldBorder;

		ClassFigure() {
			setBorder(new CompoundBorder(new LineBorder(), new MarginBorder(4)));
		}

		public boolean highlight() {
			// Saves the current border object so that unHighlight can put that same object back;
			// the highlight is orange and three pixels wide. Returns true every time.
			oldBorder = getBorder();
			setBorder(new HighlightLineBorder(ColorConstants.orange, 3));
			return true;
		}

		public void unHighlight() {
			setBorder(oldBorder);
		}
	}

	/** Inserts a new class between a class and one of its superclasses: [subclass, superclass]. */
	static class InsertClassRule extends AbstractRule {
		private final EPackage ePackage;

		InsertClassRule(EPackage ePackage) {
			this.ePackage = ePackage;
			// Both positions start open. Only position 0 is offered to the user as input, so the
			// superclass at position 1 always comes from the match.
			setWeightedLHS(new Vector<EObject>(Arrays.asList(null, null)));
			inputObjects.add(new InputObject(0, "the subclass"));
		}

		@Override
		public Vector<Vector> findMatches() {
			// Collects every (class, direct supertype) pair that agrees with the mapping,
			// comparing by identity. With "Dog:Animal" and "Cat:Animal": if nothing is set, both
			// [Dog, Animal] and [Cat, Animal] are returned; if position 0 is Dog, only [Dog,
			// Animal] is returned.
			Vector<Vector> matches = new Vector<Vector>();
			Vector<EObject> lhs = getWeightedLHS();
			for (Object classifier : ePackage.getEClassifiers()) {
				EClass eClass = (EClass) classifier;
				for (EClass superClass : eClass.getESuperTypes()) {
					if ((lhs.get(0) == null || lhs.get(0) == eClass) && (lhs.get(1) == null || lhs.get(1) == superClass))
						matches.add(new Vector<EObject>(Arrays.asList(eClass, superClass)));
				}
			}
			return matches;
		}

		@Override
		public void execute() {
			// Needs at least one match; if findMatches returns none, firstElement throws
			// NoSuchElementException.
			Vector match = findMatches().firstElement();
			EClass eClass = (EClass) match.get(0);
			EClass superClass = (EClass) match.get(1);
			EClass newClass = EcoreFactory.eINSTANCE.createEClass();
			newClass.setName("NewClass");
			// The new class is added to the package first, then given the old superclass, then put
			// into the subclass's supertype slot with set, which keeps the slot's position. Dog :
			// Animal becomes Dog : NewClass, with NewClass : Animal.
			ePackage.getEClassifiers().add(newClass);
			newClass.getESuperTypes().add(superClass);
			eClass.getESuperTypes().set(eClass.getESuperTypes().indexOf(superClass), newClass);
			// Makes the created class available to callers of getNewObjects.
			newObjects.add(newClass);
		}
	}

}
