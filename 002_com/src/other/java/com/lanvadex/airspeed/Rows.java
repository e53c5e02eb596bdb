/*
 * Holds an ordered set of Row objects that a subclass supplies through iterator() and rowCount(),
 * and streams them to a SAX DocumentHandler as XML. parse() wraps every row in an element named by
 * rowName. Columns whose type Row.isRenderAsAttribute accepts become attributes of that element,
 * and the other columns become child elements. Helpers read exactly one row, walk rows with a
 * stored cursor, sort, copy to a List, look up a name/value pair, or merge two containers.
 * toList() briefly changes the shared m_MaxRows field and then restores it.
 */
package com.lanvadex.airspeed;

import com.lanvadex.airspeed.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

public abstract class Rows extends ActionResponse.Response
{
    private static final Logger logger = LogManager.getLogger(Rows.class);
	protected String rowName;
	/**
	 * Row limit, 0 unless setMaxRows is called; toList() raises it to Integer.MAX_VALUE while
	 * iterating, so any iterator() that reads it sees no cap.
	 */
	protected int m_MaxRows=0;	
	public abstract Iterator<Row> iterator() throws Exception;
	public abstract int rowCount() throws Exception;
	public String getRowName() { return(rowName); }

        /**
         * Demands exactly one row: an empty iterator throws StatusException.NoData, and a second
         * row throws StatusException.TooMuchData.
         */
        public Row getRow() throws Exception
        {
            Iterator<Row> i = iterator();
            if (!i.hasNext()) throw new StatusException.NoData();
            Row row = i.next();
            if (i.hasNext()) throw new StatusException.TooMuchData();
            return (row);
        }

	/**
	 * Emits a start and end element called name around one nested element per row; with no rows,
	 * only that outer pair is produced.
	 */
	@Override
	public void parse(DocumentHandler dh, String name) throws Exception {
		dh.startElement(name, ActionResponse.Atts.NONE);
		// rowName is set only once, so a later call with a different name still reuses the first
		// name for row elements; by default rows nest under an element of the same name.
		if(null == rowName) {
            rowName = name;
		}
		Iterator<Row> r = iterator();
		// Column names and types come from the first row only, so every row must share that layout
		// and ordering.
		Row row = (r.hasNext()) ? r.next() : null;
		if(null!=row) {
		    try {
		        String[] cols = row.columns();
		        int[] types = row.types();

		        // The first pass counts attribute-typed columns so the name and value arrays can
		        // be sized exactly.
		        int attCount = 0;
		        for(int i = 0; i < cols.length; i++) {
		            if (Row.isRenderAsAttribute(types[i])) {
		                attCount++;
		            }
		        }

		        // create the attribute list used for start element calls
		        String[] attNames = new String[attCount];
		        String[] attVals = new String[attCount];
		        // This one attribute list is reused for every row: its names are fixed here and
		        // its values are overwritten on each pass.
		        AttributeList atts = new ActionResponse.Atts(attNames, attVals);

		        // initialize the attribute names
		        for(int i = 0, j = 0; i < cols.length; i++) {
		            if (Row.isRenderAsAttribute(types[i])) {
		                attNames[j++] = cols[i];
		            }
		        }

		        // Advances with hasNext()/next() and stops when the next value is null, which also
		        // ends the loop once the iterator is exhausted.
		        for(; null != row; row = (r.hasNext()) ? r.next() : null) {

		            // just get the values and add them to the attribute list
		            String[] vals = row.values();
		            for(int i = 0, j = 0; i < cols.length; i++) {
		                if (Row.isRenderAsAttribute(types[i])) {
		                    // A null attribute value is written as an empty string, so every
		                    // attribute named in attNames is always present.
		                    attVals[j++] = vals[i] == null? "":vals[i];
		                }
		            }


		            dh.startElement(rowName, atts);
		            for(int i = 0; i < cols.length; i++) {
		                // A null non-attribute value produces no child element at all, unlike
		                // attributes, which fall back to "".
		                if (!Row.isRenderAsAttribute(types[i]) && null != vals[i]) {
		                    dh.startElement(cols[i], ActionResponse.Atts.NONE);
		                    // protect against invalid XML characters in data
		                    char[] chars = TextUtil.removeInvalidXMLCharacters(vals[i]).toCharArray();
		                    dh.characters(chars, 0, chars.length);
		                    dh.endElement(cols[i]);
		                }
		            }
		            // For Info rows, each entry in m_pivotMap becomes an extra child element named
		            // by its key; entries with a null key or null value are skipped.
		            if(row instanceof Info) {
			            Info info = (Info)row;
			            if ( info.m_pivotMap != null ){
			            Set keys = info.m_pivotMap.keySet();
			            Iterator iter = keys.iterator();
			            while(iter.hasNext()){
			                String aclField= (String)iter.next();
	                            String aclFieldValue = info.m_pivotMap.get(aclField);
	                            if (null != aclField && null != aclFieldValue) {
	                            dh.startElement(aclField, ActionResponse.Atts.NONE);
	                            // protect against invalid XML characters in data
	                            char[] chars = TextUtil.removeInvalidXMLCharacters(aclFieldValue).toCharArray();
	                            dh.characters(chars, 0, chars.length);
	                            dh.endElement(aclField);
			                }
			            }
			          }
		            }
		            dh.endElement(rowName);
		        }
		    } catch( Exception e) {
                // The exception is logged and rethrown, so the outer end element is never emitted
                // after a failure.
                logger.info("Exception caught in Rows.parse(), e= " +  e );
		        throw e;
		    }
		}
		dh.endElement(name);
	}
	/**
	 * Rows.getRows()
	 * get a Rows container containing data from a list
	 * @param list
	 * @return
	 */
	public static Rows getRows(final List<Row> list) {
		// The anonymous container iterates the caller's list directly, so later changes to that
		// list show through it.
		return (new Rows() {

			@Override
			public Iterator<Row> iterator() throws Exception {
				return (list.iterator());
			}
			public int rowCount() throws Exception {
				return (list.size());
			}
		});
	}
	/**
	 * Cursor used by next(): it is created on the first call and never reset, and next() returns
	 * null once it is exhausted.
	 */
	private Iterator<Row> m_rwItr;
	public Row next() throws Exception {
		if(m_rwItr==null) m_rwItr = iterator();
		if(m_rwItr.hasNext()) return(m_rwItr.next());
		return(null);
	}
	/**
	 * Default no-op for subclasses that hold resources.
	 */
	public void cleanup() {}
	
	/**
	 * Prints one row per line, replacing newlines inside a row with spaces; any exception yields
	 * "invalid".
	 */
	public String toString() {
        try {
            StringBuilder result = new StringBuilder();
            for (Iterator<Row> i = iterator(); i.hasNext();) {
                result.append(i.next().toString().replace('\n', ' ')).append('\n');
            }
            return result.toString();
        } catch (Exception e) {
            return "invalid";
        }
	}
    /**
     * Skips from rows and then appends up to count rows; for example, from=2 and count=1 returns
     * only the third row, because from drops 2, 1, 0 and the loop stops once count reaches 0.
     */
    public String toString(int from, int count) {
        try {
            StringBuilder result = new StringBuilder();
            for (Iterator<Row> i = iterator(); i.hasNext() && count > 0;) {
                Object o = i.next();
                if ((from--) <= 0 && count-- > 0) {
                    result.append(o.toString().replace('\n', ' ')).append('\n');
                }
            }
            return result.toString();
        } catch (Exception e) {
            return "invalid";
        }
    }	
    
    public int getMaxRows() {
    	return(m_MaxRows);
    }
    public void setMaxRows(int maxRows) {
    	m_MaxRows = maxRows;
    }
    /**
     * Sorts the rows in the rows container using the specified comparator
     * @param comparator
     * @return sorted row container
     */
    public Rows sort( Comparator<Row> comparator){
        // Copies every row into a new list, sorts it, and wraps it with getRows; if iteration or
        // the comparator throws, the unsorted container itself is returned.
        ArrayList<Row> rowList = new ArrayList<Row>();
        try {
            for (Iterator<Row> i = iterator(); i.hasNext();) {
                rowList.add(i.next());
            }
            Collections.sort(rowList,comparator);
            return getRows(rowList);
        } catch(Exception ex){
            logger.warn("Failed to sort rows!!",ex);
            return this;
        }        
    }

    /**
     * this is used to convert from the Rows container to a List
     * @return output list
     */
    public List<Row> toList() throws Exception{
    	// The previous limit is restored in the finally block, so it comes back even if iteration
    	// throws.
    	int currentMaxRows=this.m_MaxRows;
        m_MaxRows=Integer.MAX_VALUE ;
        List<Row> result = new ArrayList();
        try {
	        Iterator<Row> rowsIterator = iterator();
	        while (rowsIterator.hasNext()) {
	            result.add(rowsIterator.next());
	        }
        } finally {
        	m_MaxRows=currentMaxRows;         
        }        
        return result;    	
    }        
    /**
     * This is to get the value of a parameter given a name
     * @param fieldName
     * @return
     * @throws Exception
     */
    public String getValueByName(String fieldName) throws Exception {
        // Treats rows as name/value pairs: it returns the "value" of the first row whose "name"
        // equals fieldName, or null when no row matches.
        Iterator<Row> iter = (Iterator<Row>) iterator();
        String fieldValue = null;
        while(iter.hasNext()){
            Row row = iter.next();
            if (row.contains("name") && (row.getString("name") != null)) {
                if (row.getString("name").equals(fieldName)) {
                    fieldValue = row.getString("value");
                    break;
                }
            }
        }
        return fieldValue;
    }
    
    /**
     * Combines two rows' containers and removes duplicates by the value of the `filterBy` column.
     *
     * @param mergingRows
     * @param filterBy the column by which to filter duplicates.
     * @return a merged rows container.
     */
    public Rows merge(Rows mergingRows, String filterBy) throws Exception {
        // Both inputs are fully copied through toList(), and this container's rows come before
        // mergingRows' rows.
        List<Row> mergingList = mergingRows.toList();
        List<Row> thisList = this.toList();
        List<Row> combinedRowList = Stream.concat(thisList.parallelStream(), mergingList.parallelStream()).collect(Collectors.toList());

        // Remove duplicates based on a criteria
        HashSet<Object> withoutDuplicates = new HashSet<>();
        // HashSet.add returns false for a value already seen, so the first occurrence is kept; for
        // example, keys A,B here and B,C in mergingRows give A,B,C with this container's B. Rows
        // whose getString throws StatusException.Invalid are always kept.
        combinedRowList.removeIf(e-> {
            try {
                return withoutDuplicates.add(e.getString(filterBy)) == false;
            } catch (StatusException.Invalid err) {
                logger.debug("Could not remove duplicates.");
                return false;
            }
        });

        Rows combinedRows = new Rows() {
            private final List<Row> m_list = combinedRowList;

            @Override
            public int rowCount() throws Exception {
                return m_list.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return m_list.iterator();
            }
        };
        return combinedRows;
    }
}
