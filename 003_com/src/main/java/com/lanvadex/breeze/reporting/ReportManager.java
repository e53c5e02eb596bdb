/*
 * Registers five report actions at class load: an ad-hoc data-warehouse query, plus save, fetch,
 * delete and list of report descriptors owned by the calling user. The query action parses an XML
 * query and checks report and per-item access. It pins the query to the caller's account and runs
 * the generated SQL. It can then merge rows that differ only in one column and hide listed values
 * before the report's own post-processing. doMergeHide drives that step: it localizes the hide
 * values, merges each selected merge column in order, and then applies the leftover hide values.
 * When the query selects custom field names, the result rows are parsed into a static map shared
 * by all callers.
 */
package com.lanvadex.breeze.reporting;

import com.adobe.connect.dal.ReportingDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.ReportDescriptor;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.reporting.dw.query.QueryException;
import com.lanvadex.breeze.reporting.dw.query.ReportFilter;
import com.lanvadex.breeze.reporting.dw.query.ReportQuery;
import com.lanvadex.breeze.reporting.dw.query.ReportQueryFactory;
import com.lanvadex.breeze.reporting.dw.reports.LearnerStatusReport;
import com.lanvadex.breeze.reporting.dw.reports.Report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(ReportManager.class);
    /**
     * Null until a query selecting custom field names has run; each such query replaces the whole
     * map for every caller.
     */
    private static Map<String, String> customFieldNames;

    static {
        // Each handler is constructed once, when this class loads, and none is kept in a field.
        new ReportConnectDWQuery();
        new UpdateReportDescriptor();
        new ReportInfo();
        new ReportDelete();
        new ReportList();
    }

    private static class ReportConnectDWQuery extends ActionHandler {
        @Override
        public String getName() {
            return "report-dw-query";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORTMANAGER";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // if the report feature is disabled, throw exception
            if(ConfigProperty.reportingFeatureDisabled.equals("true"))
                throw new StatusException.NoAccess.Denied();
            if (!ctx.isLoggedIn())
                throw new StatusException.NoAccess.NoLogin();

            String xmlString = req.getString("xml-query");
            ReportQueryFactory factory = ReportQueryFactory.getInstance(ctx);

            ReportQuery reportQuery = null ;
            // Whichever way parsing fails, the caller gets the same invalid-format status naming
            // xml-query.
            try {
                reportQuery = factory.constructQueryFromXMLString(xmlString);
            }catch(QueryException qe){
                throw new StatusException.Invalid.Format("xml-query", 0);
            } catch (NullPointerException npe){
                throw new StatusException.Invalid.Format("xml-query", 0);
            }
            // The training status report is served as the learner status report when materialized
            // tables are off and the query's report manager is in that report's manager list. The
            // rename happens before the report object is looked up, so access checks and
            // post-processing use the learner report.
            if(reportQuery.getReportName().equals("training-status-report") &&
                    !ConfigProperty.useMaterializedReportingTables &&
                    LearnerStatusReport.REPORT_MANAGERS.contains(reportQuery.getReportManager())) {
                reportQuery.setReportName("learner-status-report");
                logger.info("report-dw-query, changed name to " + "report=" + reportQuery.getReportName());
            }
            else {
                logger.info("report-dw-query, "+ "report=" + reportQuery.getReportName());
            }

            Report report = factory.getReport(reportQuery.getReportName());
            report.checkReportAccess(ctx);

            // Check permission on each of the Sco ids in the query.
            List<ReportFilter> filters = reportQuery.getFilters();
            for (ReportFilter filter : filters){
                // A filter counts as an item-id filter when its field, with underscores turned
                // into hyphens, equals Sco.ID; each such value is permission-checked one at a time
                // before any SQL is built.
                if(filter.getFilterField().replace("_", "-").equals(Sco.ID)){
                    Sco sco = new Sco();
                    sco.set(Sco.ID, filter.getFilterValue());
                    ctx.checkPermissions(4L, sco.getId(Sco.ID));
                }
            }

            // Add account id filter to the query
            Id account = ctx.getAccount();
            // The account filter is added after the caller's filters and before the statement is
            // built, so the generated statement includes it.
            ReportFilter accountFilter = new ReportFilter();
            accountFilter.setFilterField("account_id");
            accountFilter.setFilterType("=");
            accountFilter.setFilterValue(Long.toString(account.getDatabaseId()));
            reportQuery.addFilter(accountFilter);

            // constructs the sql query based on reportQuery details
            try {
                factory.buildReportQueryStatement(reportQuery);
            }catch(QueryException qe){
                throw new StatusException.Invalid.Format("xml-query", 0);
            } catch (NullPointerException npe){
                throw new StatusException.Invalid.Format("xml-query", 0);
            }
            Statement ps;
            ps = ctx.prepareStatement(reportQuery.getCommandText());

            List<Object> parameters = reportQuery.getParameters();
            // Parameters are bound in list order, and the statement's first placeholder is index
            // 1.
            int parameterIndex = 1;
            for (Object parameter: parameters){
                ps.setObject(parameterIndex,parameter);
                parameterIndex++;
            }
            Rows rows = ps.getRows();
            // setting max rows to 50 times the configured db max rows
            rows.setMaxRows(ConfigProperty.dbMaxRows * 50);
            // postprocessing to merge table rows based on merge_elements (state changes and report headers)
            if (!reportQuery.getMergeElements().isEmpty())
            rows = doMergeHide(ctx, reportQuery, rows);

            // Post-processing sees the merged rows, and the custom field parse below sees the
            // post-processed ones.
            rows = report.postProcess(ctx, rows);
            // This is a plain substring match on the raw XML, so it depends on that exact spelling
            // and quoting.
            if (xmlString.contains("select name=\"custom-field-name\"")){
                setCustomFieldsToNames(rows.toList());
            }
            resp.add("report-dw-query", "row", rows);
        }
    }

    /**
     * Builds the map from each row's string form. Newlines become spaces. The key is the text
     * after the first '=' in the first whitespace-separated token, with underscores turned into
     * hyphens. The value is everything after the first '=' that follows the first space. For a row
     * text such as "id=f_1 label=Cost Center" the key is "f-1" and the value "Cost Center". A
     * repeated key keeps the value from the later row.
     */
    public static void setCustomFieldsToNames(List<Row> customFieldNamesForTheAccount) throws Exception{
        List<String> listOfCustomFieldNames=
                customFieldNamesForTheAccount.stream().map(n -> n.toString()).collect(Collectors.toList());
        Map<String, String> mapOfCustomFieldNames = new HashMap();
        for (String name:listOfCustomFieldNames){
            name=name.replace("\n", " ");
            String key = name.split("\\s+")[0].split("=")[1].replace("_", "-");
            String nameSecondPart = name.substring(name.indexOf(" "));
            String value = nameSecondPart.substring(nameSecondPart.indexOf("=")+1);
            mapOfCustomFieldNames.put(key,value);
        }
        customFieldNames = mapOfCustomFieldNames;
    }

    /**
     * Returns the shared map itself, so a caller holding it keeps the old map after a later query
     * replaces the field.
     */
    public static Map<String, String> getCustomFieldNames(){
        return customFieldNames;
    }

    /**
     * Needs rows that are DBRows, because hide values are localized through it. Each selected
     * merge element is merged in list order, every pass working on the previous pass's output.
     * Hide values for a merge column are stripped during its merge. The exception is group-name
     * values that match a group in a group_id "in" filter: these are recorded as processed and
     * stay visible. Finally, localized hide values not recorded as processed are removed from the
     * merged rows, column by column.
     */
    private static Rows doMergeHide(Context ctx, ReportQuery query, Rows rows) throws Exception {
        List<String> mElements = query.getMergeElements();
        Map<String, Set<String>> hElements = query.getHideElements();
        Map<String, Set<String>> hideProcessed = new HashMap<String, Set<String>>();
        
        //Localize the "hide" values so they can be matched against the localized row values
        Map<String, Set<String>> lHElements = new HashMap<String, Set<String>>();
        Set<String> hKeys = hElements.keySet();
        Iterator<String> hKItr = hKeys.iterator();
        while (hKItr.hasNext()) {
            String hCol = hKItr.next();
            Set<String> lHVals = new HashSet<String>();
            lHElements.put(hCol, lHVals);
            Set<String> hVals = hElements.get(hCol);
            Iterator<String> hVItr = hVals.iterator();
            while (hVItr.hasNext()) {
                String hVal = hVItr.next();
                lHVals.add(((DBRows)rows).localize(hVal));
            }
        }
        
        Rows mRows = rows;
        Iterator<String> mItr = mElements.iterator();
        while (mItr.hasNext()) {
            String mElmnt = mItr.next();
            //Merge element is not always a column that is selected. Verify it is before running merge/hide on it.
            List<String> sElements = query.getSelectElements();
            // Merge elements use hyphens and select elements use underscores, so "group-name" is
            // looked for as "group_name".
            if (sElements.contains(mElmnt.replaceAll("-", "_"))) {
                Set<String> hideValues = new HashSet<String>();

                //Build the list of hideValues 
                //Verify that element to merge has hide element(s) before doing remove algorithm on it
                if (lHElements.keySet().contains(mElmnt)) {
                    Set<String> hVals = lHElements.get(mElmnt);
                    Iterator<String> hValsItr = hVals.iterator();
                    while (hValsItr.hasNext()) {
                        String hStr = hValsItr.next();
                        // A group-name hide value naming a group the query explicitly filtered by
                        // is only recorded as processed. It stays out of hideValues, so the group
                        // name remains in merged cells and the final hide pass skips it too.
                        if (("group-name".equals(mElmnt))
                                && (isHideValueInGroupFilter(ctx, query, hStr))) {
                            if (!hideProcessed.containsKey(mElmnt)) {
                                hideProcessed.put(mElmnt, new HashSet<String>());
                            }
                            Set<String> hVls = hideProcessed.get(mElmnt);
                            hVls.add(hStr);
                        } else {
                            Set<String> hVls = hideProcessed.get(mElmnt);
                            if (hVls == null)
                                hVls = new HashSet<String>();
                            hVls.add(hStr);
                            hideValues.add(hStr);
                        }
                    }
                }
                // A column with no hide values is still merged; an empty set only skips the
                // stripping step.
                mRows = mergeHideRows(mRows, mElmnt, hideValues);
            }
        }

        // apply hide for the rest of Hide Elements later (these elements are not involved in Merge Elements)
        Map<String, Set<String>> hideElmntTBP = new HashMap<String, Set<String>>();
        Set<String> hKSet = lHElements.keySet();
        Iterator<String> hKSetItr = hKSet.iterator();
        while (hKSetItr.hasNext()) {
            String colToHide = hKSetItr.next();
            Set<String> hVals = lHElements.get(colToHide);
            //Remove hide values already processed (during Merge Elements process)
            //This is to avoid second time processing
            if (hideProcessed.get(colToHide) != null)
                hVals.removeAll(hideProcessed.get(colToHide));
            if (hVals.isEmpty()) continue;
            hideElmntTBP.put(colToHide, hVals);
        }

        // hide the remaining values in the returned rows
        if (hideElmntTBP.size()>0)
            hideValues(mRows, hideElmntTBP);

        return mRows;
    }

    /**
     * Walks every row and every listed column, editing the row objects themselves; nothing is
     * returned.
     */
    private static void hideValues(Rows iRows, Map<String, Set<String>> hideElements) throws Exception {

        //Iterate over rows
        Iterator<Row> rowItr = iRows.iterator();
        while (rowItr.hasNext()) {
            Row aRow = rowItr.next(); 
            
            //Get colNames set
            Set<String> cols = hideElements.keySet();
            Iterator<String> colItr = cols.iterator();
            while (colItr.hasNext()) {
                String colName = colItr.next();
                removeHideValuesFromRow(aRow, colName, hideElements);
            }
        }
    }
    
    /**
     * A cell equal to a hide value is blanked. Otherwise, one occurrence followed by ", " is
     * removed, and then the first remaining bare occurrence. For example, hiding "B" in "A, B, C"
     * leaves "A, C". Empty or whitespace-only hide values are ignored, and a null cell is left
     * as it is.
     */
    private static void removeHideValuesFromRow(Row aRow, String colName, Map<String, Set<String>> hideElements) throws Exception{
        // colVal carries over between hide values of the same column, so each later value works on
        // the text left by the earlier ones.
        String colVal = aRow.getString(colName);
        Set<String> hValues = hideElements.get(colName);
        Iterator<String> hVItr = hValues.iterator();
        while (hVItr.hasNext()) {
            String hideValue = hVItr.next();
            if (hideValue != null && !hideValue.trim().isEmpty() && colVal != null && colVal.contains(hideValue)) {
                if (hideValue.equals(colVal)) {
                    aRow.set(colName, "");
                } else {
                    int hStart;
                    //Remove the value together with its trailing comma
                    hStart = colVal.indexOf(hideValue + ", ");
                    // Example: hiding "A" in "A, B" finds "A, " at index 0, then joins the empty
                    // prefix with the text from index 3, leaving "B".
                    if (hStart != -1)
                        colVal = colVal.substring(0, hStart) + colVal.substring(hStart + hideValue.length() + 2);
                    //Remove a remaining occurrence without a trailing comma
                    hStart = colVal.indexOf(hideValue);
                    if (hStart != -1)
                        colVal = colVal.substring(0, hStart) + colVal.substring(hStart + hideValue.length());
                    aRow.set(colName, colVal.trim());
                }
            }
        }
    }

    /**
     * Returns true when the hide value exactly equals the name of a group listed in a group_id
     * filter of type "in". Group names are fetched from the data layer for each such filter on
     * every call, and other filters are ignored.
     */
    private static boolean isHideValueInGroupFilter (Context ctx, ReportQuery query, String hideValue) throws Exception {
        List<ReportFilter> fltrList = query.getFilters();
        Iterator<ReportFilter> fltrItr = fltrList.iterator();
        while (fltrItr.hasNext()) {
            ReportFilter rpFltr = fltrItr.next();
            if (("group_id".equals(rpFltr.getFilterField())) && ("in".equals(rpFltr.getFilterType()))) {
                Rows gNames = ReportingDAL.getGroupNamesByIds(ctx, rpFltr.getFilterValue());
                Iterator<Row> gNItr = gNames.iterator();
                while(gNItr.hasNext()) {
                    Row gRow = gNItr.next();
                    String gName = gRow.getString("group-name");
                    if (hideValue.equals(gName)) 
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Rows whose merge cell is null or empty skip both hiding and merging and are appended
     * unchanged. Other rows have hide values stripped first, then fold into an earlier matching
     * row or are appended. Output keeps the order of first appearance, and the new Rows gets the
     * same 50x row cap as the query result.
     */
    private static Rows mergeHideRows(Rows inputRows, String columnToMerge, Set<String> hideValues) throws Exception {
        List<Row> result = new ArrayList<>();

        Iterator<Row> iItr = inputRows.iterator();
        while (iItr.hasNext()) {
            Row aRow = iItr.next();
            String mergeElementValue = aRow.getString(columnToMerge);
            if ((mergeElementValue != null) && (!mergeElementValue.isEmpty())) {
                if ((hideValues!= null) && (!hideValues.isEmpty())) {
                    Map<String, Set<String>> hideElements = new HashMap<String, Set<String>>();
                    hideElements.put(columnToMerge, hideValues);
                    removeHideValuesFromRow(aRow, columnToMerge, hideElements);
                }
                // Hiding runs before merging, so a cell emptied by hiding can still be absorbed
                // into a matching row while adding nothing to it.
                result = mergeRow(result,aRow,columnToMerge);
            } else {
                result.add(aRow);
            }
        }
        Rows rRows = Rows.getRows(result);
        rRows.setMaxRows(ConfigProperty.dbMaxRows * 50);
        return rRows;
    }

    /**
     * Linear scan of the rows kept so far. The first row that matches mergeRow in every column
     * except columnToMerge absorbs it, and the list is returned without the new row; otherwise
     * mergeRow is appended. Example: with a kept row (user Ann, group Sales), an incoming row
     * (user Ann, group Ops) turns the kept cell into "Sales, Ops". The list passed in is modified
     * and returned.
     */
    private static List<Row> mergeRow(List<Row> inputRows, Row mergeRow, String columnToMerge) throws Exception {
        boolean differencesFound = false;

        Iterator<Row> iItr = inputRows.iterator();

        while (iItr.hasNext()) {
            differencesFound = false;
            Row iRow = iItr.next();

            // quick aggregation optimization on size and columns for exactly same type of data
            if ((iRow.columns().length == mergeRow.columns().length) && (iRow.values().length == mergeRow.values().length)) {
                // compare if the information other then 'columnToMerge' is same
                Map<String,String> iMap = iRow.getResultMap();
                Map<String,String> mMap = mergeRow.getResultMap();

                Set<String> iKeys = iMap.keySet();
                Set<String> mKeys = mMap.keySet();

                // optimization
                if ((iKeys.containsAll(mKeys)) && (mKeys.containsAll(iKeys))) {
                    // remove columnToMerge from both maps
                    iMap.remove(columnToMerge);
                    mMap.remove(columnToMerge);

                    if (!iMap.equals(mMap))
                        differencesFound = true;
                } else {
                    // no need to compare maps
                    differencesFound = true;
                }

                if (!differencesFound) {
                    //The rows match apart from the merge column; append a distinct, non-empty value
                    if (!mergeRow.getString(columnToMerge).equals(iRow.getString(columnToMerge))) {
                        if (!mergeRow.getString(columnToMerge).trim().equals("")) {
                            // A null kept cell counts as empty, so the first value is written
                            // without a leading separator.
                            String combinedValue = iRow.getString(columnToMerge) == null ? "" : iRow.getString(columnToMerge).trim();
                            //If the field to merge was not empty we need a comma separator
                            if (!combinedValue.equals(""))
                                combinedValue += ", ";
                            combinedValue += mergeRow.getString(columnToMerge);
                            iRow.set(columnToMerge, combinedValue);
                        }
                    }
                    // Return without adding the mergeRow
                    return inputRows;
                }
            }
        }
        // differencesFound, let us add the mergeRow to the returning rows
        inputRows.add(mergeRow);
        return inputRows;
    }

    /**
     * Saves a descriptor built from the request after setting its owner to the logged-in user,
     * which overwrites any owner the client sent.
     */
    private static class UpdateReportDescriptor extends ActionHandler {
        @Override
        public String getName() {
            return "report-dw-update";
        }

        @Override
        public int getUpdate() {
            return 0;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORTMANAGER";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            req.set(ReportDescriptor.OWNER_ID, user);
            ReportDescriptor report = new ReportDescriptor(req);
            ctx.update(report);
        }
    }

    /**
     * Fetches a descriptor from the request fields, with the owner set to the calling user, and
     * returns it under "report".
     */
    private static class ReportInfo extends ActionHandler {
        @Override
        public String getName() {
            return "report-dw-info";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORTMANAGER";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            req.set(ReportDescriptor.OWNER_ID, user);
            ReportDescriptor report = new ReportDescriptor(req);
            Row reportInfo = ctx.fetch(report);
            resp.add("report", reportInfo);
        }
    }

    /**
     * Deletes by name: the report id is looked up from the caller's own id and the requested name
     * and put on the request, and the descriptor built from that request is deleted.
     */
    private static class ReportDelete extends ActionHandler {
        @Override
        public String getName() {
            return "report-dw-delete";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORTMANAGER";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            req.set(ReportDescriptor.OWNER_ID, user);
            // find the id of the report using report name and
            // owner id, which is set to the logged in user id.
            Id reportId = ReportingDAL.getReportId(ctx, req.getId(ReportDescriptor.OWNER_ID), req.getString(ReportDescriptor.NAME));
            req.set(ReportDescriptor.ID, reportId);
            ReportDescriptor report = new ReportDescriptor(req);
            ctx.delete(report);
        }
    }

    /**
     * Returns the data layer's report list for the calling user's id under "report-dw-list".
     */
    private static class ReportList extends ActionHandler {
        @Override
        public String getName() {
            return "report-dw-list";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "PRINCIPAL";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            req.set(ReportDescriptor.OWNER_ID, user);
            resp.add("report-dw-list", "report", ReportingDAL.getReportList(ctx, user));
        }
    }
}
