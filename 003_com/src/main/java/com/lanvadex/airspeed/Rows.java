/*
 * Abstract sequence of Row objects that subclasses supply through iterator() and rowCount(), with
 * helpers that read one row, print, copy, sort, merge and filter the rows, and a parse method that
 * replays them as SAX DocumentHandler events. Every helper but next() asks iterator() for a fresh
 * iterator, while next() keeps its own cursor in m_rwItr. Results of sort, merge, filterRows and
 * getRows are new anonymous Rows backed by an in-memory list. toList raises m_MaxRows to
 * Integer.MAX_VALUE while it copies and restores it afterwards.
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
	private static final Logger logger = LogManager.getLogger( Rows.class );

	/**
	 * Element name used for each row in parse; when still null, parse sets it to the container
	 * name on first use and it stays set for later calls.
	 */
	protected String rowName;
	/**
	 * Row limit kept for subclasses; starts at 0 and is only read or written here through the
	 * accessors and toList.
	 */
	protected int m_MaxRows = 0;
	/**
	 * Cursor owned by next(); created on the first call and never reset, so next() walks the rows
	 * only once per Rows object.
	 */
	private Iterator<Row> m_rwItr;
	
	public abstract Iterator<Row> iterator() throws Exception;
	public abstract int rowCount() throws Exception;
	
	public String getRowName() { return this.rowName; }
	
	/**
	 * Requires exactly one row: throws NoData when the iterator is empty and TooMuchData when a
	 * second row follows the first.
	 */
	public Row getRow() throws Exception
	{
		Iterator<Row> i = iterator();
		if ( !i.hasNext() )
			throw new StatusException.NoData();
		Row row = i.next();
		if ( i.hasNext() )
			throw new StatusException.TooMuchData();
		return row;
	}
	
	/**
	 * Emits <name>, then one <rowName> element per row, then </name>; an empty iterator yields
	 * just the empty container element.
	 */
	public void parse( DocumentHandler dh, String name ) throws Exception
	{
		dh.startElement( name, ActionResponse.Atts.NONE );
		// With rowName null, rows are emitted under the same name as the container, e.g. parse(dh,
		// "list") gives <list><list .../></list>.
		if( null == rowName ) rowName = name;
		
      Iterator<Row> r = iterator();
      Row row = r.hasNext() ? r.next() : null;
      if ( null != row )
      {
			try
			{
            String[] cols = row.columns();
            int types[] = row.types();

            //
            // compute attributes
            //
            int attCount = 0;
            // Column layout is taken from the first row only and applied to every later row, so
            // all rows must share the same columns and types.
            for( int i=0; i<cols.length; i++ )
               if ( Row.isRenderAsAttribute( types[i] ) )
                  attCount++;

            String[] attNames = new String[attCount];
            String[] attVals  = new String[attCount];
            
            // atts wraps the two arrays themselves, so overwriting attVals for each row below
            // updates what the next startElement sees without building a new list.
            AttributeList atts = new ActionResponse.Atts( attNames, attVals );
            
            int j=0;
            for( int i=0; i<cols.length; i++ )
               if ( Row.isRenderAsAttribute( types[i] ) )
                  attNames[j++] = cols[i];
            
            while( null != row )
            {
               String[] vals = row.values();

               j=0;
               for( int i=0; i<cols.length; i++ )
                  if ( Row.isRenderAsAttribute( types[i] ) )
                     attVals[j++] = (vals[i] == null) ? "" : vals[i];

               dh.startElement( rowName, atts );

               for( int i=0; i<cols.length; i++ )
               {
                  if ( !Row.isRenderAsAttribute( types[i] ) )
                  {
                     // Non-attribute columns with a null value produce no child element at all,
                     // unlike attribute columns.
                     if ( null != vals[i] )
                     {
                        dh.startElement( cols[i], ActionResponse.Atts.NONE );

                        // Invalid XML characters are stripped before the text is passed as
                        // character data.
                        char[] chars = TextUtil.removeInvalidXMLCharacters(vals[i]).toCharArray();
                        dh.characters( chars, 0, chars.length );

                        dh.endElement( cols[i] );
                     }
                  }
               }
               
               // Info rows also carry pivot entries in m_pivotMap; each entry with a non-null key
               // and value becomes an extra child element after the regular columns.
               if ( row instanceof Info )
               {
                  Info info = (Info)row;
                  if ( info.m_pivotMap != null )
                  {
                     Set keys = info.m_pivotMap.keySet();
                     for (Iterator iter = keys.iterator(); iter.hasNext();) 
                     {
                        String aclField = (String)iter.next();
                        String aclFieldValue = info.m_pivotMap.get( aclField );
                        if ( null != aclField && null != aclFieldValue )
                        {                                    
                           dh.startElement( aclField, ActionResponse.Atts.NONE );
                           char[] chars = TextUtil.removeInvalidXMLCharacters(aclFieldValue).toCharArray();
                           dh.characters( chars, 0, chars.length );
                           dh.endElement( aclField );
                        }
                     }
                  }
               }
               
               dh.endElement( rowName );
               
               // Advances here at the end of the loop because the first row was already consumed
               // above to read the column layout.
               row = r.hasNext() ? r.next() : null;
            }
			}
         catch ( Exception e )
         {
            // Logs and rethrows, so the caller still sees the failure; the container end tag is
            // then never emitted.
            logger.info( "Exception caught in Rows.parse(), e= " + e );
            throw e;
         }
      }

		dh.endElement( name );
	}
	
	/**
	 * Wraps the given list without copying it, so later changes to the list show up in iterator()
	 * and rowCount().
	 */
	public static Rows getRows( final List<Row> list )
	{
		return new Rows()
      {
         @Override
         public Iterator<Row> iterator() throws Exception
         {
            return list.iterator();
         }
         @Override
         public int rowCount() throws Exception
         {
            return list.size();
         }
      };
	}

   /**
    * Returns rows one at a time on each call and null once they are exhausted; further calls keep
    * returning null.
    */
   public Row next() throws Exception
   {
      if( m_rwItr == null )
         m_rwItr = iterator();
      if ( m_rwItr.hasNext() )
         return m_rwItr.next();
      return null;
   }
   
   /**
    * Empty hook that subclasses may override to release resources.
    */
   public void cleanup() {}

   @Override
	public String toString()
	{
		try
		{
			StringBuilder result = new StringBuilder();
			Iterator<Row> i = iterator();
			while( i.hasNext() )
			{
				Object o = i.next();
            // Newlines inside a row's text are replaced by spaces so that each row takes exactly
            // one output line.
            result.append( o.toString().replace( '\n', ' ' ) ).append( '\n' );
			}
			return result.toString();
		}
		catch (Exception e)
		{
			// Any failure, even after some rows were appended, yields the literal text "invalid".
			return "invalid";
		}
	}
	
	/**
	 * Prints count rows starting after skipping from rows; e.g. from=1, count=2 over A,B,C,D gives
	 * B and C.
	 */
	public String toString( int from, int count )
	{
		try
		{
			StringBuilder result = new StringBuilder();
			Iterator<Row> i = iterator();
			while( i.hasNext() && count > 0 )
			{
				Object o = i.next();
				// Short-circuit matters: while from is still positive, count-- is not evaluated,
				// so skipped rows do not use up count; trace A: 1<=0 false, from becomes 0; B:
				// 0<=0, count 2 to 1, appended.
				if ( from-- <= 0 && count-- > 0 )
					result.append( o.toString().replace( '\n', ' ' ) ).append( '\n' );
			}
			return result.toString();
		}
		catch (Exception e)
		{
			return "invalid";
		}
	}

	public int getMaxRows()
	{
		return m_MaxRows;
	}
	
	public void setMaxRows(int maxRows)
	{
		m_MaxRows = maxRows;
	}
   
   /**
    * Copies every row into a list and sorts it with Collections.sort, which is stable, so rows
    * that compare equal keep their order.
    */
   public Rows sort( Comparator<Row> comparator )
   {
      ArrayList<Row> rowList = new ArrayList<Row>();
      try
      {
         Iterator<Row> i = iterator();
         while( i.hasNext() )
         {
            rowList.add( i.next() );
         }
         
         Collections.sort( rowList, comparator );
         return Rows.getRows( rowList );
      }
      catch( Exception ex )
      {
         logger.warn( "Failed to sort rows!!", ex );
         // On any failure the unsorted original is returned and the error only logged.
         return this;
      }
   }
   
   /**
    * Returns a list of the in-memory rows, may be used to reduce the rows 
    * closing db object and make it available for other threads.
    * @throws Exception
    */
   public List<Row> toList() throws Exception
   {
      // Saved so the finally block can restore it even when iteration throws.
      int currentMaxRows = m_MaxRows;
      
      // Set current rows to max to prevent Too Much Data exception from thrown
      m_MaxRows = Integer.MAX_VALUE;
      List<Row> result = new ArrayList<Row>();
      
      try
      {
         Iterator<Row> rowsIterator = iterator();
     
         while( rowsIterator.hasNext() )
         {
            result.add( rowsIterator.next() );
         }
      }
      finally
      {
         // Reset max rows to last retrieved value
         m_MaxRows = currentMaxRows;
      }
      
      return result;
   }
   
   // Returns the "value" of the first row whose "name" equals fieldName
   public String getValueByName(String fieldName) throws Exception
   {
      // Scans rows as name/value pairs and returns the value column of the first matching row, or
      // null when none matches or the value is null.
      Iterator<Row> iter = iterator();
      String fieldValue = null;
      
      while (iter.hasNext())
      {
         Row row = iter.next();
         // The null check guards equals, so a row whose name is null is skipped rather than
         // failing.
         if (row.contains("name") && ((row.getString("name")) != null) && row.getString("name").equals(fieldName))
         {            
            fieldValue = row.getString("value");
            break;
         }
         
      }
      return fieldValue;
   }
   
   /**
    * Combines these rows with the merging rows, keeping only the first row 
    * for each value of the filterBy field.
    */  
   public Rows merge( Rows mergingRows, String filterBy ) throws Exception
   {
      List<Row> mergingList = mergingRows.toList();
      List<Row> thisList = this.toList();
      
      // Concatenating ordered streams and collecting keeps encounter order, so this object's rows
      // come before the merging rows; on equal keys this object's row wins.
      List<Row> combinedRowList = Stream.concat(thisList.parallelStream(), mergingList.parallelStream()).collect(Collectors.toList());
      
      // HashSet accepts null, so if getString returns null for two rows, the second is dropped as
      // a duplicate too.
      HashSet<Object> withoutDuplicates = new HashSet<>();
      combinedRowList.removeIf(e -> {
         try
         {
            return !withoutDuplicates.add(e.getString(filterBy));
         }
         catch( StatusException.Invalid err )
         {
            logger.debug("Could not remove duplicates.");
         };
         // Rows whose key cannot be read are always kept, since the predicate then returns false.
         return false;
      });
      
      final Rows combinedRows = new Rows()
      {
         private final List<Row> m_list = combinedRowList;

         @Override
         public int rowCount() throws Exception
         {
            return m_list.size();
         }

         @Override
         public Iterator<Row> iterator() throws Exception
         {
            return m_list.iterator();
         }
      };
      
      return combinedRows;
   }
   
   // filter rows based on filter fields mentioned in Fields
   public Rows filterRows( Row info, com.lanvadex.airspeed.Info.Fields fields ) throws Exception
   {
      // Copied outside the try, so a failure in toList propagates instead of falling back to this.
      List<Row> enumTableRowList = this.toList();
      List<Row> filteredRowList = new ArrayList<>();
      boolean add;
      
      try
      {
         Iterator<Row> i = enumTableRowList.iterator();
         while(i.hasNext())
         {
            Row tableRow = i.next();
            // A row is kept only if at least one field present in info matched and no such field
            // failed; e.g. with fields a,b and info holding only a, a row with a equal to info's a
            // ignoring case is kept, one lacking a is dropped.
            add = false;
            
            for( Iterator j = fields.fields.values().iterator(); j.hasNext();)
            {
               com.lanvadex.airspeed.Info.Field field = (com.lanvadex.airspeed.Info.Field)j.next();
               
               // skip fields the request row doesn't have
               if( !info.contains( field.name ) )
                  continue;
 
               // table row lacks the field, row not to be added
               if( !tableRow.contains( field.name ) )
               {
                  add = false;
                  break;
               }
               
               // if request param field value is not equal to row field value, row not to be added
               if( !info.getString( field.name ).equalsIgnoreCase( tableRow.getString( field.name ) ) )
               {
                  add = false;
                  break;
               }
               
               // Set only after a field passed both checks, so a row matched by no field of info
               // stays excluded, and a later skipped field leaves an earlier true in place.
               add = true;
            }
            
            // if add is true, row is added
            if (add)
               filteredRowList.add( tableRow );
         }
         
         return Rows.getRows( filteredRowList );
      }
      catch( Exception ex )
      {
         logger.warn( "Failed to filter rows!!", ex );
         // On failure the unfiltered original is returned.
         return this;
      }
   }
}
