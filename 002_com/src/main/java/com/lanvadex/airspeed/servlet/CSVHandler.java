/*
 * Streams an action's Rows result to the client as a downloadable CSV file, and hands request
 * parsing and action execution to a parent handler. service parses the request and checks the
 * action's access level against the configured API level before it runs execute. On success it
 * calls parseResponse, and failed StatusException responses go to the parent instead.
 * parseResponseInternal writes either tab-separated UTF-16LE bytes or quoted comma-separated text,
 * depending on whether the request names an encoding. Both formats can hide columns and rewrite
 * certificate values, using the report query sent with the request.
 */
package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.Feature;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.reporting.ReportManager;
import com.lanvadex.breeze.reporting.dw.query.ReportQuery;
import com.lanvadex.breeze.reporting.dw.query.ReportQueryFactory;
import com.lanvadex.breeze.reporting.dw.reports.TrainingStatusReport;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;

public class CSVHandler extends Handler {
    private static final Logger logger = LogManager.getLogger(CSVHandler.class);

    /**
     * Used only in service, to look up the Feature whose first action sets the required access
     * level.
     */
    private RequestHandler requestHandler = null;

    /**
     * The parent handles parsing, execution and error responses; service casts it to HTMLHandler,
     * so it must be one when service is used.
     */
    public CSVHandler(RequestHandler rh, Handler h) {
        requestHandler = rh;
        m_parent = h;
    }

    @Override
    public ActionRequest parseRequest(Context ctx, HttpServletRequest req)
            throws Exception {
        return m_parent.parseRequest(ctx, req);
    }

    /**
     * The date mode is set on the shared context before the parent executes, so the rows produced
     * during execution see it.
     */
    @Override
    public ActionResponse execute(Context ctx, ActionRequest req)
            throws Exception {
        // use simple date formatting
        ctx.useSimpleDates();

        return m_parent.execute(ctx, req);
    }

    @Override
    protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp,
            HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
        // If encoding is not defined then use UTF-16LE with BOM.
        boolean useTabs = !req.contains("encoding");

        // Set the response mime type

        if (!useTabs) {
            // Line breaks are stripped from the client-supplied encoding before it goes into a
            // response header; getWriter later encodes text with this charset.
            String encodingStr = TextUtil.removeCRLF(req.getString("encoding"));

            resp.setContentType("text/csv; charset=" + encodingStr);
        } else {
            resp.setContentType("text/csv; charset=utf-16le");
        }

        resp.addHeader("Content-Disposition", "attachment; filename=data.csv");

        // Process data
        Rows data = (Rows) (aresp.contains("csv") ? aresp.getResponse("csv") : aresp.getResponse(null));
        // The row limit is the product of two configured values, e.g. 1000 and 10 give 10000, and
        // it is set before the rows are counted or read.
        data.setMaxRows(ConfigProperty.dbMaxRows * ConfigProperty.dbMaxRowsUnlimitedRatio);
        // With no rows the response ends with headers only: an empty data.csv with no BOM and no
        // header line.
        if (data.rowCount() == 0)
            return;
        Iterator<Row> rows = data.iterator();
        // The first row is read only for its column names (cols); the data loops start again from
        // a fresh iterator.
        Row row = rows.next();

        boolean mustReplaceCertificateId = false;
        // Stays the raw key unless the certificate rule below applies.
        String na = "{not-applicable}";
        ArrayList<String> valuesForNoReplace = new ArrayList<String>(2);

        // columns that are left out of the output
        List<String> noDisplayColumns = new ArrayList<>();

        // get certificate_id information
        try {
            String xmlString = req.getString("xml-query");
            ReportQueryFactory factory = ReportQueryFactory.getInstance(ctx);
            ReportQuery query = factory.constructQueryFromXMLString(xmlString);

            // Certificate rewriting needs the training status report with both current_status and
            // certificate_id selected; the localized passed and complete labels and not-applicable
            // text are handed to fixCertificateInRow for each row.
            if (query.getReportName().equals("training-status-report")
                    && query.getSelectElements().contains("current_status")
                    && query.getSelectElements().contains("certificate_id")) {
                mustReplaceCertificateId = true;
                na = localize(ctx, "{not-applicable}");
                valuesForNoReplace.add(localize(ctx, "{passed}"));
                valuesForNoReplace.add(localize(ctx, "{complete}"));
            }
            // Hidden columns are matched by name against cols, so they only take effect for these
            // two report names.
            if (query.getReportName().equals("training-status-report")
                    || query.getReportName().equals("curriculum-objects-report")) {
                noDisplayColumns = query.getNoDisplayElements();
            }
        } catch (Exception e) {
            // the query could not be read, so continue without it
        }

        try {
            // Headers are skipped only when the parameter is present and true.
            boolean noHeaders = req.contains("no-headers") && req.getBoolean("no-headers");
            String[] cols = row.columns();

            if (useTabs) {
                OutputStream output = resp.getOutputStream();
                // Separators and the prefix are encoded as UTF-16LE so that every byte written
                // matches the BOM; each tab or CR/LF character takes two bytes.
                byte[] tab = new String("\t").getBytes("UTF-16LE");
                    byte[] newline = new String("\r\n").getBytes("UTF-16LE");
                    byte[] csvSanitisationPrefix = ConfigProperty.csvSanitisationPrefix.getBytes("UTF-16LE");
                    byte[] bom = { (byte) 0xFF, (byte) 0xFE }; // because the CSV tab format is UTF-16LE

                output.write(bom);

                // create line of column headers
                if (!noHeaders) {
                    if (aresp.contains("csv-headers")) {
                        Rows headerResp = (Rows) aresp.getResponse("csv-headers");
                        boolean isFirst = true;

                        int ii = 0;
                        // Headers are paired with columns by position. With cols a,b,c, b hidden
                        // and headers H1,H2,H3, the line is H1, tab, H3. Headers past the end of
                        // cols are always shown.
                        for (Iterator iter = headerResp.iterator(); iter.hasNext();) {

                            Row header = (Row) iter.next();
                            // advance the column index for every header, shown or not
                            boolean hidden = ii < cols.length && noDisplayColumns.contains(cols[ii]);
                            ii++;
                            if (hidden) {
                                continue;
                            }

                            if (!isFirst) {
                                output.write(tab);
                            }
                            // The prefix goes before each header text, after the tab.
                            output.write(csvSanitisationPrefix);

                            // add the headers
                            output.write(header.getString("header").getBytes("UTF-16LE"));
                            isFirst = false;
                        }
                    } else {
                        boolean isFirst = true;
                        // Custom field display names are fetched once for the whole header line.
                        Map<String, String> customFieldNames = ReportManager.getCustomFieldNames();

                        for (int i = 0; i < cols.length; i++) {
                            if (!noDisplayColumns.contains(cols[i])) {
                                if (!isFirst) {
                                    output.write(tab);
                                }

                                output.write(csvSanitisationPrefix);

                                isFirst = false;
                                // add the headers
                                mapHeadersToNames.apply(output, cols[i], ctx, customFieldNames);

                            }
                        }
                    }

                    output.write(newline);
                }

                // Every row is written, including the first one read earlier for column names.
                for (Iterator iter = data.iterator(); iter.hasNext();) {
                    row = (Row) iter.next();

                    if (mustReplaceCertificateId) {
                        // Certificate values are rewritten in the row before its values are read.
                        TrainingStatusReport.fixCertificateInRow(row, valuesForNoReplace, na);
                    }

                    String[] vals = row.values();
                    boolean isFirst = true;

                    for (int i = 0; i < vals.length; i++) {
                        // The index into cols comes from the first row, so each row's values are
                        // expected to follow the same column order.
                        if (!noDisplayColumns.contains(cols[i])) {
                            if (!isFirst) {
                                output.write(tab);
                            }

                            isFirst = false;

                            // A null value leaves an empty cell with no prefix.
                            if (null != vals[i]) {

                                // Carriage returns, newlines and tabs become spaces because tab
                                // separates cells and CR/LF ends rows; "a\tb" is written as "a b".
                                String replacedReturns = vals[i].replace('\r', ' ');
                                String replacedNewlines = replacedReturns.replace('\n', ' ');
                                String replacedTabs = replacedNewlines.replace('\t', ' ');

                                output.write(csvSanitisationPrefix);

                                output.write(replacedTabs.getBytes("UTF-16LE"));
                            }
                        }
                    }

                    output.write(newline);
                }
            } else {
                // Text path: the writer encodes characters with the charset named in the
                // Content-Type.
                String csvSanitisationPrefix = ConfigProperty.csvSanitisationPrefix;
                PrintWriter output = resp.getWriter();

                String s = new String("\ufeff");
                output.print(s); // byte order mark so that spreadsheet programs detect UTF-8

                if (!noHeaders) {
                    if (aresp.contains("csv-headers")) {
                        Rows headerResp = (Rows) aresp.getResponse("csv-headers");
                        boolean isFirst = true;

                        int ii = 0;
                        for (Iterator iter = headerResp.iterator(); iter.hasNext();) {

                            Row header = (Row) iter.next();
                            // advance the column index for every header, shown or not
                            boolean hidden = ii < cols.length && noDisplayColumns.contains(cols[ii]);
                            ii++;
                            if (hidden) {
                                continue;
                            }

                            // write quotes the value, and the prefix sits inside the quotes.
                            write(output, csvSanitisationPrefix + header.getString("header"), !isFirst);
                            isFirst = false;
                        }
                        output.println();
                    } else {
                        boolean isFirst = true;
                        for (int i = 0; i < cols.length; i++) {
                            if (!noDisplayColumns.contains(cols[i])) {
                                // This path writes raw column names and does no localization,
                                // unlike the tab path.
                                write(output, csvSanitisationPrefix + cols[i], !isFirst);
                                isFirst = false;
                            }
                        }
                        output.println();
                    }
                }

                for (Iterator iter = data.iterator(); iter.hasNext();) {
                    row = (Row) iter.next();

                    if (mustReplaceCertificateId) {
                        TrainingStatusReport.fixCertificateInRow(row, valuesForNoReplace, na);
                    }

                    String[] vals = row.values();
                    boolean isFirst = true;
                    for (int i = 0; i < vals.length; i++) {
                        if (!noDisplayColumns.contains(cols[i])) {
                            // Blank values (null, empty or whitespace only) get no prefix; null is
                            // written as "". For example, "x" is written as the quoted prefix
                            // followed by x.
                            write(output, StringUtils.isBlank(vals[i]) ? vals[i] : csvSanitisationPrefix + vals[i], !isFirst);
                            isFirst = false;
                        }
                    }
                    // println ends each row with the platform line separator.
                    output.println();
                }
            }
        } catch (Exception e) {
            // Failures are logged and rethrown, so the caller still sees them.
            logger.warn("CSVHandler.parseResponse(), exception caught:" + e);
            throw e;
        } finally {
            // Cleanup runs after either output path, whether writing succeeded or failed.
            data.cleanup();
        }
    }

    /**
     * apply writes one header label to the stream as UTF-16LE and returns the same stream.
     */
    @FunctionalInterface
    interface FieldHeaderMapper<Output, Col, Ctx, CustomFieldNames> {
        OutputStream apply(OutputStream os, String col, Context ctx,
                Map<String, String> customFieldNames) throws Exception;
    }

    /**
     * Custom-field columns use their trimmed display name and sco-name uses the
     * csv-learning-object message. Other columns look up "csv-" plus the column name and fall back
     * to the name with underscores as spaces, so due_date with no message becomes "due date".
     */
    private FieldHeaderMapper<OutputStream, String, Context, List<String>> mapHeadersToNames = (output, col,
            ctx, customFieldNames) -> {

        if (col.startsWith("custom-field-")) {
            output.write(customFieldNames.get(col).trim().getBytes("UTF-16LE"));

        } else if (col.equals("sco-name")) {
            output.write(((String) LocalizedMessages.getMessage(ctx.getLanguage(), "csv-learning-object", true))
                    .getBytes("UTF-16LE"));

        } else if (!col.equals("sco-name")) {

            // fall back
            String message = "";

            try {
                message = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "csv-" + col, true);

                // A message starting with this marker is treated as missing.
                if (message.startsWith("######## MESSAGE ")) {
                    message = col.replace("_", " ");
                }
            } catch (RuntimeException e) {
                message = col.replace("_", " ");
            }

            output.write(message.getBytes("UTF-16LE"));

        } else {
            output.write(col.getBytes("UTF-16LE"));
        }

        return output;
    };

    @Override
    public void service(Context ctx, HttpServlet servlet,
            HttpServletRequest req, HttpServletResponse resp)
            throws Exception {
        // The access check comes before execute, so a request without access never runs the
        // action.
        ActionRequest areq = parseRequest(ctx, req);

        /* check access to feature */
        Feature feature = requestHandler.getFeature(ctx, areq, ((HTMLHandler) m_parent).m_feature);
        Feature.Action action = (Feature.Action) feature.actions.get(0);

        long actionAccessLevel = ActionDispatcher.getAccess(action.name);

        String session = ctx.getCookie();
        String overrideKey = req.getParameter("ok");

        // When the session and "ok" parameter pass overrideAccess, the action counts as public.
        if (overrideAccess(session, overrideKey)) {
            actionAccessLevel = ActionHandler.API_ACCESS_PUBLIC;
        }
        // The request is refused when the action's access bit value exceeds the configured API
        // level's.
        if (bitAccess(actionAccessLevel) > bitAccess(ConfigProperty.apiAccessLevel)) {
            throw new StatusException.NoAccess.NotAvailable();
        }

        ActionResponse aresp = execute(ctx, areq);
        // The cookie is set before any body is written, while headers can still be added.
        setFilterCookie(ctx, resp);

        // Non-OK responses produce output only when their status is a StatusException, and the
        // parent renders it; other non-OK statuses write nothing here.
        if (ActionResponse.OK != aresp.getStatus()) {
            if (aresp.getStatus() instanceof StatusException)
                m_parent.parseResponse(ctx, areq, aresp, req, resp);
        } else {
            parseResponse(ctx, areq, aresp, req, resp);
        }
    }

    /**
     * Takes a "{key}" string and looks up the text between the braces, so "{passed}" looks up
     * "passed". With language "none" the input is returned unchanged. An Element result is
     * converted to text, and a null result keeps the input.
     */
    private static String localize(Context ctx, String string)
            throws Exception {
        int len = string.length();
        int end = string.indexOf('}');
        String lang = ctx.getLanguage();

        Object o = "none".equals(lang) ? string.substring(0, len)
                : LocalizedMessages.getMessage(lang, string.substring(1, end), false);
        String xlat = (o instanceof String) ? (String) o
                : TextUtil.elementToString((Element) o);
        if (null != xlat) {
            string = xlat;
        }

        return string;
    }

    /**
     * Writes a comma before every value but the first, wraps the value in quotes and doubles
     * embedded quotes. So she said "hi" becomes "she said ""hi""", and commas or line breaks stay
     * inside one cell.
     */
    private void write(PrintWriter output, String value, boolean hadPrevious) {
        if (hadPrevious) {
            output.print(',');
        }

        if (null == value) {
            output.print("\"\"");
        } else {
            output.print('"');

            String escapedValue = value.replaceAll("\"", "\"\"");
            output.print(escapedValue);

            output.print('"');
        }
    }

    /**
     * Set once in the constructor and used for parsing, execution and error responses.
     */
    private final Handler m_parent;
}
