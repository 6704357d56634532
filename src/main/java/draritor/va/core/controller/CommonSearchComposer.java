package draritor.va.core.controller;

import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

/**
 * Base of the search screens: a grid of results inside a div that is shown after the first
 * search.
 */
public abstract class CommonSearchComposer extends CommonComposer {

	private static final long serialVersionUID = 4711683529216093064L;

	@SuppressWarnings("rawtypes")
	protected ListModelList modelList;
	protected Grid gridSearchResult;
	protected Div divSearchResult;

	/** Fetches the current page of results into the grid. */
	protected abstract void search();

	/** The renderer that turns one result into a grid row. */
	protected abstract SerializableRowRenderer createGridRowRenderer();
}
