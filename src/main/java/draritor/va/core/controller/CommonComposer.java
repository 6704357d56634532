package draritor.va.core.controller;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.GenericForwardComposer;

/**
 * Base of every screen composer: wires the page's components by id, forwards their events to
 * the onXxx$id handlers and hands on the arguments the page was opened with.
 */
public abstract class CommonComposer extends GenericForwardComposer<Component> {

	private static final long serialVersionUID = -3553587047938962315L;

	/** The arguments the page was opened with; empty when it was opened with none. */
	protected Map<String, Object> arg;

	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		arg = (Map<String, Object>) Executions.getCurrent().getArg();
	}

	/**
	 * Opens the page url in place of the current window, with args as the new page's arg. The
	 * current window goes first, so a page can open itself again without a clash of ids.
	 */
	protected void navigateTo(String url, Map<String, Object> args, Component current) {
		Component parent = current.getParent();
		current.detach();
		Executions.createComponents(url, parent, args);
	}
}
