/*
 * Drives RuleApplicationExample with real SWT events to check the rule application tool. The cases
 * are: one match applied at once, several matches highlighted and resolved by a double click, no
 * match reported in a dialog, and undo through the diagram command stack. One Display serves every
 * test. Each test opens a new example, and the After method disposes its shell. Every helper that
 * acts pumps pending events before returning, so refreshes and dialogs have already happened when
 * the asserts run.
 */
package org.eclipse.gmf.runtime.diagram.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.RuleApplicationCommand;
import org.eclipse.gmf.runtime.diagram.ui.figures.HighlightLineBorder;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class RuleApplicationToolTest {

	private static Display display;
	private RuleApplicationExample example;

	@BeforeClass
	public static void createDisplay() {
		display = new Display();
	}

	@After
	public void closeExample() {
		// Spinning after dispose lets the dispose events run before the next test builds another
		// example on the same display.
		example.shell.dispose();
		spin();
	}

	private void open(String... args) {
		example = new RuleApplicationExample(display, args);
		spin();
	}

	private static void spin() {
		// Processes queued events until none is left, without sleeping; timer runnables that are
		// not yet due do not run.
		while (display.readAndDispatch()) {
		}
	}

	private EClass eClass(String name) {
		return (EClass) example.ePackage.getEClassifier(name);
	}

	private IFigure figure(String name) {
		// The viewer's registry is keyed by model object, so this finds whatever node currently
		// shows the class, even after a refresh has rebuilt it.
		return ((GraphicalEditPart) example.viewer.getEditPartRegistry().get(eClass(name))).getFigure();
	}

	private void clickInsertClass() {
		// Fires the button's selection listeners directly, as a click would, without the shell
		// needing to be visible or focused.
		example.insertButton.notifyListeners(SWT.Selection, new Event());
		spin();
	}

	private void doubleClick(String name) {
		// translateToAbsolute works on a copy, turning the figure's bounds into viewer-control
		// coordinates and leaving the figure's own bounds untouched; the events target the centre
		// of that rectangle.
		Rectangle bounds = figure(name).getBounds().getCopy();
		figure(name).translateToAbsolute(bounds);
		Event event = new Event();
		event.x = bounds.getCenter().x;
		event.y = bounds.getCenter().y;
		event.button = 1;
		// The events follow the order SWT sends for a real double click: press, release, second
		// press, double click, release.
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseDown, SWT.MouseDoubleClick, SWT.MouseUp })
			example.viewer.getControl().notifyListeners(type, event);
		spin();
	}

	/** Runs the action, closes the information dialog that it opens, and returns the dialog's text. */
	private String dialogTextDuring(Runnable action) {
		StringBuilder text = new StringBuilder();
		// JFace windows store themselves as their shell's data, which is how the timer tells the
		// dialog's shell apart from the rest. It polls every 100 ms, so it still fires while the
		// action sits in a dialog's event loop. If no dialog ever appears, it keeps rescheduling
		// itself.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						collectLabels(shell, text);
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		action.run();
		return text.toString();
	}

	private static void collectLabels(Control control, StringBuilder text) {
		// Appends the text of every SWT label under the control, depth first and with no
		// separator.
		if (control instanceof org.eclipse.swt.widgets.Label)
			text.append(((org.eclipse.swt.widgets.Label) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collectLabels(child, text);
	}

	private void assertInsertedBetween(String subclass, String superclass) {
		EClass newClass = eClass("NewClass");
		// Checks only index 0 of each supertype list. That is where set and add put the classes
		// when each class starts with one superclass.
		assertSame(newClass, eClass(subclass).getESuperTypes().get(0));
		assertSame(eClass(superclass), newClass.getESuperTypes().get(0));
		// A node for NewClass shows that the diagram refreshed from the model change.
		assertNotNull(figure("NewClass"));
	}

	private void assertDefaultToolActive() {
		// The tool is expected to hand control back to the domain's default tool whether it
		// applies the rule or gives up.
		assertSame(example.domain.getDefaultTool(), example.domain.getActiveTool());
	}

	@Test
	public void commandOnTheDiagramStackChangesTheModelAndUndoPutsItBack() {
		open("Dog:Animal");
		DiagramCommandStack stack = example.domain.getDiagramCommandStack();
		// Skips the tool and runs the command straight on the stack, so recording and undo are
		// checked on their own.
		stack.execute(new ICommandProxy(new RuleApplicationCommand(example.editingDomain, "Insert class", null,
				new RuleApplicationExample.InsertClassRule(example.ePackage))));
		assertInsertedBetween("Dog", "Animal");
		stack.undo();
		assertNull(eClass("NewClass"));
		assertSame(eClass("Animal"), eClass("Dog").getESuperTypes().get(0));
	}

	@Test
	public void severalMatchesHighlightTheCandidatesAndADoubleClickApplies() {
		open("Dog:Animal", "Cat:Animal", "Car:Vehicle", "Note");
		// Car's node gets a figure that cannot highlight itself, and Note's node has no semantic element.
		EditPartFactory factory = example.viewer.getEditPartFactory();
		// This factory wraps the default one, and resetting the contents makes it recreate every
		// node. Note's part skips activate and deactivate because no listener can be attached to a
		// null element.
		example.viewer.setEditPartFactory((context, model) -> model == eClass("Note") ? example.new ClassEditPart(model) {
					@Override
					public EObject resolveSemanticElement() {
						return null;
					}

					@Override
					public void activate() {
					}

					@Override
					public void deactivate() {
					}
				} : model != eClass("Car") ? factory.createEditPart(context, model)
				: example.new ClassEditPart(model) {
					@Override
					protected IFigure createFigure() {
						return new Label();
					}
				});
		example.viewer.setContents(example.ePackage);
		spin();
		Border dogBorder = figure("Dog").getBorder();

		clickInsertClass();
		// Figures that can highlight themselves get the orange border. Car's plain Label instead
		// gets a green border two pixels wide from the tool.
		assertTrue(figure("Dog").getBorder() instanceof HighlightLineBorder);
		assertTrue(figure("Cat").getBorder() instanceof HighlightLineBorder);
		LineBorder carBorder = (LineBorder) figure("Car").getBorder();
		assertEquals(2, carBorder.getWidth());
		assertEquals(new RGB(0, 255, 0), carBorder.getColor().getRGB());
		for (String candidate : new String[] { "Dog", "Cat", "Car" })
			assertEquals("Double click for mapping - the subclass", ((Label) figure(candidate).getToolTip()).getText());
		// Animal has no superclass, so it cannot fill position 0 and gets no tooltip.
		assertNull(figure("Animal").getToolTip());

		doubleClick("Dog");
		assertInsertedBetween("Dog", "Animal");
		assertDefaultToolActive();
		// The very same border object is back on Dog. Car's border is null because its plain Label
		// had no border before.
		assertSame(dogBorder, figure("Dog").getBorder());
		assertNull(figure("Car").getBorder());
		for (String candidate : new String[] { "Dog", "Cat", "Car" })
			assertNull(figure(candidate).getToolTip());

		// The tool's command went onto this same stack, so undo reverts it.
		example.domain.getDiagramCommandStack().undo();
		assertNull(eClass("NewClass"));
		assertSame(eClass("Animal"), eClass("Dog").getESuperTypes().get(0));
	}

	@Test
	public void oneMatchAtActivationIsAppliedAtOnce() {
		// Car has no superclass, so [Dog, Animal] is the only match, and the tool applies it
		// without waiting for a double click.
		open("Dog:Animal", "Car");
		clickInsertClass();
		assertInsertedBetween("Dog", "Animal");
		assertDefaultToolActive();
	}

	@Test
	public void noMatchAtActivationTellsTheUser() {
		// Neither class has a superclass, so findMatches returns nothing.
		open("Dog", "Cat");
		assertEquals("There are no matches for this editor operation.", dialogTextDuring(this::clickInsertClass));
		assertDefaultToolActive();
	}

	@Test
	public void doubleClickOnANonCandidateKeepsTheMapping() {
		open("Dog:Animal", "Cat:Animal");
		clickInsertClass();
		// Animal is not a candidate, so the double click is refused with a message, and the
		// highlights and tooltips stay for another try.
		assertEquals("No matches found for mapping", dialogTextDuring(() -> doubleClick("Animal")));
		assertNull(eClass("NewClass"));
		assertTrue(figure("Dog").getBorder() instanceof HighlightLineBorder);
		assertEquals("Double click for mapping - the subclass", ((Label) figure("Cat").getToolTip()).getText());

		doubleClick("Dog");
		assertInsertedBetween("Dog", "Animal");
	}

}
