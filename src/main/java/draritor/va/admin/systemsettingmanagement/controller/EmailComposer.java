/*
 * Runs the email template search page: an organization filter, a paged grid of templates with edit
 * and delete buttons per row, and an add button. The page size comes from the MAX_ROW_PER_PAGE
 * system parameter, read at compose time. search() loads from offset 0 and sets up the Paging
 * component. Its listener then computes a new offset and calls refreshModel(int) to reload only
 * that page. The fields offset, limit, count and modelList carry state between these calls. A
 * confirmed delete resets offset to 0 and reruns search().
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.TextUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Messagebox;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class EmailComposer extends CommonSearchComposer {
    Logger logger=LoggerFactory.getLogger(getClass());
    private Window winEmailSearch;

    private Listbox lbSelectCO;

    private Button btnSearch;
    private Button btnAdd;

    /**
     * Paging state: offset is the index of the first row to fetch, limit is the page size and
     * count is the total number of matching templates.
     */
    private Paging paging;
    private int offset;
    private int limit;
    private int count;

    private OrganizationService organizationService;
    private EmailService emailService;
    private SystemParameterService systemParameterService;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        organizationService = (OrganizationService) SpringUtil
                .getBean("organizationService");
        emailService = (EmailService)SpringUtil.getBean("emailService");
        systemParameterService = (SystemParameterService) SpringUtil
                .getBean("systemParameterService");

        List<Organization> listCO = organizationService.getAllOrganization();
        // Placeholder with a null value; when it is selected, search and refreshModel pass a null
        // organization id to the email service.
        Listitem selectCoItem = new Listitem();
        selectCoItem.setValue(null);
        selectCoItem.setLabel("- Select -");
        selectCoItem.setParent(lbSelectCO);
        selectCoItem.setSelected(true);

        for (Organization organization : listCO) {
            Listitem coItem = new Listitem();
            coItem.setValue(organization);
            coItem.setLabel(organization.getName());
            coItem.setParent(lbSelectCO);
        }

        // Set once here; every later setModel call on the grid renders through this renderer.
        gridSearchResult.setRowRenderer(createGridRowRenderer());

        // Parsed with Integer.parseInt, so a non-numeric parameter value throws
        // NumberFormatException and aborts composing the page.
        limit = Integer.parseInt(systemParameterService
                .getSystemParameterByCode("MAX_ROW_PER_PAGE")
                .getSystemParameterValue());
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        // Each row gets five cells in order: organization name, subject, shortened contents, type,
        // and a div holding edit and delete buttons.
        return new SerializableRowRenderer() {
            @Override
            public void render(Row row, Object data, int index) throws Exception {
                renderDataRow(row, (EmailTemplate) data);
            }

            private void renderDataRow(Row row, final EmailTemplate email) {
                // A missing organization, subject or type is shown as "-" instead of failing on
                // null.
                new Label(email.getOrganization() == null ? "-" : email
                        .getOrganization().getName()).setParent(row);
                new Label(email.getSubject() == null ? "-" : email.getSubject())
                        .setParent(row);
                // TextUtil.readMoreText is given the contents and 50.
                new Label(TextUtil.readMoreText(email.getContents(), 50))
                .setParent(row);
                new Label(email.getType() == null ? "-" : email.getType())
                        .setParent(row);

              Div actionDiv = new Div();
              Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
              editButton.setParent(actionDiv);
              // Edit opens the edit page and hands over this row's template under the key "email",
              // which EmailEditComposer reads in its doAfterCompose.
              editButton.addEventListener("onClick", new SerializableEventListener() {

                  private static final long serialVersionUID = 4354792252688672235L;

                  @Override
                  public void onEvent(Event event) throws Exception {
                      String eventName = event.getName();
                      if (eventName.equals("onClick")) {
                          navigateTo("~./va/admin/systemsettingmanagement/emailEdit.zul",
                                  getArgs(email), winEmailSearch);
                      }
                  }

              });

              Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
              deleteButton.setParent(actionDiv);
              // Delete first asks for confirmation; the template is only removed in the dialog's
              // callback.
              deleteButton.addEventListener("onClick", new SerializableEventListener() {

                  @Override
                  public void onEvent(Event event) throws Exception{
                      String eventName = event.getName();
                      if (eventName.equals("onClick")) {
                          Messagebox.show(
          	                    CommonFns.getLabel("va.systemsettingmanagement.email.message.delete.confirm"),
                                  CommonFns.getLabel("va.common.question"), 3, "z-msgbox z-msgbox-question",
                                  new EventListener() {
                                      @Override
                                      public void onEvent(Event event) throws Exception {
                                          // Only an onOk event removes the template; any other
                                          // button closes the dialog with no change.
                                          if (event.getName().equalsIgnoreCase("onOk")) {
                                          	emailService.remove(email);
                                              Messagebox.show(
                  	                            CommonFns.getLabel("va.systemsettingmanagement.email.message.delete"),
                                                  CommonFns.getLabel("va.common.success"), Messagebox.OK,
                                                  "z-msgbox z-msgbox-information");
                                              // After removal the grid goes back to the first
                                              // page, so it never points past the new, smaller
                                              // total.
                                              offset = 0;
                                              search();
                                          }
                                      }
          	                    });
                      }
                  }

              });

              actionDiv.setParent(row);
            }
        };
    }

    @SuppressWarnings("unchecked")
    protected void search() {
        Organization org = lbSelectCO.getSelectedItem().getValue();
        List<EmailTemplate> emailList = emailService.findEmalByCO(org==null?null:org.getOrganizationId(),
                offset, limit);
        count = emailService.countEmailByCO(org==null?null:org.getOrganizationId());

        paging.setTotalSize(count);
        paging.setPageSize(limit);

        paging.setActivePage(0);
        paging.setDetailed(true);
        // The listener is only added once, so repeated searches don't stack listeners that would
        // each reload the grid on every page change.
        if (!paging.isListenerAvailable("onPaging", true)) {
            paging.addEventListener("onPaging", new OnPagingEventListener());
        }

        // Attached under the result div on each search; it then stays there between searches.
        paging.setParent(divSearchResult);

        // A new model replaces the old one; a null or empty result gives an empty grid.
        modelList = new ListModelList();
        if (emailList != null && emailList.size() > 0) {
            modelList.addAll(emailList);
        }

        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);
    }

    /**
     * Turns a page change into a row offset. For example, with limit 10, moving to zero-based page
     * 2 gives offset 20, and refreshModel fetches rows 20 to 29.
     */
    public final class OnPagingEventListener implements
            SerializableEventListener {
        private static final long serialVersionUID = -8125552194305537782L;

        @Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                offset = pageNo * limit;
                refreshModel(offset);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void refreshModel(int offset) {
        try {
            Organization org = lbSelectCO.getSelectedItem().getValue();        
            modelList.clear();

            List<EmailTemplate> list = null;
            
            list = emailService.findEmalByCO(org==null?null:org.getOrganizationId(),
                    offset, limit);
            count = emailService.countEmailByCO(org==null?null:org.getOrganizationId());

            paging.setTotalSize(count);

            modelList = new ListModelList();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }

            gridSearchResult.setModel(modelList);
        } catch (Exception e) {
            e.printStackTrace();
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
    }

    /**
     * A new search always starts from the first row.
     */
    public void onClick$btnSearch() throws BusinessException {
        offset = 0;
        search();
    }

    /**
     * The "email" key must match what EmailEditComposer reads from its arguments.
     */
    public Map<String, Object> getArgs(EmailTemplate email) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("email", email);
        return args;
    }

    public void onClick$btnAdd() {
        navigateTo("~./va/admin/systemsettingmanagement/emailAdd.zul", null,
                winEmailSearch);
    }
}
