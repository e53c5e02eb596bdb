/*
 * Keeps one object per account name that serializes Lucene index writes to that account's index
 * directory. getInstance caches instances in a static map and, on first creation, runs
 * removeLocks, which probes the directory by opening a writer once. A lock failure there leads to
 * obtaining and closing the write lock, and a too-old index format hands off to
 * handleOldLuceneIndexes. indexAsset and deindexAsset each open a fresh IndexWriter under the
 * instance monitor, pass it to DocumentIndexer and close it in a finally block, so m_writer and
 * m_haveWriter hold a writer only for the span of one such call.
 */
package com.lanvadex.airspeed.search;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.IndexFormatTooOldException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.IOUtils;

public class AccountIndex
{
    private static final Logger logger = LogManager.getLogger(AccountIndex.class);
    /**
     * Keyed by account name, not by root path: a later call with the same account but a different
     * root gets the cached instance with its first root.
     */
    private static Map<String, AccountIndex> instances = new HashMap<String, AccountIndex>();

    private File m_accountRoot;
    private IndexWriter m_writer;
    /**
     * Set true only after the IndexWriter constructor succeeds and cleared in closeWriter's
     * finally; openWriter refuses to run while it is true.
     */
    private volatile boolean m_haveWriter;

    private AccountIndex(File accountRoot)
    {
        m_accountRoot = accountRoot;
    }

    /**
     * removeLocks runs only when an account is first seen, before the instance is stored; if it
     * throws, nothing is cached and the next call for that account tries again.
     */
    static synchronized AccountIndex getInstance(File accountRoot, String account) throws Exception
    {
        AccountIndex ai;
        synchronized (instances)
        {
            if(instances.containsKey(account))
            {
                ai = instances.get(account);
            }
            else
            {
                ai = new AccountIndex(accountRoot);
                ai.removeLocks(account);
                instances.put(account, ai);
            }
        }
        return ai;
    }

    /**
     * CREATE_OR_APPEND builds a new index when the directory has none and otherwise adds to the
     * existing one. If the IndexWriter constructor throws, the flag stays false.
     */
    private IndexWriter openWriter() throws Exception
    {
        if(m_haveWriter)
            throw new Exception("Can't have two writers at once!");

        Directory indexDirectory = FSDirectory.open(Paths.get(m_accountRoot.getPath()));
        IndexWriterConfig iwc = new IndexWriterConfig(new DocumentAnalyzer());
        iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        
        m_writer = new IndexWriter(indexDirectory, iwc);
        m_haveWriter = true;
        return m_writer;
    }
    /**
     * The finally clears both fields even when close throws, so a failed close does not block the
     * next openWriter.
     */
    private void closeWriter() throws Exception
    {
        if (!m_haveWriter)
        {
            logger.info("Tried to close an unopened IndexWriter");
            return;
        }

        try
        {
            m_writer.close();
        }
        finally
        {
            m_writer = null;
            m_haveWriter = false;
        }
    }

    /**
     * The monitor keeps one writer per account at a time; closeWriter runs even if openWriter
     * failed, and then it only logs.
     */
    protected void deindexAsset(String assetId) throws Exception
    {
        synchronized(this)
        {
            try
            {
                openWriter();

                long docs = DocumentIndexer.deIndex(m_writer, assetId);
                logger.info("deleteDocument deleted " + docs + " indexes");
            }
            finally
            {
                closeWriter();
            }
        }
    }

    /**
     * Same open, use and close sequence as deindexAsset, so index and deindex calls on one account
     * never overlap.
     */
    protected void indexAsset(String dataFile, String assetId) throws Exception
    {
        synchronized(this)
        {
            try
            {
                openWriter();
                DocumentIndexer.index(m_writer, dataFile, assetId);
            }
            finally
            {
                closeWriter();
            }
        }
    }

    /**
     * Returns early when the directory is missing, so a first-time account does no probing here.
     * Exceptions other than the two caught ones reach getInstance, and a writer that did open is
     * closed in finally.
     */
    private void removeLocks(String account) throws Exception
    {
        // try to ascertain that the account index directory exists
        if ( ! m_accountRoot.exists())
            return;

        // configure the index writer
        Directory indexDirectory = FSDirectory.open(Paths.get(m_accountRoot.getPath()));
        IndexWriterConfig iwc = new IndexWriterConfig(new DocumentAnalyzer());
        iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

        // try to open the writer -- if we fail due to a lock, remove the lock
        IndexWriter writer = null;
        try
        {
            writer = new IndexWriter(indexDirectory, iwc);
        }

        catch (LockObtainFailedException lofe)
        {
            logger.info("Removing lock for index " + m_accountRoot.getPath());
            Lock writeLock = indexDirectory.obtainLock("write.lock");
            IOUtils.closeWhileHandlingException(new Closeable[]{writeLock});
        }
        catch (IndexFormatTooOldException e){
            logger.info("Found old Lucene indexes.");
            handleOldLuceneIndexes(account);
        }
        finally
        {
            if (Objects.nonNull(writer)) {
                writer.close();
            }
        }
    }

    private void handleOldLuceneIndexes(String account) throws Exception {
        String oldLuceneIndexPrefix = "old_";
        // Values other than the four listed fall to default and change nothing.
        switch (ConfigProperty.handleOldLuceneIndexes) {
                case "disable":
                    logger.info(String.format("Found old Lucene indexes in : %s , please remove them manually", m_accountRoot.getPath()));
                    break;
                case "rename":
                    String now = LocalDateTime.now().toString() + "_";
                    // Every '-', '.', ':' and 'T' becomes '_', so a time part such as "12:30:05.1"
                    // turns into "12_30_05_1", giving a stamp built from digits and underscores.
                    now = now.replaceAll("[-.:T]", "_");
                    List<File> luceneFilesToRename;
                    String renamed = "";
                    try {
                        // Only regular files that do not already start with "old_" are renamed, so
                        // files renamed on an earlier run keep a single prefix, and subdirectories
                        // are left alone. A null listing or a failed rename jumps to the catch,
                        // leaving files renamed so far as they are.
                        luceneFilesToRename = Arrays.stream(m_accountRoot.listFiles())
                                .filter(file -> file.isFile())
                                .filter(file -> !file.getName().startsWith(oldLuceneIndexPrefix))
                                .collect(Collectors.toList());
                        for (File file : luceneFilesToRename) {
                            // The path is built with a backslash and then converted to the
                            // platform separator.
                            renamed = FilenameUtils.separatorsToSystem(file.getParent() +  "\\" + oldLuceneIndexPrefix + now + file.getName()) ;
                            if (!file.renameTo(new File(renamed))) {
                                throw new Exception();
                            }
                        }
                    }
                    catch (Exception e){
                        logger.info(String.format("Could not rename old indexes in : %s , please remove them manually", m_accountRoot.getPath()));
                    }
                    break;
                case "delete":
                    try {
                        // Removes every entry not starting with "old_", directories included;
                        // File.delete results are ignored, and a non-empty directory stays because
                        // File.delete cannot remove it.
                        Arrays.stream(m_accountRoot.listFiles())
                                .filter(file -> !file.getName().startsWith("old_"))
                                .forEach(File::delete);
                    }
                    catch (Exception e) {
                        logger.info(String.format("Could not delete old indexes in : %s , please remove them manually", m_accountRoot.getPath()));
                    }
                    break;
                case "purge":
                    try {
                        // Unlike "delete", this also removes the "old_" files left by earlier
                        // renames.
                        Arrays.stream(m_accountRoot.listFiles()).forEach(File::delete);
                    }
                    catch(Exception e) {
                        logger.info(String.format("Could not delete old indexes in : %s , please remove them manually", m_accountRoot.getPath()));
                    }
                    break;
                default:
                    break;
        }
    }
}
