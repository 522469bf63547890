package org.eclipse.gmf.runtime.diagram.ui.tools;

import de.tuberlin.emt.common.util.AbstractRule;
import de.tuberlin.emt.common.util.InputObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.INodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.figures.IHighlightableFigure;
import org.eclipse.gmf.runtime.diagram.ui.requests.ApplyRuleRequest;
import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.LineBorderEx;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tool for applying rules to the process model. The user picks the mapping
 * for the rule by double clicking on highlighted candidates.
 */
public class RuleApplicationTool extends SelectionTool {
	
	/**
	 * The request type used for the target request
	 */
	private String ruleType;
	/**
	 * The rule to apply
	 */
	private AbstractRule rule;
	
	/**
	 * Each InputObject's index is a position in mapping; these positions are asked for before any
	 * other open position.
	 */
	private Vector<InputObject> inputObjects;
	/** The mapping (over semantical EObjects) for the rule */
	private Vector<EObject> mapping;
	/** Map of figures to their old borders. */
	private Map<IFigure, Border> oldBorders;
	/** Map of figures to their old tooltips. */
	private Map<IFigure, IFigure> oldToolTips;
	/** The highlighted figures by this tool */
	private Vector<IHighlightableFigure> highlightedFigures;
	
	/**
	 * Edit parts offered for the next open mapping position, each one only once.
	 */
	private Vector<EditPart> candidates;
	/**
	 * Cached after the first lookup; it is never looked up again for this tool.
	 */
	private EditPart rootEditPart;
	
	/**
	 * @param ruleType The request type used for the target request
	 * @param rule The rule to apply
	 */
	public RuleApplicationTool(String ruleType, AbstractRule rule) {
		this.ruleType = ruleType;
		this.rule = rule;
	}

	/**
	 * Runs on every activation. If there is no match, the default tool is reloaded and the user is
	 * told.
	 */
	private void init() {
		mapping = rule.getWeightedLHS();
		inputObjects = rule.getInputObjects();

		setDefaultCursor(SharedCursors.HAND);

		if (!findMatches()) {
			loadDefaultTool();
			showErrorWindow("There are no matches for this editor operation.");
		}
	}

	/**
	 * 
	 * @return False if no match was found
	 */
	private boolean findMatches() {
		// The rule is searched with the current partial mapping; null entries are positions still
		// open.
		rule.setWeightedLHS(mapping);

		Vector<Vector> allMatches = rule.findMatches();

		if (allMatches == null || allMatches.size() == 0) {
			return false;
		} else if (allMatches.size() == 1) {
			selectElements(allMatches.firstElement(), true);
			performRuleApplication();
			return true;
		} else {
			// Positions where all matches agree keep that object, and the others become null. For
			// example, matches [a,b,c] and [a,d,c] give [a,null,c].
			mapping = calculateIntersection(allMatches);

			int indexOfNextMapping = calculateMappingIndex();
			Vector<EObject> possibleMappings = new Vector<EObject>();

			// Collects the distinct objects the matches offer for that position, in first-seen
			// order.
			for (int i = 0; i < allMatches.size(); i++) {
				EObject match = (EObject) allMatches.get(i).get(indexOfNextMapping);
				if (possibleMappings.indexOf(match) == -1)
					possibleMappings.add(match);
			}

			resetHighlighting();
			candidates = new Vector<EditPart>(possibleMappings.size());
			for (int i = 0; i < possibleMappings.size(); i++) {
				// One semantic element may be shown by several edit parts; all of them are
				// offered.
				List<EditPart> resolvedEditParts = resolveEditParts(possibleMappings.get(i), getRootEditPart());
				for (EditPart ep : resolvedEditParts) {
					if (candidates.indexOf(ep) == -1)
						candidates.add(ep);
				}
			}
			highlightCandidates();
			return true;
		}
	}

	private void showErrorWindow(String errorMsg) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		MessageDialog.openInformation(window.getShell(),
				"Error during editor operation",
				errorMsg);
	}

	private EditPart getRootEditPart() {
		if (rootEditPart != null)
			return rootEditPart;

		// Assumes the first element of the workbench selection is an EditPart of this diagram;
		// otherwise the cast fails.
		StructuredSelection selection = (StructuredSelection) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow()
				.getSelectionService().getSelection();
		rootEditPart = ((EditPart) selection.getFirstElement()).getRoot()
				.getContents();
		return rootEditPart;
	}

	/**
	 * 
	 * @param semanticElement
	 * @param root
	 * @return The EditParts the semanticElement is on at the moment
	 */
	private List<EditPart> resolveEditParts(EObject semanticElement,
			EditPart root) {
		List<EditPart> result = new ArrayList<EditPart>();

		List<EditPart> children = root.getChildren();
		if (children != null) {
			for (EditPart ep : children) {
				result.addAll(resolveEditParts(semanticElement, ep));
			}
		}

		// Every call scans the whole viewer's part map, not just root's subtree. The indexOf check
		// keeps parts already found by children from being added twice.
		Map map = root.getViewer().getVisualPartMap();

		Iterator iterator = map.values().iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			// Only node edit parts are returned, so connections are never candidates.
			if (element instanceof INodeEditPart) {
				IGraphicalEditPart editPart = (IGraphicalEditPart) element;
				EObject eo = editPart.resolveSemanticElement();
				if (eo != null && eo.equals(semanticElement)) {
					if (result.indexOf(editPart) == -1)
						result.add(editPart);
				}
			}
		}
		return result;
	}

	/**
	 * Called only with two or more matches; each match must have at least mapping.size() entries.
	 */
	private Vector<EObject> calculateIntersection(Vector<Vector> allMatches) {

		int matchSize = allMatches.size();
		int mappingSize = mapping.size();
		Vector<EObject> intersection = new Vector<EObject>(mappingSize);

		for (int i = 0; i < mappingSize; i++) {
			EObject match = (EObject) allMatches.get(0).get(i);
			for (int j = 1; j < matchSize; j++) {
				if (!allMatches.get(j).get(i).equals(match)) {
					match = null;
					break;
				}
			}
			intersection.add(match);
		}
		return intersection;
	}

	/**
	 * The workbench mouse event dispatcher calls this
	 * method when double-clicking on an EditPart. It
	 * is up to the tool to determine if a request needs
	 * to be issued.
	 * @param button which button was pressed, starting with 1
	 * @return true if the selected element was used for the mapping
	 */
	@Override
	public boolean handleDoubleClick(int button) {
		// Only the first button picks a mapping.
		if (button != 1)
			return false;

		resetHighlighting();

		EditPartViewer viewer = getCurrentViewer();
		StructuredSelection selection = (StructuredSelection) viewer
				.getSelection();
		Object selectedElement = selection.getFirstElement();
		if (selectedElement instanceof IGraphicalEditPart) {
			// found the respective EditPart.
			EObject semanticElement = ((IGraphicalEditPart) selectedElement)
					.resolveSemanticElement();
			int indexOfNextMapping = calculateMappingIndex();
			// The copy lets a failed search restore the previous partial mapping and its
			// highlighting.
			@SuppressWarnings("unchecked")
			Vector<EObject> backup = (Vector<EObject>) mapping.clone();
			// Insert and then remove keeps the size fixed. For example, [a,null,c] with index 1
			// and x becomes [a,x,c].
			mapping.insertElementAt(semanticElement, indexOfNextMapping);
			mapping.remove(indexOfNextMapping + 1);
			// A single remaining match applies the rule; several matches highlight the candidates
			// for the next position.
			if (!findMatches()) {
				mapping = backup;
				highlightCandidates();
				showErrorWindow("No matches found for mapping");
			}
			return true;
		}

		return false;
	}

	private int calculateMappingIndex() {

		InputObject iObject = fetchIObjectForMapping();
		if (iObject != null) {
			return iObject.getIndex();
		} else {
			// Returns -1 when no position is null.
			return mapping.lastIndexOf(null);
		}
	
	}
	
	private InputObject fetchIObjectForMapping() {
		if (inputObjects != null && inputObjects.size() > 0) {
			Iterator<InputObject> iterator = inputObjects.iterator();
			while (iterator.hasNext()) {
				InputObject iObject = iterator.next();
				int iOIndex = iObject.getIndex();
				// Every InputObject index must be a valid position in mapping.
				EObject objForIndex = mapping.get(iOIndex);
				if (objForIndex == null) {
					return iObject;
				}
			}
			// All InputObjects already have a mapping, so also the next
			// mapping is not in InputObjects
			return null;
		} else {
			return null;
		}
	}
	
	private void highlightCandidates() {
		resetHighlighting();
		
		oldBorders = new HashMap<IFigure, Border>();
		oldToolTips = new HashMap<IFigure, IFigure>(candidates.size());
		highlightedFigures = new Vector<IHighlightableFigure>();

		for (EditPart candidate : candidates) {
			if (candidate instanceof IGraphicalEditPart) {
				IGraphicalEditPart editPart = (IGraphicalEditPart) candidate;
				
				IHighlightableFigure figure = fetchIHighlightableFigure(editPart);
				// Self-highlighting figures are remembered for unHighlight. Other figures get a
				// 2-pixel green border, and their old border is kept for the reset.
				if (figure != null && figure.highlight()) {
					highlightedFigures.add(figure);
				} else {
					IFigure iFigure = editPart.getFigure();
					oldBorders.put(iFigure, iFigure.getBorder());
					LineBorderEx b = new LineBorderEx(2);
					b.setColor(ColorConstants.green);
					iFigure.setBorder(b);
				}
				
				IFigure contentPane = editPart.getContentPane();
				// The old tooltip is saved before it is replaced, so the reset can put it back.
				oldToolTips.put(contentPane, contentPane.getToolTip());
				String description = "Double click for mapping";
				// Depends only on the current mapping, so every candidate gets the same
				// description.
				InputObject iObject = fetchIObjectForMapping();
				if (iObject != null) {
					description += " - "+iObject.getDescription();
				}
				editPart.getContentPane().setToolTip(new Label(description));
			}
		}
	}
	
	private IHighlightableFigure fetchIHighlightableFigure(IGraphicalEditPart editPart) {
		// The outer figure takes precedence over the content pane.
		if (editPart.getFigure() instanceof IHighlightableFigure) {
			return (IHighlightableFigure) editPart.getFigure();
		} else {
			if (editPart.getContentPane() instanceof IHighlightableFigure) {
				return (IHighlightableFigure) editPart.getContentPane();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Each map is set to null after restoring, so a second call does nothing.
	 */
	private void resetHighlighting() {
		if (highlightedFigures != null) {
			Iterator<IHighlightableFigure> i = highlightedFigures.iterator();
			while (i.hasNext()) {
				IHighlightableFigure figure = i.next();
				figure.unHighlight();
			}
			highlightedFigures = null;
		}
		
		if (oldBorders != null) {
			Iterator<IFigure> iter = oldBorders.keySet().iterator();
			while (iter.hasNext()) {
				IFigure figure = iter.next();
				
				figure.setBorder(oldBorders.get(figure));
				
			}
			oldBorders = null;
		}
		if (oldToolTips != null) {
			Iterator<IFigure> iter = oldToolTips.keySet().iterator();
			while (iter.hasNext()) {
				IFigure figure = iter.next();
				
				figure.setToolTip(oldToolTips.get(figure));
				
			}
			oldToolTips = null;
		}

	}

	private void performRuleApplication() {

		EditPart rootEp = getRootEditPart();

		if (rootEp instanceof IGraphicalEditPart) {
			IGraphicalEditPart root = (IGraphicalEditPart) rootEp;

			Command command = root.getCommand(new ApplyRuleRequest(
					"ApplyRuleRequest", rule));
			// Goes through the diagram command stack, so the rule application can be undone like
			// any other command.
			root.getDiagramEditDomain().getDiagramCommandStack().execute(
					command);

			// The objects the rule created are revealed and the first one is opened for direct
			// editing.
			selectElements(rule.getNewObjects(), false);
			loadDefaultTool();
		} else {
			throw new IllegalArgumentException(
					"Root EditPart has to be an instance of IGraphicalEditPart");
		}
	}

	private void loadDefaultTool() {
		EditPartViewer epViewer = getRootEditPart().getViewer();
		EditDomain domain = ((GraphicalViewer) epViewer).getEditDomain();
		domain.loadDefaultTool();
	}

	/**
	 * 
	 * @param newObjects
	 * @param selectOnly -> true if the corresponding EditParts are only to be
	 *            revealed and not opened for editing
	 */
	private void selectElements(Vector<EObject> newObjects, boolean selectOnly) {
		if (newObjects != null) {
			List<EditPart> newEditParts = new ArrayList<EditPart>();

			EditPart rootEditPart = getRootEditPart();
			for (EObject semanticElement : newObjects) {
				newEditParts.addAll(resolveEditParts(semanticElement,
						rootEditPart));
			}
			selectAddedObject(rootEditPart.getViewer(), newEditParts,
					selectOnly);
		}
	}

	/**
	 * Reveal the given editparts and, unless selectOnly is set, open the
	 * first of them for direct editing.
	 * 
	 * @param viewer
	 *            the graphical viewer
	 * @param editparts
	 *            list of editparts
	 * @param selectOnly
	 *            true if no direct edit is to be started
	 */
	protected void selectAddedObject(EditPartViewer viewer,
			final List<EditPart> editparts, final boolean selectOnly) {
		if (!editparts.isEmpty()) {
			for (EditPart selectedEditPart : editparts) {
				revealEditPart(selectedEditPart);
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
			if (!selectOnly) {
				// Direct edit is queued on the UI thread, and only if the first part is still
				// active then. Display.getCurrent() needs the calling thread to be the UI thread.
				Display.getCurrent().asyncExec(new Runnable() {
					public void run() {
						EditPart editPart = editparts.get(0);
						if (editPart.isActive()) {
							editPart.performRequest(new Request(
									RequestConstants.REQ_DIRECT_EDIT));
							revealEditPart(editparts.get(0));
						}
					}
				});
			}
		}
	}

	/**
	 * Scroll to the new EditPart.
	 * 
	 * @param editPart
	 *            the edit part to reveal
	 */
	protected void revealEditPart(EditPart editPart) {
		if ((editPart != null) && (editPart.getViewer() != null)) {
			editPart.getViewer().reveal(editPart);
		}
	}
	
	@Override
	protected Request createTargetRequest() {
		return new ApplyRuleRequest(ruleType);
	}
	
	@Override
	public void activate() {
		// init may swap in the default tool, which deactivates this one again.
		super.activate();
		init();
	}
	
	public AbstractRule getRule() {
		return rule;
	}
	
	@Override
	public void finalize() throws Throwable {
		resetHighlighting();
		super.finalize();
	}
	
	@Override
	public void deactivate() {
	    // Borders and tooltips changed by this tool are restored whenever it is swapped out.
	    resetHighlighting();
	    super.deactivate();
	}
	
}
