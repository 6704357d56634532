/*
 * Shows a paged grid of refund rules. On compose it limits the search probe to the user's
 * organization unless the user type is SYS_ADM, reads the page size from the MAX_ROW_PER_PAGE
 * system parameter and runs the first search. Each search calls the service twice: once with
 * offset 0 and limit -1 to set the pager's total, and once with the current offset and limit to
 * fill the page. A paging event recomputes the offset and searches again. The edit, view and add
 * buttons replace the window with their page, and edit and view pass the rule under the
 * "refundRules" key.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.RefundRules;
import draritor.va.core.entity.User;
import draritor.va.core.service.RefundRulesService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The refund rules of the signed-in user's organization (of every organization for SYS_ADM),
 * paged, from which a rule is added, edited or viewed.
 */
public class RefundRulesManagementComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 6143071882519207315L;
	private static final Logger logger = Logger.getLogger(RefundRulesManagementComposer.class);

	private Window winRefundRulesManagement;
	/**
	 * The paging component is wired by id, and the grid renders only the slice it selects.
	 */
	private Paging paging;
	/**
	 * Index of the first row of the current page; it starts at 0, so the first search shows the
	 * first page.
	 */
	private int offset;
	/**
	 * Rows per page, read once from MAX_ROW_PER_PAGE and also used as the pager's page size.
	 */
	private int limit;

	private RefundRulesService refundRulesService;
	/** Holds the organization of a user who is not SYS_ADM; null for SYS_ADM, meaning all. */
	private RefundRules probe = new RefundRules();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		refundRulesService = (RefundRulesService) SpringUtil.getBean("refundRulesService");
		SystemParameterService systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		User admin = ContextHelper.getUser();
		// The type is trimmed and compared ignoring case, so " sys_adm " also counts as SYS_ADM
		// and leaves the probe without an organization.
		if (!admin.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			probe.setOrganization(admin.getOrganization());
		}
		modelList = new ListModelList();
		// The renderer is set before the first search sets the model, so the first rows are drawn
		// by it.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// A parameter value that is not a whole number makes parseInt throw NumberFormatException,
		// and the page fails to compose.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		paging.setPageSize(limit);
		// A detailed pager also shows the range of rows on the page next to the page buttons.
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		search();
	}

	protected void search() {
		try {
			// The total is the size of the full unpaged result, so the pager knows how many pages
			// there are before the page slice is fetched.
			paging.setTotalSize(refundRulesService.searchRefundRules(probe, 0, -1).size());
			// A fresh model replaces the old one on each search, so rows from the previous page do
			// not remain.
			modelList = new ListModelList();
			modelList.addAll(refundRulesService.searchRefundRules(probe, offset, limit));
			gridSearchResult.setModel(modelList);
			// The result div is made visible on the first search that succeeds.
			divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			// A BusinessException is only logged, and the grid keeps whatever it showed before.
			logger.error(e);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2470938751208837470L;

			@Override
			public void render(Row row, Object data, int index) throws Exception {
				// Each data item is a RefundRules from the model filled in search.
				RefundRules refundRules = (RefundRules) data;
				new Label(refundRules.getOrganization().getName()).setParent(row);
				new Label(refundRules.getTransactionTypeCode()).setParent(row);
				new Label(refundRules.getDestinationType()).setParent(row);
				new Label(refundRules.getVaDestination()).setParent(row);
				Div actionDiv = new Div();
				addButton(actionDiv, "va.common.edit", "~./va/admin/systemsettingmanagement/refundRulesEdit.zul", refundRules);
				addButton(actionDiv, "va.common.view", "~./va/admin/systemsettingmanagement/refundRulesView.zul", refundRules);
				actionDiv.setParent(row);
			}

			private void addButton(Div actionDiv, String label, final String url, final RefundRules refundRules) {
				// The label key is resolved to the text of the current locale.
				Button button = new Button(CommonFns.getLabel(label));
				button.setParent(actionDiv);
				button.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 2913360455618934116L;

					@Override
					public void onEvent(Event event) throws Exception {
						// The rule is captured as a final parameter, so each button opens the page
						// for its own row; navigateTo detaches this window first.
						navigateTo(url, getArgs(refundRules), winRefundRulesManagement);
					}
				});
			}
		};
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 5523076127014640178L;

		@Override
		public void onEvent(Event event) throws Exception {
			// Events of any other type are ignored.
			if (event instanceof PagingEvent) {
				// The active page is zero-based, so page index 2 with a limit of 10 gives offset
				// 20.
				offset = ((PagingEvent) event).getActivePage() * limit;
				search();
			}
		}
	}

	/**
	 * The "refundRules" key is the one the edit and view screens read.
	 */
	public Map<String, Object> getArgs(RefundRules refundRules) {
		// The map carries the single "refundRules" entry.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("refundRules", refundRules);
		return args;
	}

	/**
	 * The add page opens with no arguments, since it starts from a blank rule.
	 */
	public void onClick$btnAdd() {
		navigateTo("~./va/admin/systemsettingmanagement/refundRulesAdd.zul", null, winRefundRulesManagement);
	}
}
