/*
 * Registers the template and microsite action handlers and provides the static helpers they share.
 * The helpers resolve the URL that serves an event page on a CQ or AEM publish server, and they
 * create template records together with their ACL entries. They also download rendered templates
 * into an expiring local cache and send HTTP GET requests to the author servers. Per-account ACL
 * fields hold the microsite and responsive flags; the handlers write these and the is-style
 * helpers read them back. Each microsite handler calls the author server, then creates the default
 * templates, and only then sets the account's microsite field.
 */
package com.lanvadex.breeze.cq;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CQDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.ExpiringMap;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.CQTemplate;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.sco.NotificationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.JDOMException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//handles CQ/AEM event and email templates and microsites
public class CQManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(EventManager.class);
	/**
	 * Goes in front of the id in the path of new responsive email templates and is also sent as
	 * emailPrefix in the copy URI. Both uses must keep the same value, or template records and
	 * copied pages on the author server will end up with different names.
	 */
	private static final String EMAIL_RESPONSIVE_PREFIX = "email_";
	/**
	 * Maps a template id, as a string, to its unzipped local folder. Entries drop out after the
	 * configured timeout. The folder on disk can be gone while its entry is still here, so
	 * fetchRichTemplate also checks that the folder exists before using it.
	 */
	private static final ExpiringMap<String, File> downloadedCQTemplateCache =
			new ExpiringMap<String, File>(ConfigProperty.cqTemplateCacheTmeout, ConfigProperty.cqTemplateCacheSweepTime);
	static{
		// Starts the cache's expirer in the class initializer, so the sweep is running before any
		// handler can put an entry in the cache.
		downloadedCQTemplateCache.getExpirer().startExpiringIfNotStarted();
		// None of these instances is stored in a field, so whatever effect they have comes from
		// constructing them when this class is first loaded.
		new AEMTemplateLinkInfo();
		new CQTemplateInfo();
		new CQTemplateDelete();
		new ReportMyCQTemplates();
		new CQTemplateUpdate();
		new CQEventCatalogInfo();
		new CQMicrosite();
		new RemoteCQInfo();
		new AEMCatalogUpdate();
		new AEMMicrosite();
		new AEMResponsiveTemplateInfo();
		new AEMCrudOperation();
	}

	/**
	 * Returns the hosts and domains that email template links may point to for one account. The
	 * account defaults to the caller's own account.
	 */
	private static class AEMTemplateLinkInfo extends ActionHandler{

		@Override
		public String getName() {
			return "account-template-link-domain-info";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "EVENT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			try{
				// An explicit account id in the request takes precedence over the session account.
				// Other handlers here resolve the account the same way.
				Id accountId = req.contains(Account.ID)? req.getId(Account.ID) : ctx.getAccount();
				Row account = ctx.fetch(new Account(accountId)); 
				String accountDomain = account.getString(Account.DOMAIN_NAME);
				String emailLinkDomains = null;				
					// Gets the account-specific allowed link domains, which are reported next to
					// the configured default list.
					emailLinkDomains = NotificationManager.getAccountAllowedDomains(ctx,accountId);
				Row row = Row.emptyRow();
				row.set("admin-host", ConfigProperty.adminHost);
				row.set("account-domain", accountDomain);
				row.set("allowed-default-domains", ConfigProperty.emailLinkDefaultList);
				row.set("allowed-account-domains", emailLinkDomains);
				resp.add("account-template-link-domain-info", row);
			}
			catch(StatusException.NoData data){

			}
		}

	}

	/**
	 * Returns one template record after checking permission 4L on the template id itself, not on
	 * the account.
	 */
	protected static class CQTemplateInfo extends ActionHandler {

		@Override
		public long getAccess() {
			return 1L;
		}
		@Override
		public String getModuleId() {
			return "EVENT";
		}
		@Override
		public String getName() {
			return "cq-template-info";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(4L, req.getId(CQTemplate.TEMPLATE_ID));
			CQTemplate cqTemplate = new CQTemplate(req);
			Row cqTemplateInfo = ctx.fetch(cqTemplate);
			resp.add("cq-template", cqTemplateInfo);
		} 
	}

	/**
	 * Disables a template rather than removing its row. The template can be named either by id or
	 * by display name in the caller's context. After disabling it, the handler aborts pending
	 * template actions and emails the event hosts who use it.
	 */
	protected static class CQTemplateDelete extends ActionHandler{

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "EVENT";
		}

		@Override
		public String getName() {
			// AEMCrudOperation dispatches to this name as a string, both for its delete operation
			// and to undo a failed copy.
			return "cq-template-delete";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			CQTemplate cqTemplate = null;
			if (req.contains(CQTemplate.TEMPLATE_ID)){
				cqTemplate = new CQTemplate(req);
			}
			else{
				// When there is no id, the template is looked up by display name. A NoData from
				// that lookup ends the action before any permission check.
				cqTemplate = new CQTemplate(CQDAL.getCQTemplateByName(ctx, req.getString(CQTemplate.DISPLAY_NAME)));
			}
			ctx.checkPermissions(4L, cqTemplate.getId(CQTemplate.TEMPLATE_ID));
			// Starts again from a template built from the id alone, so the update writes the
			// disabled flag and does not carry other request fields such as the display name.
			cqTemplate = new CQTemplate(cqTemplate.getId(CQTemplate.TEMPLATE_ID));
			cqTemplate.set(CQTemplate.DISABLED, true);
			ctx.update(cqTemplate);
			// The template is disabled first and its pending actions aborted next. The deletion
			// email is then sent for the same template.
			CQDAL.abortTemplateActions(ctx, cqTemplate);
			sendTemplateDeletionEmail(ctx, cqTemplate);
		}

	}

	/**
	 * Lists the templates for an account, filtered by template type and by a view type that
	 * depends on the account's responsive flags.
	 */
	protected static class ReportMyCQTemplates extends ActionHandler {

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "EVENT";
		}

		@Override
		public String getName() {
			return "report-my-cq-templates";
		}

		@Override
		public int getUpdate() {
			return 1;
		}



		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
			String templateType = req.getString(CQTemplate.TEMPLATE_TYPE);
			Rows templateRows = null;
			// Members of other event manager roles skip the account-level permission check.
			// Everyone else must hold that permission on the account.
			if (!ctx.isMemberOfOtherEventManagerRoles()){
				ctx.checkPermissions(144115188075855872L, accountId);
			}
			// When responsive templates are off for the account, the view stays CLASSIC and any
			// templateViewType in the request is ignored.
			boolean isOldTemplateUsed = !isResponsiveTempalteEnabled(ctx, accountId);
			String templateViewType = "CLASSIC";
			if(req.contains("templateViewType") && !isOldTemplateUsed) {
				templateViewType = req.getString("templateViewType");
			}
			boolean isResponsiveTemplateForNewEvent = isResponsiveTempalteEnabledForNewEvent(ctx, accountId);
			// A request that carries start-id counts as the new-event workflow. For example, with
			// responsive on and the new-event flag on, a request with start-id gets TOUCHUI even
			// if templateViewType was also sent.
			boolean newEventWorkflow = req.contains("start-id");
			if(newEventWorkflow 
				&& isResponsiveTemplateForNewEvent 
				&& !isOldTemplateUsed) {
				templateViewType = "TOUCHUI";
			}
			templateRows = CQDAL.getCQTemplateList(ctx, accountId, ctx.getUser(), templateType, templateViewType ,new Filter(req));
			resp.add("cq-template-list","cq-template",templateRows);
		}

	}

	/**
	 * Creates or updates one template per request row and returns all the resulting records.
	 */
	protected static class CQTemplateUpdate extends ActionHandler {

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "EVENT";
		}

		@Override
		public String getName() {
			// AEMCrudOperation dispatches to this name as a string for rename and copy, and it
			// reads the cq-template-list key from the response.
			return "cq-template-update";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id accountId = req.contains(Account.ID)? req.getId(Account.ID) : ctx.getAccount();
			Id principalId = req.contains(Principal.ID)? req.getId(Principal.ID) : ctx.getUser();
			List<Row> templates = new ArrayList<Row>();

			for (Iterator<Row> i = req.getRows().iterator() ; i.hasNext(); ) {
				// Each row is copied before use, so the ids and paths that
				// createOrUpdateCqTemplate sets are written to the copy and not to the request's
				// row.
				Row row = Row.copyRow(i.next());
				if (row.contains(CQTemplate.TEMPLATE_ID)) {
					// An existing template needs permission 8L on that template. A new one needs
					// the account-level permission instead, checked again for every row.
					ctx.checkPermissions(8L, row.getId(CQTemplate.TEMPLATE_ID));
				} else {
					ctx.checkPermissions(144115188075855872L, accountId);
				}


				// Passes true so that new templates get their id, or the email prefix plus id,
				// appended to the requested path.
				templates.add(createOrUpdateCqTemplate(ctx, accountId, principalId, row, true));
			}
			resp.add("cq-template-list","cq-template", templates);
		}

	}

	/**
	 * Builds the edit and view URLs of an account's event catalog page. Its access level is 0L,
	 * unlike the other handlers.
	 */
	protected static class CQEventCatalogInfo extends ActionHandler{
		@Override
		public long getAccess() {
			return 0L;
		}

		@Override
		public String getModuleId() {
			return "EVENT";
		}

		@Override
		public String getName() {
			return "cq-event-catalog-info";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id accountId = ctx.getAccount();
			boolean responsiveTemplatesUsed = isResponsiveTempalteEnabled(ctx,accountId);
			// The responsive catalog is used only when responsive templates are also enabled. If
			// the catalog flag is on but responsive templates are off, the legacy path is still
			// used.
			boolean isResponseCatalogUsed = responsiveTemplatesUsed? isResponsiveCatalogPageEnabled(ctx, accountId) : false;
			// For example, with database id 42 the legacy path is the CQ microsites location
			// followed by /42/en/events/catalog.html. The responsive path inserts the AEM zone id
			// between the microsites path and the account id.
			String catalogPath =  ConfigProperty.cqServerMicrositesLocation + "/" + accountId.getDatabaseId()
					+ "/en/events/catalog.html"; 
			if(isResponseCatalogUsed)
			{
				catalogPath = ConfigProperty.aemServerMicrositesPath + "/" + ConfigProperty.aemZoneID +
						"/" + accountId.getDatabaseId() + "/en/events/catalog.html";
			}
			if (req.contains(Sco.FOLDER_ID)){
				Id folderId = req.getId(Sco.FOLDER_ID);
				if(folderId != null){
					// The first parameter added opens the query with ?, and every later one uses
					// &. That is why each append checks whether the path already contains ?.
					catalogPath = catalogPath + (catalogPath.contains("?") ? "&" : "?") + Sco.FOLDER_ID + "=" + folderId.getDatabaseId();
				}
				
			}
			if(req.contains("campaign-id")){
				try {
					// The campaign id goes through customUrlEncode, so spaces become %20 and plus
					// signs become %2B.
					catalogPath = catalogPath + (catalogPath.contains("?") ? "&" : "?") + "campaign-id=" + customUrlEncode(req.getString("campaign-id"));
				} catch (UnsupportedEncodingException ex) {
					logger.info("Unable to encode camapaign-id",ex);
				}   
			}
			if(req.contains("from-origin")){
				try {
					catalogPath = catalogPath + (catalogPath.contains("?") ? "&" : "?") + "from-origin=" + customUrlEncode(req.getString("from-origin"));
				} catch (UnsupportedEncodingException ex) {
					logger.info("Unable to encode from-origin",ex);
				}   
			} else {
				try {
					// Without from-origin, the request host is used if one is available. A failure
					// to read it is only logged, and the URL then has no from-origin.
					String host = ctx.getHost();
					if (host != null) {
						catalogPath = catalogPath + (catalogPath.contains("?") ? "&" : "?") + "from-origin=" + host;
					}
				} catch (Exception e) {
					logger.info("Can not get host from context", e);
				}
				 
			}
			if (req.contains("currentSearchTag")) {
				String tagId = req.getString("currentSearchTag");
				if (tagId != null) {
					// The search tag is added last, as a fragment after the whole query string, so
					// it is not sent to the server as a query parameter.
					catalogPath = catalogPath + "#currentSearchTag=" + tagId;
				}
			}
			// Both URLs share the same path and differ only in the server. The author server gives
			// the edit URL and the publish server gives the view URL.
			String editCatalogUrl = ConfigProperty.cqAuthorServerURL + "/"  + catalogPath;
			String viewCatalogUrl =  ConfigProperty.cqPublishServerURL + "/" + catalogPath;
			Row row = Row.emptyRow();
			row.set("view-url", viewCatalogUrl);
			row.set("edit-url", editCatalogUrl);
			resp.add("event-catalog-urls", row);

		}}

	/**
	 * Sets up the legacy CQ microsite and default templates for each account row in the request.
	 */
	private static class CQMicrosite extends  ActionHandler{

		public String getName(){
			return "create-or-update-microsite";
		}

		public int getUpdate(){
			return  0;
		}

		public long getAccess(){
			return 5L;
		}

		public String getModuleId(){
			return  "EVENT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Rows rows = req.getRows();
			Iterator<Row> it =  rows.iterator();
			List<Row> resultList = new ArrayList<Row>();
			while(it.hasNext()){
				Row accountRow = it.next();
				Id accountId = accountRow.getId(Account.ID);
				Row resultRow;

				try{
					// A successful fetch of the account's events feature row aborts the whole
					// action with NotSupported. Only a NoData lets this account go on.
					AccountFeature eventFeature = new AccountFeature(accountId, AccountFeature.FEATURE_EVENTS);
					ctx.fetch(eventFeature);
					throw new StatusException.NotSupported();
				}
				catch(StatusException.NoData ex){

				}

				// An account that already has the microsite field is skipped. Running the action
				// again therefore does nothing for accounts that are already set up.
				try{
					AclField field = new AclField(accountId,FieldName.AF_CQ_EVENT_MICROSITE);
					ctx.fetch(field);
					continue;
				}
				catch(StatusException.NoData ex){

				}

				// The microsite is created on the server before the default templates, and the
				// field is written last. If any step fails, the field stays unset and a later run
				// processes the account again.
				ctx.checkPermissions(72057594037927936L, accountId);
				createOrUpdateMicrosite(ctx, accountId, null);
				createDefaultTemplates(ctx, accountId, null);
				Row accountMicrositeField = new AclField(accountId, FieldName.AF_CQ_EVENT_MICROSITE);

				// The value 1.0 marks the legacy microsite. AEMMicrosite writes 2.0 to its own
				// field and also checks this field.
				accountMicrositeField.set(AclField.VALUE,"1.0");
				ctx.update(accountMicrositeField);

				resultRow = Row.emptyRow();
				resultRow.set("account-id", accountId);
				resultRow.set("status", "success");
				resultRow.set("code", "ok");
				resultRow.set("subcode", "ok");
				resultList.add(resultRow);

			}

		}
	}

	/**
	 * Returns the account's remote CQ publish server field. If the field does not exist, nothing
	 * is added to the response.
	 */
	private static class RemoteCQInfo extends ActionHandler{
		@Override
		public String getName() {
			return "remote-cq-info";
		}
		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "EVENT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			try{
				Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
				AclField remoteCQPublishUrlField =  new AclField();
				remoteCQPublishUrlField.set(AclField.ID, accountId);
				remoteCQPublishUrlField.set(AclField.FIELD_ID, FieldName.AF_REMOTE_CQ_PUBLISH_SERVER);
				resp.add("remote-cq-publish-url", ctx.fetch(remoteCQPublishUrlField));
			}
			catch(StatusException.NoData data){

			}
		}

	}

	/**
	 * Works out the URL that an event page request redirects to. Error pages for cancelled,
	 * unpublished, wrong-account and deleted-content events take precedence, in that order. Remote
	 * templates are reached through a connect action. Otherwise the URL points at the template's
	 * page under the account's microsite, and legacy or default fallbacks are used when the
	 * template is missing.
	 */
	public static String getCQRedirectUrl(String url , Row sco, String cqPage, Map<String, String[]> params, Context ctx) throws Exception {
		boolean isResponsiveTemplate = false;
		Sco s = new Sco(ctx, sco);
		Id scoId = s.getId(Sco.ID);
		// A first look at the event's template decides whether it is responsive. Any failure
		// leaves the flag false.
		if(s.contains("event-template")) {
			Id templateId = s.getId("event-template");
			try {
				Row cqTemplate = ctx.fetch(new CQTemplate(templateId));
				isResponsiveTemplate = cqTemplate.getString(CQTemplate.IS_RESPONSIVE_TEMPLATE).equals("1");
			} catch (Exception e) {}
		}
		s.contains("");
		Id ctxAccountId = ctx.getAccount();
		Id scoAccountId =  sco.getId(Sco.ACCOUNT_ID);
		// The base URL always ends with one slash, and a null or empty URL becomes an empty
		// string.
		String redirectUrl = addEndingSlash(url);

		EventDetail eventDetail = new EventDetail();
		eventDetail.set(EventDetail.EVENT_ID, scoId);
		Row eventDetailRow = ctx.fetch(eventDetail);
		Row  scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
		// Responsive templates are served from the AEM publish server whatever URL was passed in,
		// and they use the AEM error page plus a zoneId parameter.
		if (isResponsiveTemplate) {
			redirectUrl = ConfigProperty.aemPublishServerURL + "/";
		}
		String errorPageURL = ConfigProperty.cqServerErrorPageURL;
		String zoneIdParam = "";
		if(isResponsiveTemplate) {
			errorPageURL = ConfigProperty.aemErrorPagePath;
			zoneIdParam = "&zoneId=" + ConfigProperty.aemZoneID;
		}
		if (eventDetailRow.getLong(EventDetail.EVENT_STATUS) == 1L){
			logger.info("Redirecting to error page for cancelled event: " + scoId.getDatabaseId());
			redirectUrl =  redirectUrl +  addEndingSlash(errorPageURL) + "?error=cancelled&accountId=" + scoAccountId.getDatabaseId() + zoneIdParam;
			return redirectUrl; 
		}

		// An unpublished event is still shown when the first preview parameter value is exactly
		// true.
		if (!EventManager.isEventPublished(ctx, sco) && (!params.containsKey("preview") || !params.get("preview")[0].equals("true"))) {
			logger.info("Redirecting to error page for un-published event: " + scoId.getDatabaseId());
			redirectUrl =  redirectUrl +  addEndingSlash(errorPageURL) + "?error=not-published&accountId=" + scoAccountId.getDatabaseId() + zoneIdParam;
			return redirectUrl; 
		}

		// The session account must own the event. If it does not, the redirect goes to the
		// wrong-account error page instead.
		if (ctxAccountId.getDatabaseId() != scoAccountId.getDatabaseId()) {
			redirectUrl =  redirectUrl +  addEndingSlash(errorPageURL) + "?error=wrong-account&accountId=" + scoAccountId.getDatabaseId() + zoneIdParam;
			return redirectUrl; 
		}

		// An event built from source content must still find that content. A NoData when fetching
		// it leads to the not-available error page.
		if (!scoInfo.isNull(Sco.SOURCE_ID)) {
			try {
				ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID)));
			} catch (StatusException.NoData e) {
				logger.info("Redirecting to error page for event having its content deleted: " + scoId.getDatabaseId());
				redirectUrl =  redirectUrl +  addEndingSlash(errorPageURL) + "?error=not-available&accountId=" + scoAccountId.getDatabaseId() + zoneIdParam;
				return redirectUrl; 
			}  
		}


		// Remote templates are reached through the connect action path with a page-type parameter.
		// A page name not listed below adds no page-type at all.
		if (eventDetailRow.getBoolean(EventDetail.REMOTE_CQ_TEMPLATE)){
			redirectUrl = redirectUrl + "content/connect/connect-action?action=event-page-redirect";

			if ("event_landing.html".equals(cqPage)){
				redirectUrl = redirectUrl +   "&page-type=landing";
			} else if ("event_login.html".equals(cqPage)){
				redirectUrl = redirectUrl +  "&page-type=login";
			} else if ("event_registration.html".equals(cqPage)){
				redirectUrl = redirectUrl +  "&page-type=registration";
			}
			if("speaker_info.html".equals(cqPage)) {
				redirectUrl = redirectUrl +  "&page-type=speaker";
			}
			redirectUrl = redirectUrl +  "&event-id="+ sco.getLong(Sco.ID);
			redirectUrl = addCQParams(redirectUrl, params);
			return redirectUrl;
		}

		// The template path is fetched again here, and its responsive flag decides the microsite
		// root.
		try {
			Id templateId = s.getId("event-template");
			Row cqTemplate = ctx.fetch(new CQTemplate(templateId));
			String templatePath = cqTemplate.getString(CQTemplate.PATH);		
			isResponsiveTemplate = cqTemplate.getString(CQTemplate.IS_RESPONSIVE_TEMPLATE).equals("1")?true:false;
			if (isResponsiveTemplate) {
				redirectUrl = ConfigProperty.aemPublishServerURL + "/";
			}
			StringBuilder sb = new StringBuilder();
			// Each path segment is URL-encoded on its own, so the slashes survive. For example,
			// en/events/my page becomes en/events/my+page. The trailing slash added by the loop is
			// removed afterwards.
			for(String str : templatePath.split("/"))
			{
				sb.append(URLEncoder.encode(str, "UTF-8"));
				sb.append("/");
			}
			sb.deleteCharAt(sb.lastIndexOf("/"));
			templatePath = sb.toString();
			if(isResponsiveTemplate) {
				redirectUrl = redirectUrl + addEndingSlash(ConfigProperty.aemServerMicrositesPath) + ConfigProperty.aemZoneID +"/";
			}
			else
			{
				redirectUrl = redirectUrl +   addEndingSlash(ConfigProperty.cqServerMicrositesLocation);
			}
			// The result has the form root/accountId/templatePath/, which is then followed by the
			// page name.
			redirectUrl = redirectUrl + addEndingSlash(Long.toString(scoAccountId.getDatabaseId())) + addEndingSlash(templatePath);
		}
		catch(StatusException.Invalid.Missing e) {//Old events have no template id field, so they use the migrated events template.
			logger.info("No template found for this event (Old Event) "+ scoId.getDatabaseId());
			if(isResponsiveTemplate) {
				redirectUrl = redirectUrl + addEndingSlash(errorPageURL);
			}
			else 
			{
				redirectUrl = redirectUrl + addEndingSlash(ConfigProperty.cqServerMigratedEventsTemplateLocation);
			}
			// The account id is added to the parameters here, and addCQParams later appends it,
			// because the migrated template is not under the account's folder.
			params.put("account-id", new String[]{String.valueOf(scoAccountId.getDatabaseId())});
		}
		catch(StatusException.NoData e){//The associated template was deleted, so fall back to the system default template.
			logger.info("No template found for this event (Associated template deleted) "+ scoId.getDatabaseId()); 
			if(isResponsiveTemplate) 
			{
				redirectUrl = redirectUrl + addEndingSlash(errorPageURL);
			} 
			else
			{
				redirectUrl = redirectUrl + addEndingSlash(ConfigProperty.cqServerSystemDefaultEventsTemplateLocation);	
			}		
			// This fallback also passes the account id, for the same reason as the migrated-events
			// case.
			params.put("account-id", new String[]
					{ String.valueOf(scoAccountId.getDatabaseId()) });	
		}
		String moreParams = "";
		// Responsive templates always open the landing page. A login page request becomes the
		// landing page with login-workflow=true.
		if(isResponsiveTemplate) {
			if ( cqPage.equals("event_login.html")) {
				moreParams = "&login-workflow=true";
			}
			cqPage = "event_landing.html";
		}
		// sco-id starts the query string, so addCQParams can append every other parameter with &.
		redirectUrl = redirectUrl + cqPage + "?sco-id=" + sco.getLong(Sco.ID) + moreParams;
		redirectUrl = addCQParams(redirectUrl, params);
		logger.info("CQ Url: "+ redirectUrl + " for event: " + scoId.getDatabaseId());
		return redirectUrl;
	}

	/**
	 * Upserts a template record. A row with no id is matched by display name within the account:
	 * if a match exists it is updated, unless create-new asks for a new one, in which case
	 * Duplicate is thrown. A row that has an id and also sets create-new is rejected with
	 * NotAllowed. A new template gets a fresh ACL id whose parent is the account, a path, and
	 * MANAGE entries for the owner and the event super admin group.
	 */
	public static Row createOrUpdateCqTemplate(Context ctx, Id accountId,
			Id principalId, Row row, boolean appendIdInPath) throws Exception {
		boolean newTemplate = !row.contains(CQTemplate.TEMPLATE_ID);
		boolean createNew = row.contains("create-new") && row.getBoolean("create-new");
		if(!newTemplate && createNew) {
			throw new StatusException.Invalid.NotAllowed(CQTemplate.TEMPLATE_ID, 4);
		}
		if (newTemplate) {
			try {
				 String name = row.getString(CQTemplate.DISPLAY_NAME);
				 // A NoData from this lookup means no template has this name, so a new one is
				 // created. This is also why running the default template creation again updates
				 // the existing records rather than duplicating them.
				 Row existingRow = CQDAL.getCQTemplateByName(ctx,name, accountId);
				 if(createNew) {
					 throw new StatusException.Invalid.Duplicate(CQTemplate.DISPLAY_NAME, 0);
				 }
				 row.set(CQTemplate.TEMPLATE_ID, existingRow.getId(CQTemplate.TEMPLATE_ID));
				 newTemplate = false;
			}
			catch(StatusException.NoData nde)
			{
				logger.info("No existing info found for template. Proceed to create new one.");
			}
		}

		CQTemplate cqTemplate = new CQTemplate(row);
		// The account always comes from the argument and overrides any account id in the row.
		cqTemplate.set(CQTemplate.ACCOUNT_ID, accountId);
		if (newTemplate) {
			Id newTemplateId = ctx.getNextId();
			cqTemplate.set(CQTemplate.PRINCIPAL_ID, principalId);
			Acl acl = new Acl(newTemplateId);
			acl.set(Acl.PARENT_ID, accountId);
			ctx.update(acl);
			// The template id is taken from the ACL record that was just written, which ties the
			// template row to its ACL row.
			cqTemplate.set(CQTemplate.TEMPLATE_ID, acl.getId(Acl.ID));
			// For example, with path en/events/email/private/88/ and new id 555, appending gives
			// en/events/email/private/88/555. A responsive email template gets
			// en/events/email/private/88/email_555 instead.
			String cqPath = row.getString(CQTemplate.PATH) + (appendIdInPath?  newTemplateId.getDatabaseId() : "");

			if (appendIdInPath 
					&& row.contains(CQTemplate.IS_RESPONSIVE_TEMPLATE) 
					&& row.getString(CQTemplate.IS_RESPONSIVE_TEMPLATE).equals("1")
					&& row.contains(CQTemplate.TEMPLATE_TYPE)
					&& row.getString(CQTemplate.TEMPLATE_TYPE).equals("template-type-email")
					){
				cqPath = row.getString(CQTemplate.PATH) + EMAIL_RESPONSIVE_PREFIX + newTemplateId.getDatabaseId();
			}
			cqTemplate.set(CQTemplate.PATH, cqPath); 
			if(row.contains(CQTemplate.IS_RESPONSIVE_TEMPLATE)) {
				cqTemplate.set(CQTemplate.IS_RESPONSIVE_TEMPLATE, row.getString(CQTemplate.IS_RESPONSIVE_TEMPLATE));
			}
			AclEntry ownerAclEntry = new AclEntry();
			ownerAclEntry.set(AclEntry.ID, cqTemplate.getId(CQTemplate.TEMPLATE_ID));
			ownerAclEntry.set(AclEntry.PRINCIPAL_ID, principalId);
			ownerAclEntry.set(AclEntry.PERMISSION, AclEntry.MANAGE);
			ctx.update(ownerAclEntry);

			AclEntry eventSuperAdminAclEntry = new AclEntry();
			eventSuperAdminAclEntry.set(AclEntry.ID, cqTemplate.getId(CQTemplate.TEMPLATE_ID));
			eventSuperAdminAclEntry.set(AclEntry.PRINCIPAL_ID, PrincipalManager.getGroupByType(ctx, Principal.TYPE_EVENT_SUPER_ADMIN, accountId).getId(Principal.ID));
			eventSuperAdminAclEntry.set(AclEntry.PERMISSION, AclEntry.MANAGE);
			ctx.update(eventSuperAdminAclEntry);


			// The event admins group gets MANAGE only for shared templates, and only when isSku23
			// is false for the account.
			if (row.contains("is-shared") && row.getBoolean("is-shared") && !ctx.isSku23(accountId)) {
				AclEntry eventAdminAclEntry = new AclEntry();
				eventAdminAclEntry.set(AclEntry.ID, cqTemplate.getId(CQTemplate.TEMPLATE_ID));
				eventAdminAclEntry.set(AclEntry.PRINCIPAL_ID, PrincipalManager.getGroupByType(ctx, Principal.TYPE_EVENT_ADMINS, accountId).getId(Principal.ID));
				eventAdminAclEntry.set(AclEntry.PERMISSION, AclEntry.MANAGE);
				ctx.update(eventAdminAclEntry);		
			}
			logger.info("Creating new template: " + cqTemplate);
		}
		// The template row is written last, after its ACL and ACL entries, for both new and
		// existing templates.
		ctx.update(cqTemplate);
		return cqTemplate;
	}

	/**
	 * Creates twelve shared, non-responsive templates for an account, ten of type email and two of
	 * type event. Each one is owned by the event super admin group, which is looked up when the
	 * caller passes null.
	 */
	public static void createDefaultTemplates(Context ctx, Id accountId, Row eventSuperAdmins) throws Exception {

		if (eventSuperAdmins == null){
			eventSuperAdmins = PrincipalManager.getGroupByType(ctx, Principal.TYPE_EVENT_SUPER_ADMIN, accountId); 
		}
		Id eventSuperAdminPrincipalId = eventSuperAdmins.getId(Principal.ID);

		/**********Email Templates**********/


		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "attend-notification", "{attendee-notification-template-name}", "en/events/email/shared/attend-notification");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "invite", "{event-invitation-template-name}", "en/events/email/shared/invite");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "approved", "{registration-approved-template-name}", "en/events/email/shared/approved");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "approval-pending", "{approval-pending-notification-template-name}", "en/events/email/shared/approval-pending");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "denied", "{registration-denied-template-name}", "en/events/email/shared/denied");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "remind-participant", "{event-reminder-template-name}", "en/events/email/shared/remind-participant");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "thankyou", "{thank-you-template-name}", "en/events/email/shared/thankyou");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "update", "{event-update-template-name}", "en/events/email/shared/update");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "cancelled", "{event-cancelled-template-name}", "en/events/email/shared/cancelled");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "absentee", "{absentee-follow-up-template-name}", "en/events/email/shared/absentee");

		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-event", "default_template", "{event-default-template}", "en/events/event/shared/default_template");
		createCQTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-event", "default_template_simple", "{event-default-template-simple}", "en/events/event/shared/default_template_simple");


		logger.info("Created default templates for for accountId: " + accountId.getDatabaseId());
	}

	private static void createCQTemplate(Context ctx, Id accountId, Id principalId, String templateType, String name, 
			String displayName, String path) throws Exception {

		Row templateRow = Row.emptyRow();
		templateRow.set(CQTemplate.NAME, name);
		templateRow.set(CQTemplate.DISPLAY_NAME, displayName);
		templateRow.set(CQTemplate.PATH, path);
		templateRow.set(CQTemplate.TEMPLATE_TYPE, templateType);
		templateRow.set(CQTemplate.NAME, name);
		templateRow.set(CQTemplate.IS_SHARED, "true");
		templateRow.set(CQTemplate.ACCESS, CQTemplate.ACCESS_SHARED);
		//Default CQ templates are created as non-responsive.
		templateRow.set(CQTemplate.IS_RESPONSIVE_TEMPLATE, "0");
		// Passes false, so default templates keep the fixed path given here and no id is appended.
		createOrUpdateCqTemplate(ctx, accountId, principalId, templateRow, false);

	}

	/**
	 * Gives a URL or path with exactly one trailing slash added when it is missing. For example, a
	 * becomes a/ and a/ stays a/. A null or empty value gives an empty string, so an unset value
	 * adds nothing to a concatenated URL.
	 */
	private static String addEndingSlash(String url) {
		
		if(url == null || url.length() == 0){
			return "";
		}
		if (url.endsWith("/")){
			return url;
		 }
		else{
			return url + "/";
		}
	}

	/**
	 * Appends the known parameters to a URL that already has a query string, since each one starts
	 * with &. Every preview value is appended, but only the first value of the other keys. The
	 * campaign id is encoded, while the other values are appended as they are.
	 */
	private static String addCQParams(String url, Map<String, String[]> params) { 
		if (url != null) 
		{
			String[] cqParams = params.get("preview");
			if (cqParams != null) {
				for ( int i =0; i < cqParams.length; i++ ) 
				{
					url = url +   "&preview=" + cqParams[i];
				}
			}
			if (params.containsKey("campaign-id")) {
				try {
					url = url +   "&campaign-id=" + customUrlEncode(params.get("campaign-id")[0]);
				} catch (UnsupportedEncodingException ex) {
					logger.info("Unable to encode camapaign-id",ex);
				}   
			}
			if (params.containsKey("account-id") ) {
				url = url + "&account-id=" + params.get("account-id")[0];
			}
			if (params.containsKey("idp-source") ) 
			{
				url = url + "&idp-source=" + params.get("idp-source")[0];
			}
			if (params.containsKey("login") ) {
				url = url + "&login=" + params.get("login")[0];
			}
			if (params.containsKey("is-user") ) 
			{
				url = url + "&is-user=" + params.get("is-user")[0];
			}
			// The charset parameter is appended to every non-null URL. A null URL is returned
			// unchanged.
			url = url + "&_charset_=utf-8";
		}
		return url;


	}

	/**
	 * Adds the template record to the response if it exists, and adds nothing when it does not.
	 */
	public static void addTemplateDetails(Context ctx, Id accountId,
			Id templateId, ActionRequest req, ActionResponse resp) throws Exception {
		try {
			Row cqTemplate = ctx.fetch(new CQTemplate(templateId));
			resp.add("cq-template", cqTemplate);
		}
		catch(StatusException.NoData data){

		}
	}

	/**
	 * Returns the script-free HTML body of a rendered template and the folder that holds its
	 * assets. The zip export is downloaded and unpacked once for each template id and then served
	 * from the cache while its entry lasts. A failed download removes the partial files and the
	 * cache entry before the exception is rethrown.
	 */
	public static Map<String, String> fetchRichTemplate(Context ctx, String richTemplateId, String scoId, String accountId) throws Exception {
		File localTemplateFolder = null;
		Row cqTemplate  = ctx.fetch(CQTemplate.class, Long.parseLong(richTemplateId));
		boolean isResponseTemplate = cqTemplate.getString(CQTemplate.IS_RESPONSIVE_TEMPLATE).equals("1")?true:false;
		// The cache key is the template id alone. A cached folder is therefore reused for any sco
		// id, even though the download sends a sco id.
		if (downloadedCQTemplateCache.containsKey(richTemplateId) && downloadedCQTemplateCache.get(richTemplateId).exists()) {
			localTemplateFolder =  downloadedCQTemplateCache.get(richTemplateId);
			logger.debug("Found cq template in cache:" + localTemplateFolder);
		}
		else {
			String templateName = richTemplateId;
			String templatePathOnRemoteServer =  cqTemplate.getString(CQTemplate.PATH);
			File zipFile = new File(ConfigProperty.tempEmailTemplatePath, templateName + ".zip"); 
			localTemplateFolder = new File(ConfigProperty.tempEmailTemplatePath, templateName);
			// A leftover folder is removed before downloading, so the unzip does not mix old and
			// new files.
			if (localTemplateFolder.exists()) {
				FileUtil.deleteRecursive(localTemplateFolder);
			}
			try {
				String cqPublishServer = ConfigProperty.cqPublishServerURL;
				if(isResponseTemplate)
				{
					cqPublishServer = ConfigProperty.aemPublishServerURL;
				}
				cqPublishServer = cqPublishServer.endsWith("/") ? cqPublishServer : cqPublishServer + "/";
				String errorURL = cqPublishServer + ConfigProperty.cqServerErrorPageURL;
				if(isResponseTemplate)
				{
					errorURL = cqPublishServer + ConfigProperty.aemErrorPagePath;
				}
				// The error page is probed first. A non-200 answer stops the download before the
				// zip is requested.
				isPublisherReady(errorURL);
				String micrositeRoot = ConfigProperty.cqServerMicrositesLocation;
				if (isResponseTemplate)
				{
					micrositeRoot = ConfigProperty.aemServerMicrositesPath + "/" + ConfigProperty.aemZoneID;
				}
				micrositeRoot = micrositeRoot.endsWith("/") ? micrositeRoot : micrositeRoot + "/";
				Map<String, String> headerMap = new HashMap<>();
				headerMap.put("sco-id", scoId);
				String aemUserName = ConfigProperty.cqLogin;
				String aemPassword = ConfigProperty.cqPwd;
				if (isResponseTemplate)
				{
					aemUserName = ConfigProperty.aemLogin;
					aemPassword = ConfigProperty.aemPassword;
				}
				FileUtil.downloadFile(new URL(cqPublishServer +  micrositeRoot + accountId + "/" + templatePathOnRemoteServer + ".export.zip?sco-id=" + scoId), 
						zipFile, aemUserName, aemPassword, headerMap);
				ShellUtil.unzip(zipFile, localTemplateFolder,false);
				logger.debug("Downloaded cq template from CQ server:" + localTemplateFolder);
				zipFile.delete();	
				// The folder is cached only after the unzip succeeds and the zip has been deleted.
				downloadedCQTemplateCache.put(richTemplateId, localTemplateFolder);
			}
			catch (Exception ex) {
				logger.info("Error while fetching template from CQ: " + ex.getMessage());
				if (localTemplateFolder.exists()) {
					FileUtil.deleteRecursive(localTemplateFolder);
				}
				if ( zipFile.exists() ) {
					zipFile.delete();	
				}
				downloadedCQTemplateCache.remove(richTemplateId);
				throw ex;
			}
		}
		String templatePath = localTemplateFolder.getAbsolutePath();
		templatePath =   templatePath.endsWith(File.separator)? templatePath : templatePath + File.separator; 
		String micrositeLocation = ConfigProperty.cqServerMicrositesLocation;
		if (isResponseTemplate) {
			micrositeLocation = ConfigProperty.aemServerMicrositesPath + "/" + ConfigProperty.aemZoneID;
		}
		// The HTML file sits at the same relative path inside the unzipped tree as on the server,
		// so the root, account and template path are joined again here to find it.
		String htmlPath =  templatePath + micrositeLocation + 
				File.separator + accountId + File.separator + cqTemplate.getString(CQTemplate.PATH) + ".html";
		String body = FileUtil.readFileAsString(htmlPath, "utf-8");
		Document doc = Jsoup.parse(body);
		Elements scripts = doc.getElementsByTag("script");
		for (Element script : scripts) { 
			// Every script element is removed before the body is returned.
			script.remove();
		}
		body =  doc.toString();
		Map<String, String> resultMap = new HashMap<String, String>();
		// template-path is the directory that contains the HTML file, which is where the
		// template's relative assets are.
		resultMap.put("template-path", new File(htmlPath).getParent());
		resultMap.put("body", body);
		return resultMap;
	}

	/**
	 * Reports readiness only by returning normally. A non-200 status throws ConnectException, and
	 * any failure of the request itself is rethrown.
	 */
	private static void isPublisherReady(String url) throws Exception {
		try{
			HttpGet getRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();    
			HttpResponse httpResponse = httpClient.execute(getRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			logger.info("Response Code: " + statusCode);
			if(statusCode != 200){
				throw new ConnectException("Error accessing asset from the CQ publisher, URL: " + url);
			}    
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Emails each event host whose events use the template. The body and subject are localized for
	 * the template type, and their markers are filled from the event. A host with no address, a
	 * blank address or no principal id is skipped. Failure to find any hosts is only logged.
	 */
	private static void sendTemplateDeletionEmail(Context ctx, CQTemplate cqTemplate) throws Exception {
		Row cqTemplateInfo = ctx.fetch(cqTemplate);

		Rows eventHostsEmails = null;
		try {
			eventHostsEmails = CQDAL.getEventHostsUsingTemplate(ctx, cqTemplate, cqTemplateInfo.getString(CQTemplate.TEMPLATE_TYPE));
		}  catch (StatusException.NoData data) { }

		if(eventHostsEmails == null || eventHostsEmails.rowCount() <= 0){
			logger.info("No emails to send as this template is not associated with any relevant event");
		} else {//send notification mail to every event host using this template

			Id account = ctx.getAccount();
			Iterator<Row> itr =  eventHostsEmails.iterator();

			while(itr.hasNext()){
				Row hostInfo = itr.next();
				// Both a non-blank address and a principal id are required, because the mail is
				// addressed to that principal.
				if (hostInfo.contains("event-host-email") && hostInfo.getString("event-host-email") != null
						&& !hostInfo.getString("event-host-email").trim().isEmpty()
						&& hostInfo.contains(Principal.ID) && hostInfo.getId(Principal.ID) != null) {

					Map<String,String> details = new HashMap<String,String>();	
					details.put("recipient", hostInfo.getString("name"));
					details.put("rich-template-name", cqTemplateInfo.getString(CQTemplate.DISPLAY_NAME));

					Row eventInfo = ctx.fetch(new Sco(hostInfo.getId(Sco.ID)));
					String emailBody = null;
					String subject = null;
					if (CQTemplate.TYPE_EMAIL.equals(cqTemplateInfo.getString(CQTemplate.TEMPLATE_TYPE))) {
						// Email templates also pass a trigger name, which is the localized
						// description of the host's email action.
						emailBody = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "template-type-" + Action.CQ_EMAIL_TEMPLATE_DELETED + "-body");
						subject = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "template-type-" + Action.CQ_EMAIL_TEMPLATE_DELETED + "-subject", false);


						String trigger = hostInfo.getString(Action.TEMPLATE_ID);
						trigger = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "template-type-desc-" + trigger);

						details.put("email-trigger-name",trigger);
					} else if (CQTemplate.TYPE_EVENT.equals(cqTemplateInfo.getString(CQTemplate.TEMPLATE_TYPE))) {
						emailBody = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "template-type-" + Action.CQ_EVENT_TEMPLATE_DELETED + "-body");
						subject = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "template-type-" + Action.CQ_EVENT_TEMPLATE_DELETED + "-subject", false);
					} 
					if (emailBody != null) {
						// Markers are replaced using the event's language, while the message text
						// was chosen by the session language.
						emailBody = NotificationManager.replaceMarkersWithScoInfo(ctx, eventInfo.getString(Sco.LANG), eventInfo, emailBody, details, false);
					}
					if (subject != null) {
						subject = NotificationManager.replaceMarkersWithScoInfo(ctx, eventInfo.getString(Sco.LANG), eventInfo, subject, details, false);
					}
					// The map is cleared and reused to hold the mail settings. Marker replacement
					// must therefore run before this point.
					details.clear();
					details.put(FieldName.AF_AD_EMAIL_TO, hostInfo.getString("event-host-email"));
					details.put(FieldName.AF_AD_USER_EMAIL, getSenderEmailId(ctx, account));
					details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.CQ_EMAIL_TEMPLATE_DELETED);
					details.put(FieldName.AF_AD_EMAIL_SUBJECT, subject);

					BatchManager.sendEMail(ctx, emailBody, hostInfo.getId(Principal.ID), details, ctx.getDate(), null);
				}
			}
		}
	}

	/**
	 * Returns the sender address for an account. The account whose database id equals the literal
	 * below uses the configured system email. Any other account uses its email field, and a
	 * missing field throws NoData.
	 */
	private static String getSenderEmailId(Context ctx, Id account) throws Exception {

		if (account.getDatabaseId() == Long.parseLong("7")) {
			return ConfigProperty.systemEmail;
		} else {
			AclField aclField =  new AclField();
			aclField.set(AclField.ID, account);
			aclField.set(AclField.FIELD_ID, FieldName.AF_EMAIL);
			return ctx.fetch(aclField).getString(AclField.VALUE);
		}
	}

	/**
	 * Encodes text for a URL query with spaces as %20 and plus signs as %2B, rather than as
	 * URLEncoder's + for a space. For example, a b+c gives a%20b%2Bc. The input must not be null.
	 */
	public static String customUrlEncode (String url) throws UnsupportedEncodingException {
		StringBuffer encStr = new StringBuffer();
		StringBuffer temp = new StringBuffer(); 
		char[] chSeq = url.toCharArray();
		for (char ch : chSeq) {
			if (ch == ' ' ) {
				encStr.append(URLEncoder.encode(temp.toString(), "utf-8"));
				encStr.append("%20");
				temp.delete(0, temp.length());
			} else if (ch == '+' )  {
				encStr.append(URLEncoder.encode(temp.toString(), "utf-8"));
				encStr.append("%2B");
				temp.delete(0, temp.length());
			} else {
				temp.append(ch);
			}
		}   
		encStr.append(URLEncoder.encode(temp.toString(), "utf-8")); 
		return  encStr.toString();
	} 

	/**
	 * Asks the CQ author server to create or update the account's microsite with a GET request. It
	 * succeeds only when the reply is 200 and the XML root's status child reads ok. A non-200
	 * reply throws ConfigurationError, another status throws RequestError, I/O failures become
	 * ConnectionError and parse failures become RequestError.
	 */
	public static void createOrUpdateMicrosite(Context ctx, Id accountId, String cookie) throws Exception{
		String COOKIE_NAME = "BREEZESESSION";
		if (!doCQConfigurationsExist()){
			throw new StatusException.CQServerError.ConfigurationError();
		}

		Row accountInfo = ctx.fetch(new Account(accountId));
		String  action = "action=create-or-update-microsite";
		String trgPath = "tgt-parent-path=/" +ConfigProperty.cqServerMicrositesLocation ;
		String account = "account-id=" + accountId.getDatabaseId();
		// The zone is c1 unless cluster-agnostic mode is on. In that mode the account's zone id is
		// used, so the account row must have one.
		String zoneIdValue = "c1";
		if(ConfigProperty.enableAEMClusterAgnostic)
		{
			long zone = accountInfo.getId(Account.ZONE_ID).getDatabaseId();
			zoneIdValue = String.valueOf(zone);
		}
		String zoneID =  "zone-id=" + zoneIdValue;
		// For example, the URL has the form author server plus action path, then
		// ?action=create-or-update-microsite&tgt-parent-path=/root&account-id=42&zone-id=c1.
		String serverUrl = ConfigProperty.cqAuthorServerURL + ConfigProperty.cqServerConnectActionPath+ "?"+ action + "&" + trgPath + "&" + account + "&" + zoneID  ;
		logger.info("cqerver request url: "+ serverUrl);
		try{
			HttpGet getRequest = new HttpGet(serverUrl);
			// A non-null cookie argument only chooses session-cookie authentication. The cookie
			// value sent comes from the context.
			if(cookie != null){
				getRequest.setHeader("Cookie", COOKIE_NAME+"="+ctx.getCookie());
			}
			else{
				// Without a cookie, Basic authentication is built from the microsite creator login
				// and password in the property map.
				String encodedLogin = Base64.getEncoder().encodeToString(((ConfigProperty.getPropertyMap().
						get("CQ_MICROSITE_CREATOR_LOGIN")) + ":" + 
						(ConfigProperty.getPropertyMap().
								get("CQ_MICROSITE_CREATOR_PWD"))).getBytes());
				getRequest.setHeader("Authorization", "Basic " + encodedLogin);
			}
			HttpClient httpClient = new DefaultHttpClient();    
			HttpResponse response = httpClient.execute(getRequest);

			HttpEntity entity = response.getEntity();
			InputStream filePostResultStream = null;
			filePostResultStream = entity.getContent();

			int statusCode = response.getStatusLine().getStatusCode();
			logger.info("Response Code: " + statusCode);

			if(statusCode != 200){
				throw new StatusException.CQServerError.ConfigurationError();
			}      
			// Build a document using a SAXBuilder.
			org.jdom2.Document doc = SAXParserFactory.getSAXBuilder(false).build(filePostResultStream);
			org.jdom2.Element responseElement = doc.getRootElement();
			String xmlResponse  = responseElement.getChild("status").getValue();
			logger.info("CQ Server response: " + xmlResponse);

			if (!("ok".equals(xmlResponse))){
				throw new StatusException.CQServerError.RequestError(); 
			} 
		} catch (IOException ex) {
			logger.info("IOException occured in CQ"+ ex);
			throw new StatusException.CQServerError.ConnectionError();
		} catch (JDOMException e) {
			logger.info("JDOMException occured in CQ"+ e);
			throw new StatusException.CQServerError.RequestError();
		}
	}

	/**
	 * True only when the author URL, the publish URL and the microsites location are all non-null
	 * and non-empty.
	 */
	private static boolean doCQConfigurationsExist() {
		if (ConfigProperty.cqAuthorServerURL != null && !("".equals(ConfigProperty.cqAuthorServerURL)) && 
				ConfigProperty.cqPublishServerURL != null && !("".equals(ConfigProperty.cqPublishServerURL)) && 
				ConfigProperty.cqServerMicrositesLocation != null && !("".equals(ConfigProperty.cqServerMicrositesLocation))){
			return true;
		}
		return false;
	}

	/**
	 * Returns the publish server for an event. That is the account's remote publish field when the
	 * event uses a remote template, and the configured publish URL otherwise. A missing field
	 * propagates NoData.
	 */
	public static String getEventCQPublishUrl(Context ctx, Id eventId) throws Exception {
		String eventCQPuublishUrl = null;
		Row event = new Sco(eventId);
		event = ctx.fetch(event);
		Row eventDetail = new EventDetail(eventId);
		eventDetail = ctx.fetch(eventDetail);
		if (eventDetail.getBoolean(EventDetail.REMOTE_CQ_TEMPLATE)){
			AclField remoteCQPublishUrlField =  new AclField();
			remoteCQPublishUrlField.set(AclField.FIELD_ID, FieldName.AF_REMOTE_CQ_PUBLISH_SERVER);
			remoteCQPublishUrlField.set(AclField.ID, event.getId(Sco.ACCOUNT_ID));
			eventCQPuublishUrl = ctx.fetch(remoteCQPublishUrlField).getString(AclField.VALUE);
		} else {
			eventCQPuublishUrl = ConfigProperty.cqPublishServerURL;
		}
		return eventCQPuublishUrl;	
	}

	/**
	 * Stores the account's responsive catalog and new-event flags and needs permission 8L on the
	 * account.
	 */
	private static class AEMCatalogUpdate extends ActionHandler{
		public String getName(){
			return "aem-catalog-update";
		}

		public int getUpdate(){
			return 0;
		}

		public long getAccess(){
			return 1L;
		}

		public String getModuleId(){
			return "EVENT";
		}
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			Id accountID = req.getId(Sco.ACCOUNT_ID);
			ctx.checkPermissions(8L, accountID);
			// The request sends disable flags, which are stored inverted. For example,
			// responsive-catalog-page-disable=false stores true.
			boolean isReponsiveCatalogPageChecked = !req.getBoolean("responsive-catalog-page-disable");
			Row responsiveCatalogTemplatesField = new AclField(accountID, FieldName.AF_USE_RESPONSIVE_EVENT_CATALOG);
			responsiveCatalogTemplatesField.set(AclField.VALUE,isReponsiveCatalogPageChecked);
			ctx.update(responsiveCatalogTemplatesField);
			boolean isReponsiveEventForNewEvent = !req.getBoolean("responsive-event-disable");
			Row responsiveForNewEvent = new AclField(accountID, FieldName.AF_USE_RESPONSIVE_EVENT_FOR_NEW_EVENT);
			responsiveForNewEvent.set(AclField.VALUE,isReponsiveEventForNewEvent);
			ctx.update(responsiveForNewEvent);
			
			Row result = Row.emptyRow();
			result.set("account-id", accountID);
			result.set("status", "success");
			result.set("code", "ok");
			result.set("subcode", "ok");
			resp.add("aem-responsive-info", result);
		}

	}

	/**
	 * Sets up the AEM microsite for each account row, with the same events feature and
	 * already-done guards as the legacy handler.
	 */
	private static class AEMMicrosite extends  ActionHandler{

		public String getName(){
			return "aem-create-or-update-microsite";
		}

		public int getUpdate(){
			return  0;
		}

		public long getAccess(){
			return 1L;
		}

		public String getModuleId(){
			return  "EVENT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Rows rows = req.getRows();
			Iterator<Row> it =  rows.iterator();
			List<Row> resultList = new ArrayList<Row>();
			while(it.hasNext()){
				Row accountRow = it.next();
				Id accountId = accountRow.getId(Account.ID);
				Row resultRow;

				try{
					AccountFeature eventFeature = new AccountFeature(accountId, AccountFeature.FEATURE_EVENTS);
					ctx.fetch(eventFeature);
					throw new StatusException.NotSupported();
				}
				catch(StatusException.NoData ex){

				}

				try{
					AclField field = new AclField(accountId,FieldName.AF_AEM_EVENT_MICROSITE);
					ctx.fetch(field);
					continue;
				}
				catch(StatusException.NoData ex){

				}

				ctx.checkPermissions(72057594037927936L, accountId);
				// With the responsive feature on, the account's own zone is used to create the
				// microsite. The responsive defaults are created, and the microsite, responsive
				// and catalog fields are written only after both succeed.
				if (ConfigProperty.enableAEMResponsiveFeature) {
					Row accountInfo = ctx.fetch(new Account(accountId));
					long zoneId = accountInfo.getId(Account.ZONE_ID).getDatabaseId();
					aemAPICall(ctx, accountId, null, getCreateOrUpdateMicrositeURI(accountId.getDatabaseId(),zoneId));
					createAEMDefaultTemplates(ctx, accountId, null);
					Row accountMicrositeField = new AclField(accountId, FieldName.AF_AEM_EVENT_MICROSITE);
					accountMicrositeField.set(AclField.VALUE,"2.0");
					ctx.update(accountMicrositeField);
					Row responsiveTemplatesField =  new AclField(accountId, FieldName.AF_USE_AEM_EVENT_RESPONSIVE);
					responsiveTemplatesField.set(AclField.VALUE,true);
					ctx.update(responsiveTemplatesField);
					// The responsive catalog is turned on only for accounts without a legacy
					// microsite. An account with a 1.0 field keeps the legacy catalog.
					Boolean oldAEMSupported = isLegacyTemplatePresent(ctx, accountId);
					Row responsiveCatalogTemplatesField = new AclField(accountId, FieldName.AF_USE_RESPONSIVE_EVENT_CATALOG);
					responsiveCatalogTemplatesField.set(AclField.VALUE, !oldAEMSupported);
					ctx.update(responsiveCatalogTemplatesField);
					resultRow = Row.emptyRow();
					resultRow.set("account-id", accountId);
					resultRow.set("status", "success");
					resultRow.set("code", "ok");
					resultRow.set("subcode", "ok");
					resultList.add(resultRow);
				} else {
					// With the feature off, no AEM call is made. The account is still marked 2.0
					// so it is not processed again, and the legacy microsite is created only if
					// its field is missing.
					Row accountMicrositeField = new AclField(accountId, FieldName.AF_AEM_EVENT_MICROSITE);
					accountMicrositeField.set(AclField.VALUE,"2.0");
					ctx.update(accountMicrositeField);
					try {
						AclField field = new AclField(accountId,FieldName.AF_CQ_EVENT_MICROSITE);
						ctx.fetch(field);
					}
					catch(StatusException.NoData er){
						CQManager.createOrUpdateMicrosite(ctx, accountId, null);
						CQManager.createDefaultTemplates(ctx, accountId, null);
						Row oldMicrositeField = new AclField(accountId, FieldName.AF_CQ_EVENT_MICROSITE);
						oldMicrositeField.set(AclField.VALUE,"1.0");
						ctx.update(oldMicrositeField);
					}
					resultRow = Row.emptyRow();
					resultList.add(resultRow);
				}
			}

		}
	}

	/**
	 * Reports the AEM server settings and the account's responsive flags to the client.
	 */
	private static class AEMResponsiveTemplateInfo extends  ActionHandler{

		public String getName(){
			return "aem-responsive-info";
		}

		public int getUpdate(){
			return  1;
		}

		public long getAccess(){
			return 1L;
		}

		public String getModuleId(){
			return  "ACCOUNT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id accountId = req.getId(Sco.ACCOUNT_ID);
			Row response = Row.emptyRow();
			response.set("aemPublishServer",ConfigProperty.aemPublishServerURL);
			response.set("aemMicrositeRoot",ConfigProperty.aemServerMicrositesPath);
			response.set("cqMicrositeRoot",ConfigProperty.cqServerMicrositesLocation);
			response.set("aemZoneID",ConfigProperty.aemZoneID);
			boolean responsiveTemplatesUsed = isResponsiveTempalteEnabled(ctx,accountId);
			response.set("responsiveTemplatesUsed", responsiveTemplatesUsed);
			boolean isResponsiveCatalogPageEnabled = isResponsiveCatalogPageEnabled(ctx, accountId);
			// The catalog flag is reported as true only when responsive templates are enabled too,
			// which matches the check in the catalog handler.
			response.set("responsiveCatalogPageUsed",responsiveTemplatesUsed? isResponsiveCatalogPageEnabled : false);
			boolean isResponsiveTemplateForNewEvent = isResponsiveTempalteEnabledForNewEvent(ctx, accountId);
			response.set("responsiveTemplateForNewEvent", isResponsiveTemplateForNewEvent);
			boolean isAEMnCPSCrossDomain = isAEMCPSCrossDomain();
			response.set("isCrossDomainAEMCPS",isAEMnCPSCrossDomain);
			response.set("aemAuthorServer",ConfigProperty.aemAuthorServerURL);
			// The session header name is sent only when the author server is on a different cookie
			// domain.
			if (isAEMnCPSCrossDomain) {
				response.set("authses", Context.getSessionHeaderName(ctx.getAccountDomain()));
			}
			resp.add("aem-responsive-info", response);
		}
	}

	/**
	 * Runs rename, delete, copy or reset on the AEM author server and keeps the template records
	 * in step by dispatching the update and delete actions. An operation not listed here makes no
	 * calls but still returns its name. A null operation fails in the switch.
	 */
	private static class AEMCrudOperation extends ActionHandler{
		
		@Override
		public String getName() {
			return "aem-crud-operation";
		}
		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "ACCOUNT";
		}

		@Override
		protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id accountID = req.getId(Sco.ACCOUNT_ID);
			ctx.checkPermissions(144115188075855872L, accountID);
			Id principalId = req.getId(Principal.ID); 
			String operation = req.getString("operation");
			String sourcePath = req.getString("src-path");
			String templateID = req.getString("template-id");
			switch(operation) {
			case "rename":
				String rename  = req.getString("rename");
				// The new name is encoded once here and then put into the URI as it is.
				String encodeRename = URLEncoder.encode(rename, StandardCharsets.UTF_8.name());
				String renameURI = getRenameAEMURI(sourcePath, templateID, encodeRename, accountID.getDatabaseId());
				// The server rename happens before the record update. A failed update throws
				// RequestError after the page has already been renamed.
				aemAPICall(ctx,accountID,null,renameURI);
				//update template
				ActionRequest updateReq =  new ActionRequest(new HashMap<String, String[]>(), ctx);
				updateReq.set("template-id", templateID);
				updateReq.set("name", rename);
				updateReq.set("display-name", rename);
				ActionResponse updateResp = new ActionResponse();
				ctx.dispatch("cq-template-update", updateReq, updateResp);
				if (ActionResponse.OK != updateResp.getStatus()) {
					throw new StatusException.CQServerError.RequestError(); 
				}
				break;
			case "delete":
				String type = req.getString("type");
				String deleteURI = getDeleteAEMURI(sourcePath,templateID,type,accountID.getDatabaseId());
				// The server page is deleted first, and the record is then disabled through the
				// delete action.
				aemAPICall(ctx, accountID, null,deleteURI);
				//delete template
				ActionRequest deleteReq =  new ActionRequest(new HashMap<String, String[]>(), ctx);
				deleteReq.set("template-id",templateID);
				deleteReq.set("account-id", accountID.getDatabaseId());
				deleteReq.set("src-path", sourcePath);
				deleteReq.set("type", type);
				ActionResponse deleteResp = new ActionResponse();
				ctx.dispatch("cq-template-delete", deleteReq, deleteResp);
				if (ActionResponse.OK != deleteResp.getStatus()) {
					throw new StatusException.CQServerError.RequestError(); 
				}
				break;
			case "copy":
				String destFolder = req.getString("dest-folder");
				String displayName = req.getString("display-name");
				String copyType = req.getString("type");
				String micrositeRoot = "/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
				micrositeRoot = micrositeRoot+"/"+accountID.getDatabaseId();
				// Private copies go into a subfolder named after the principal's database id.
				if(destFolder.equals("private")) {
					destFolder = destFolder + "/" + principalId.getDatabaseId();
				}
				String tgtParentPath = micrositeRoot + "/en/events/"+copyType +"/"+destFolder;
				// For example, with root /ms/z1/42, type email, folder private and principal 88,
				// the parent path is /ms/z1/42/en/events/email/private/88. Cutting off the root
				// and its slash gives the path en/events/email/private/88/.
				String path = tgtParentPath.substring(micrositeRoot.length()+1) + "/";
				// create the template record for the copy
				ActionRequest copyReq = new ActionRequest(new HashMap<String, String[]>(), ctx);
				copyReq.set("dest-folder", destFolder);
				copyReq.set("type", copyType);
				copyReq.set("path", path);
				copyReq.set("account-id", accountID.getDatabaseId());
				copyReq.set("src-path", sourcePath);
				copyReq.set("name", displayName);
				// The record is created first with create-new set, so a display name already used
				// in the account fails as Duplicate before any server call.
				copyReq.set("create-new", true);
				copyReq.set("display-name", displayName);
				copyReq.set("display-name", displayName);
				copyReq.set(CQTemplate.IS_RESPONSIVE_TEMPLATE, "1");
				if(destFolder.equals("shared")) {
					copyReq.set("is-shared", "true");
				}
				else {
					copyReq.set("is-shared", "false");
				}
				if(copyType.equals("event")) {
					copyReq.set("template-type", "template-type-event");
				}
				else
				{
					copyReq.set("template-type", "template-type-email");
				}
				ActionResponse copyResp = new ActionResponse();
				ctx.dispatch("cq-template-update", copyReq, copyResp);
				if (ActionResponse.OK != copyResp.getStatus()) {
					throw new StatusException.CQServerError.RequestError(); 
				}
				String newTemplateId = null;
				// The new id is read from the last row in the update response, which holds the
				// single copied record.
				Iterator<Row> cqTemplates =  ((Rows)(copyResp.getResponse("cq-template-list"))).iterator();
				while(cqTemplates.hasNext())
				{
					Row cqTemplate = cqTemplates.next();
					newTemplateId = cqTemplate.getString("template-id");
				}
				String encodeDisplayName = URLEncoder.encode(req.getString("display-name"), StandardCharsets.UTF_8.name());
				String aemCopyURI = getCopyAEMURI(sourcePath, newTemplateId, copyType, destFolder, encodeDisplayName, accountID.getDatabaseId(), principalId.getDatabaseId());
				try {
					aemAPICall(ctx,accountID, null, aemCopyURI);
				}
				catch(Exception e)
				{
					// If the server copy fails, the new record is disabled through the delete
					// action, and the caller gets RequestError.
					ActionRequest revertCopyReq = new ActionRequest(new HashMap<String, String[]>(), ctx);
					revertCopyReq.set("template-id", newTemplateId);
					ctx.dispatch("cq-template-delete", revertCopyReq, new ActionResponse());
					throw new StatusException.CQServerError.RequestError(); 
				}
				break;
			case "reset":
				String resetType = req.getString("type");
				String resetSrcPath = req.getString("src-path");
				String resetTgtPath = req.getString("tgt-path");
				// Reset only calls the server. No template record is created or changed.
				String aemResetURI = getResetAEMURI(resetTgtPath, resetSrcPath, templateID, resetType, accountID.getDatabaseId(), principalId.getDatabaseId());
				aemAPICall(ctx, accountID, null, aemResetURI);
				break;
			}
			Row response = Row.emptyRow();
			response.set("operation", operation);
			resp.add("aem-crud-operation", response);
		}
		
	}

	/**
	 * URL-encodes with UTF-8, so slashes become %2F. A null value stays null, and concatenating it
	 * then produces the text null.
	 */
	private static String encodeParam(String value) {
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Builds the rename URI. The source path is encoded and appended to the unencoded microsite
	 * root, zone and account. renameName must already be encoded. For example, with account 42 and
	 * source a/b, src-path=/root/zone/42/a%2Fb.
	 */
	public static String getRenameAEMURI(String sourcePath, String templateId, String renameName, long accountId) {
		String action = "action=update-template";
		String srcPath = "src-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		srcPath = srcPath+"/"+accountId+"/"+encodeParam(sourcePath);
		String account = "account-id=" + accountId;
		String zoneID =  "zone-id=" + ConfigProperty.aemZoneID;
		String templateUrl = "template-id=" + templateId; 
		String name = "name=" + renameName;
		String serverUrl = ConfigProperty.aemAuthorServerURL + ConfigProperty.aemConnectActionPath+ "?"+ action + "&" + srcPath + "&" + account + "&" + zoneID +"&"+templateUrl+"&"+ name ;
		logger.info("aemserver rename uri: "+ serverUrl);
		return serverUrl;
	}

	/**
	 * Adds the encoded type and the account's microsite root to the rename-style parameters.
	 */
	public static String getDeleteAEMURI(String sourcePath, String templateId, String type, long accountId) {
		String action = "action=delete-template";
		String srcPath = "src-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		srcPath = srcPath+"/"+accountId+"/"+encodeParam(sourcePath);
		String account = "account-id=" + accountId;
		String zoneID =  "zone-id=" + ConfigProperty.aemZoneID;
		String templateUrl = "template-id=" + templateId; 
		String typeParamter = "type=" + encodeParam(type); 
		String micrositeRoot = "microsite-root-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		micrositeRoot = micrositeRoot + "/" + accountId;
		String serverUrl = ConfigProperty.aemAuthorServerURL + ConfigProperty.aemConnectActionPath+ "?"+ action + "&" + srcPath + "&" + account + "&" + zoneID +"&"+templateUrl+ "&" + typeParamter + "&" + micrositeRoot ;
		logger.info("aemserver delete uri: "+ serverUrl);
		return serverUrl;
	}

	/**
	 * copyName must already be encoded, and it is used for both name and display-name. The email
	 * prefix is sent so the server names copied responsive email pages the same way the record
	 * paths do.
	 */
	public static String getCopyAEMURI(String sourcePath, String templateId, String type, String destFolderName, String copyName, long accountId, long principal){
		String action = "action=copy-template";
		String name = "name=" + copyName;
		String destFolder = "dest-folder=" + encodeParam(destFolderName);
		String displayName = "display-name=" + copyName;
		String principalId = "principal-id="+principal;
		String srcPath = "src-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		srcPath = srcPath+"/"+accountId+"/"+encodeParam(sourcePath);
		String account = "account-id=" + accountId;
		String zoneID =  "zone-id=" + ConfigProperty.aemZoneID;
		String templateUrl = "template-id=" + templateId; 
		String typeParamter = "type=" + encodeParam(type); 
		String micrositeRoot = "microsite-root-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		micrositeRoot = micrositeRoot + "/" + accountId;
		String serverUrl = new StringBuilder()
		.append(ConfigProperty.aemAuthorServerURL)
		.append(ConfigProperty.aemConnectActionPath)
		.append("?")
		.append(action)
		.append("&")
		.append(name)
		.append("&")
		.append(destFolder)
		.append("&")
		.append(displayName)
		.append("&")
		.append(srcPath)
		.append("&")
		.append(account)
		.append("&")
		.append(zoneID)
		.append("&")
		.append(templateUrl)
		.append("&")
		.append(typeParamter)
		.append("&")
		.append(micrositeRoot)
		.append("&")
		.append(principalId)
		.append("&emailPrefix=")
		.append(EMAIL_RESPONSIVE_PREFIX).toString();
		logger.info("aemserver cpoy uri: "+ serverUrl);
		return serverUrl;
	}

	/**
	 * Uses the zone passed in for both the parent path and zone-id, not the configured AEM zone.
	 */
	public static String getCreateOrUpdateMicrositeURI(long accountId, long clusterZoneId){
		String action = "action=create-or-update-microsite";
		String trgPath = "tgt-parent-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+clusterZoneId;
		String account = "account-id=" + accountId;
		String zoneID =  "zone-id=" + clusterZoneId;
		String serverUrl = ConfigProperty.aemAuthorServerURL + ConfigProperty.aemConnectActionPath+ "?"+ action + "&" + trgPath + "&" + account + "&" + zoneID ;
		return serverUrl;
	}

	/**
	 * Only the target path gets the microsite root, zone and account prefix. The source path is
	 * encoded as given, with no prefix.
	 */
	public static String getResetAEMURI(String targetPath, String sourcePath, String templateId, String type, long accountId, long principal){
		String action = "action=reset-template";
		String tgtPath = "tgt-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		tgtPath = tgtPath + "/" +accountId+"/" + encodeParam(targetPath);
		String account = "account-id=" + accountId;
		String principalId = "principal-id=" + principal;
		String srcPath = "src-path=" + encodeParam(sourcePath);
		String zoneID =  "zone-id=" + ConfigProperty.aemZoneID;
		String templateUrl = "template-id=" + templateId; 
		String typeParamter = "type=" + encodeParam(type); 
		String micrositeRoot = "microsite-root-path=/"+ConfigProperty.aemServerMicrositesPath+"/"+ConfigProperty.aemZoneID;
		micrositeRoot = micrositeRoot+"/"+accountId;
		String serverUrl = ConfigProperty.aemAuthorServerURL + ConfigProperty.aemConnectActionPath+ "?"+ action + "&" + tgtPath + "&" + account + "&" + zoneID + "&" + srcPath + "&" + templateUrl + "&" + typeParamter + "&" + micrositeRoot + "&" + principalId;
		logger.info("aemserver reset uri: "+ serverUrl);
		return serverUrl;
	}
	/**
	 * Sends the GET request to a ready-made AEM URI, using AEM credentials and the same status and
	 * XML checks as the CQ microsite request. The account fetch is there only to fail before the
	 * HTTP call if the account is missing.
	 */
	public static void aemAPICall(Context ctx, Id accountId, String cookie, String uri)throws Exception  {
		String COOKIE_NAME = "BREEZESESSION";
		if (!doAEMConfigurationsExist()){
			throw new StatusException.CQServerError.ConfigurationError();
		}

		ctx.fetch(new Account(accountId));
		String serverUrl = uri;
		logger.info("aemserver request url: "+ serverUrl);
		try{
			HttpGet getRequest = new HttpGet(serverUrl);
			if(cookie != null){
				getRequest.setHeader("Cookie", COOKIE_NAME+"="+ctx.getCookie());
			}
			else{
				String encodedLogin = Base64.getEncoder().encodeToString(((ConfigProperty.getPropertyMap().
						get("AEM_MICROSITE_CREATOR_LOGIN")) + ":" + 
						(ConfigProperty.getPropertyMap().
								get("AEM_MICROSITE_CREATOR_PWD"))).getBytes());
				getRequest.setHeader("Authorization", "Basic " + encodedLogin);
			}
			HttpClient httpClient = new DefaultHttpClient();    
			HttpResponse response = httpClient.execute(getRequest);

			HttpEntity entity = response.getEntity();
			InputStream filePostResultStream = null;
			filePostResultStream = entity.getContent();

			int statusCode = response.getStatusLine().getStatusCode();
			logger.info("Response Code: " + statusCode);

			if(statusCode != 200){
				throw new StatusException.CQServerError.ConfigurationError();
			}      
			// Build a document using a SAXBuilder.
			org.jdom2.Document doc = SAXParserFactory.getSAXBuilder(false).build(filePostResultStream);
			org.jdom2.Element responseElement = doc.getRootElement();
			String xmlResponse  = responseElement.getChild("status").getValue();
			logger.info("AEM Server response: " + xmlResponse);

			if (!("ok".equals(xmlResponse))){
				throw new StatusException.CQServerError.RequestError(); 
			} 
		} catch (IOException ex) {
			logger.info("IOException occured in CQ"+ ex);
			throw new StatusException.CQServerError.ConnectionError();
		} catch (JDOMException e) {
			logger.info("JDOMException occured in CQ"+ e);
			throw new StatusException.CQServerError.RequestError();
		}
	}

	/**
	 * True only when the AEM author URL, the publish URL and the microsites path are all non-null
	 * and non-empty.
	 */
	private static boolean doAEMConfigurationsExist() {
		if (ConfigProperty.aemAuthorServerURL != null && !("".equals(ConfigProperty.aemAuthorServerURL)) && 
				ConfigProperty.aemPublishServerURL != null && !("".equals(ConfigProperty.aemPublishServerURL)) && 
				ConfigProperty.aemServerMicrositesPath != null && !("".equals(ConfigProperty.aemServerMicrositesPath))){
			return true;
		}
		return false;
	}

	/**
	 * Creates the twelve responsive counterparts of the legacy defaults. Their paths are the same,
	 * but their display names end in -responsive, so the name-based upsert does not overwrite the
	 * legacy records.
	 */
	public static void createAEMDefaultTemplates(Context ctx, Id accountId, Row eventSuperAdmins) throws Exception {

		if (eventSuperAdmins == null){
			eventSuperAdmins = PrincipalManager.getGroupByType(ctx, Principal.TYPE_EVENT_SUPER_ADMIN, accountId); 
		}
		Id eventSuperAdminPrincipalId = eventSuperAdmins.getId(Principal.ID);

		/**********Email Templates**********/
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "attend-notification-responsive", "{attendee-notification-template-name-responsive}", "en/events/email/shared/attend-notification");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "invite-responsive", "{event-invitation-template-name-responsive}", "en/events/email/shared/invite");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "approved-responsive", "{registration-approved-template-name-responsive}", "en/events/email/shared/approved");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "approval-pending-responsive", "{approval-pending-notification-template-name-responsive}", "en/events/email/shared/approval-pending");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "denied-responsive", "{registration-denied-template-name-responsive}", "en/events/email/shared/denied");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "remind-participant-responsive", "{event-reminder-template-name-responsive}", "en/events/email/shared/remind-participant");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "thankyou-responsive", "{thank-you-template-name-responsive}", "en/events/email/shared/thankyou");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "update-responsive", "{event-update-template-name-responsive}", "en/events/email/shared/update");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "cancelled-responsive", "{event-cancelled-template-name-responsive}", "en/events/email/shared/cancelled");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-email", "absentee-responsive", "{absentee-follow-up-template-name-responsive}", "en/events/email/shared/absentee");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-event", "default_template_responsive", "{event-default-template-responsive}", "en/events/event/shared/default_template");
		createAEMTemplate(ctx, accountId, eventSuperAdminPrincipalId, "template-type-event", "default_template_simple_responsive", "{event-default-template-simple-responsive}", "en/events/event/shared/default_template_simple");

		logger.info("Created default templates for for accountId: " + accountId.getDatabaseId());
	}

	/**
	 * Same as createCQTemplate except that the template is marked responsive. Because no id is
	 * appended, the email prefix is not applied to these paths.
	 */
	private static void createAEMTemplate(Context ctx, Id accountId, Id principalId, String templateType, String name,
			String displayName, String path) throws Exception {

		Row templateRow = Row.emptyRow();
		templateRow.set(CQTemplate.NAME, name);
		templateRow.set(CQTemplate.DISPLAY_NAME, displayName);
		templateRow.set(CQTemplate.PATH, path);
		templateRow.set(CQTemplate.TEMPLATE_TYPE, templateType);
		templateRow.set(CQTemplate.NAME, name);
		templateRow.set(CQTemplate.IS_SHARED, "true");
		templateRow.set(CQTemplate.ACCESS, CQTemplate.ACCESS_SHARED);
		templateRow.set(CQTemplate.IS_RESPONSIVE_TEMPLATE, "1");
		createOrUpdateCqTemplate(ctx, accountId, principalId, templateRow, false);

	}

	/**
	 * True when the AEM microsite field can be read for the account, whatever its value. Any
	 * exception or a null account gives false.
	 */
	public static boolean isResponsiveTempalteCreated(Context ctx, Id accountID){
		boolean isResponsiveTemplate = false;
		Row responsiveTemplateRow = null;
		try{
			if(accountID != null){
				responsiveTemplateRow= ACLDAL.getAclFieldValueById(ctx,accountID,FieldName.AF_AEM_EVENT_MICROSITE);
				isResponsiveTemplate = true;
			}
		}
		catch(Exception e)
		{

			logger.info("AEM Responsive Event Template is not created for this account.");
		}

		return isResponsiveTemplate;
	}

	/**
	 * Reads the stored boolean value. A missing field, any other exception or a null account gives
	 * false.
	 */
	public static boolean isResponsiveTempalteEnabled(Context ctx, Id accountID){		
		boolean isResponsiveTemplate = false;
		Row responsiveTemplateRow = null;
		try{
			if(accountID != null){
				responsiveTemplateRow= ACLDAL.getAclFieldValueById(ctx,accountID, FieldName.AF_USE_AEM_EVENT_RESPONSIVE);
				isResponsiveTemplate = responsiveTemplateRow.getBoolean("value");
			}
		}
		catch(Exception e)
		{
			logger.info("AEM Responsive Event Tempaltes Feature is not configured for this accont.");
		}
		return isResponsiveTemplate;
	}

	/**
	 * True when the legacy microsite field exists for the account. It is used to decide whether
	 * the responsive catalog is turned on.
	 */
	public static boolean isLegacyTemplatePresent(Context ctx, Id accountID){
		boolean isLegacyTemplatePresent = false;
		Row legacyTemplateRow = null;
		try{
			if(accountID != null){ 
				legacyTemplateRow = ACLDAL.getAclFieldValueById(ctx, accountID,FieldName.AF_CQ_EVENT_MICROSITE);
				isLegacyTemplatePresent = true;
			}
		}
		catch(Exception e)
		{
			logger.info("Legacy templates does not exist for this account.");
		}

		return isLegacyTemplatePresent;
	}

	/**
	 * Reads the responsive catalog flag, which is false on any exception or a null account.
	 * Callers only use it when responsive templates are also enabled.
	 */
	public static boolean isResponsiveCatalogPageEnabled(Context ctx, Id accountID){		
		boolean isResponsiveCatalogPageEnabled = false;
		Row responsiveTemplateRow = null;
		try{
			if(accountID != null){ 
				responsiveTemplateRow = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_USE_RESPONSIVE_EVENT_CATALOG);
				isResponsiveCatalogPageEnabled = responsiveTemplateRow.getBoolean("value");
			}
		}
		catch(Exception e)
		{
			logger.info("AEM Responsive Event Catalog Page Feature is not configured for this accont.");
		}
		return isResponsiveCatalogPageEnabled;
	}

	/**
	 * Reads the new-event responsive flag. It is false on any exception or a null account.
	 */
	public static boolean  isResponsiveTempalteEnabledForNewEvent(Context ctx, Id accountID) {
		boolean isResponsiveTemplate = false;
		Row responsiveTemplateRow = null;
		try {
			if(accountID != null) {
				responsiveTemplateRow= ACLDAL.getAclFieldValueById(ctx,accountID, FieldName.AF_USE_RESPONSIVE_EVENT_FOR_NEW_EVENT);
				isResponsiveTemplate = responsiveTemplateRow.getBoolean("value");
			}
		} catch(Exception e) {
			logger.info("AEM Responsive Event Tempaltes Feature for new Event is not configured for this accont.");
		}
		return isResponsiveTemplate;
	}
	/**
	 * Decides whether the author server is outside the cookie domain. Account domain cookies
	 * always count as cross-domain. Otherwise the host between the scheme and any port is compared
	 * by suffix. For example, host author.example.com with domain .example.com gives false. A URL
	 * without http or https gives an empty host, which is cross-domain unless the domain cookie is
	 * empty.
	 */
	private static  boolean isAEMCPSCrossDomain() {
		if(ConfigProperty.useAccountDomainCookie) {
			return true;
		}
		String domainCookie = ConfigProperty.domainCookie.toLowerCase();
		String aemDomainCookie = "";
		String aemAuthorURL = ConfigProperty.aemAuthorServerURL.toLowerCase();
		if(aemAuthorURL.startsWith("http://") || aemAuthorURL.startsWith("https://")) {
			String[] s_URL = aemAuthorURL.split("://");
			if(s_URL.length > 1) {
				aemDomainCookie = s_URL[1].split(":")[0];
			}
		}
		if (aemDomainCookie.endsWith(domainCookie) ) {
			return false;
		}
		return true;
	}
}
