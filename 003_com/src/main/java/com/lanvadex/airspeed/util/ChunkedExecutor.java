package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.db.DBRows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * You can use this class to iterate over a collection either in a list of chunks or in a chunk by chunk execution of a function
 */
public abstract class ChunkedExecutor<T>
{
    /**
     * Given an iterator and a chunk size the method will return a list. Each item in the list will be an ArrayList of items of chunkSize until
     * there are not enough objects left and the remainder of the objects will be in the last item of the list.
     * 
     * @param iterator The iterator going over all the items.
     * @param chunkSize Maximum number of elements in the sub lists of the returned list
     * @return a list of list. If the collection iterator did not have any more items the method returns null
     */
    public static <T> List<ArrayList<T>> chunks(Iterator<T> iterator, int chunkSize) throws Exception
    {
        // Zero or negative sizes are rejected up front; otherwise i would never equal chunkSize
        // and all items would land in one chunk.
        if (chunkSize <= 0)
        {
            throw new IllegalArgumentException("Chunk size must be greater then zero");
        }

        // An exhausted iterator yields null rather than an empty list, so callers must check for
        // null before using the result.
        if (!iterator.hasNext())
        {
            return null;
        }

        List<ArrayList<T>> result = new ArrayList<ArrayList<T>>();
        int i = 0;
        ArrayList<T> chunk = new ArrayList<T>();
        while (iterator.hasNext())
        {
            T item = iterator.next();
            chunk.add(item);
            i++;

            //close the current list of we have enough items or we don't have any more items to be in the current list.
            if (i == chunkSize || !iterator.hasNext())
            {
                result.add(chunk);
                // A fresh list is started after each close so chunks already added to the result
                // are never modified.
                chunk = new ArrayList<T>();
                i = 0;
            }
        }

        return result;
    }

    /**
     * Use this constructor when you want to execute a function over collections of chunks.
     * 
     * @param iterator The iterator going over all the elements in the collection.
     * @param chunkSize Maximum number of elements the execution method will get each time.
     */
    public ChunkedExecutor(Iterator<T> iterator, int chunkSize) throws Exception
    {
        //basic check that we have at lest a single element
        if (!iterator.hasNext())
        {
            return;
        }
        // All chunks are built before the first execute call, so the whole iterator is drained
        // even when execution stops early.
        List<ArrayList<T>> chunks = chunks(iterator, chunkSize);
        for (int i = 0 ; i < chunks.size(); i++)
        {
            // A false return stops all remaining chunks; the chunks after it are never passed to
            // execute.
            boolean continueExecute = execute(chunks.get(i));
            if (!continueExecute)
            {
                break;
            }
        }
    }

    /**
     * Implement the method to execute the function in a chunk by chunk flow.
     * 
     * @param items The chunk itself.
     * @return if false to break execution in the middle and return
     */
    protected abstract boolean execute(List<T> items) throws Exception;

    /**
     * Runs both demos in order, writing each chunk and the chunk sizes to standard error.
     */
    public static void main(String args[]) throws Exception
    {
        System.err.println("begin: list test");
        listTest1();
        System.err.println("end: list test");

        System.err.println("----------------");

        System.err.println("begin: rows test");
        rowsTest1();
        System.err.println("end: rows test");
    }

    private static void listTest1() throws Exception
    {
        List<String> items = new ArrayList<String>();
        items.add("1");
        items.add("2");
        items.add("3");

        new ChunkedExecutor<String>(items.iterator(), 2)
        {
            @Override
            public boolean execute(List<String> chunk) throws Exception
            {
                System.err.println("chunk start");
                for (int i = 0; i < chunk.size(); i++)
                {
                    System.err.println(chunk.get(i));
                }
                System.err.println("chunk end");

                return true;
            }
        };
        
        // A second, fresh iterator is needed because the constructor above has already used up the
        // first one.
        List<ArrayList<String>> chunks = chunks(items.iterator(), 2);
        for (int i = 0; i < chunks.size(); i++)
        {
            System.err.println(String.format("Chunk %d size = %d" , i , chunks.get(i).size()));
        }
    }

    private static void rowsTest1() throws Exception
    {
        List<Row> listItems = new ArrayList<Row>();

        Row row = Row.emptyRow();
        row.set("id" , "1");
        listItems.add(row);

        row = Row.emptyRow();
        row.set("id" , "2");
        listItems.add(row);

        row = Row.emptyRow();
        row.set("id" , "3");
        listItems.add(row);

        Rows rows = DBRows.getRows(listItems);
        new ChunkedExecutor<Row>(rows.iterator(), 2)
        {
            @Override
            public boolean execute(List<Row> chunk) throws Exception
            {
                System.err.println("chunk start");
                System.err.println(chunk);
                System.err.println("chunk end");

                return true;
            }
        };
        
        // Asks rows for a new iterator, since the executor above drained the earlier one.
        List<ArrayList<Row>> chunks = chunks(rows.iterator(), 2);
        for (int i = 0; i < chunks.size(); i++)
        {
            System.err.println(String.format("Chunk %d size = %d" , i , chunks.get(i).size()));
        }
    }
}
