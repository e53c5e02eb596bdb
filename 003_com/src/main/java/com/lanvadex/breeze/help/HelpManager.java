/*
 * Serves help-map links through four named actions in the "HELP" module, three that read and one
 * that rebuilds. A static block creates one instance of each handler when the class loads, and
 * keeps no reference to them. The update action rebuilds the stored links from the localized help
 * links inside one transaction. The read actions share one rule: the "lang" request value wins,
 * and otherwise the context's language is used. The info and info-list actions also add a
 * "parameters" row with the help-map-use setting and the domain string for that language.
 */
package com.lanvadex.breeze.help;

import com.adobe.connect.dal.HelpDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedHelpLinks;
import com.lanvadex.breeze.model.Helpmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(HelpManager.class);

	static {
		new HelpmapLinksUpdate();
		new HelpmapLinksInfo();
		new HelpmapInfo();
		new HelpmapInfoList();
	}

	protected static class HelpmapLinksUpdate extends ActionHandler {

		@Override
		public String getName() {
			return "helpmap-update";
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "HELP";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			// The links are populated and read before the transaction opens, so a failure here
			// propagates to the caller instead of being logged.
			LocalizedHelpLinks.populate(ctx);
			Map<String, Map<String, HelpLink>> langHelpLinksMap = LocalizedHelpLinks.getLangHelpLinkMap();

			try {
				// Delete and re-insert run in one transaction, so a commit replaces the whole
				// stored set with the current localized links.
				ctx.beginTrans();
				HelpDAL.deleteAllHelpmapLinks(ctx);
				langHelpLinksMap.forEach((lang, map) -> {
					map.forEach((key, helpLink) -> {
						// Each link is guarded on its own: a failing link is logged and skipped
						// while the rest are still written and committed.
						try {
							Helpmap helpmap = new Helpmap();
							helpmap.set(Helpmap.ID, helpLink.getId());
							helpmap.set(Helpmap.HELPMAP_NAME, helpLink.getName());
							helpmap.set(Helpmap.HELPMAP_URL, helpLink.getUrl());
							helpmap.set(Helpmap.HELPMAP_LANG, helpLink.getLang());
							helpmap.set(Helpmap.COMMENTS, helpLink.getComments());
							helpmap.set(Helpmap.DATE_MODIFIED, helpLink.getDateModified());
							// Any non-null disabled value, whatever it holds, stores the link as
							// disabled; only null leaves it enabled.
							boolean disabled = helpLink.getDisabled() != null;
							helpmap.set(Helpmap.DISABLED, disabled);
							ctx.update(helpmap);
						} catch (Exception e) {
							logger.error("Help map link update error: " + e.getMessage());
						}
					});
				});
				ctx.commitTrans();
			} catch (Exception ex) {
				ctx.failTrans();
				logger.error("helpmap-update error: " + ex.getMessage());
			}
		}
	}

	protected static class HelpmapLinksInfo extends ActionHandler {

		@Override
		public String getName() {
			return "helpmap-links-info";
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "HELP";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			String lang = null;
			if (req.contains("lang")) {
				lang = req.getString("lang");
			} else {
				lang = ctx.getLanguage();
			}

			try {
				Rows rows = HelpDAL.getHelpmapLinksForLanguage(ctx, lang);
				resp.add("helpmap-links-info", "helpmap", rows);
			} catch (StatusException.NoData data) {
			}
		}
	}

	protected static class HelpmapInfo extends ActionHandler {

		@Override
		public String getName() {
			return "helpmap-info";
		}

		@Override
		public long getAccess() {
			return 0L;
		}

		@Override
		public String getModuleId() {
			return "HELP";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			String lang = null;
			String name = null;
			Row row = Row.emptyRow();

			if (req.contains("lang")) {
				lang = req.getString("lang");
			} else {
				lang = ctx.getLanguage();
			}

			if (req.contains("name")) {
				name = req.getString("name");
			}

			try {
				// Without a "name" the lookup is skipped and the empty row is returned, along with
				// the parameters row.
				if (name != null) {
					row = HelpDAL.getHelpmapForLanguageAndName(ctx, lang, name);
				}
				resp.add("helpmap-info", row);

				//Adding the link domain string and connectHelpmapUse to the response.

				Row parametersRow = Row.emptyRow();
				parametersRow.set("connect-help-map-use",ConfigProperty.connectHelpmapUse);
				String helpLinksDomains = LocalizedHelpLinks.fetchHelpLinkDomains(lang);
				parametersRow.set("help-map-domain-string", helpLinksDomains);
				resp.add("parameters", parametersRow);

			} catch (StatusException.NoData e) {
				logger.error("helpmap-info error: There is no help link information for " + name + " and language " + lang + e.getMessage());
				throw new StatusException.NoData();
			}
		}
	}

	protected static class HelpmapInfoList extends ActionHandler {

		@Override
		public String getName() {
			return "helpmap-info-list";
		}

		@Override
		public long getAccess() {
			return 0L;
		}

		@Override
		public String getModuleId() {
			return "HELP";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			String lang = null;
			if (req.contains("lang")) {
				lang = req.getString("lang");
			} else {
				lang = ctx.getLanguage();
			}

			List<Row> hList = new ArrayList<Row>();

			// Request rows without "name" are ignored, and names with no match are logged and
			// skipped. The list can therefore be shorter than the request: for a, b and c with b
			// unknown, it holds the rows for a and c in that order.
			for (Iterator<Row> it = req.getRows().iterator(); it.hasNext();) {
				Row r = it.next();

				if (r.contains("name")) {
					String name = r.getString("name");

					try {
						Row row = HelpDAL.getHelpmapForLanguageAndName(ctx, lang, r.getString("name"));
						hList.add(row);
					} catch (StatusException.NoData e) {
						logger.error("helpmap-info error: There is no help link information for " + name + " and language " + lang);
					}
				}
			}

			// The list is added even when empty, so a request with no matching names still returns
			// the parameters row.
			resp.add("helpmap", "helpmap-info", hList);
			Row parametersRow = Row.emptyRow();

			// Adding the link domain string and flag to the response.
			parametersRow.set("connect-help-map-use", ConfigProperty.connectHelpmapUse)
					.set("help-map-domain-string", LocalizedHelpLinks.fetchHelpLinkDomains(lang));
			resp.add("parameters", parametersRow);
		}
	}
}
