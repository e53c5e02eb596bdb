/*
 * Keeps one index handle per account name and serializes writes to that account's Lucene
 * directory. getInstance creates the handle lazily and, on first use, probes the directory: a held
 * write lock is cleared, and an index in a format too old for Lucene is handled by the configured
 * policy. indexAsset and deindexAsset each lock the handle, open a fresh IndexWriter, pass it to
 * DocumentIndexer and close it in finally, so no writer stays open between calls.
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

/**
 * Per-account Lucene index, handing out one instance per account.
 *
 */
public class AccountIndex {


	private static final Logger logger = LogManager.getLogger(AccountIndex.class);

	/**
	 * Shared by all threads and guarded both by the static synchronized getInstance and by a block
	 * on the map itself.
	 */
	private static Map<String, AccountIndex> instances = new HashMap<>();

	private File m_accountRoot; // root of the account in the index
	private IndexWriter m_writer; // IO instances
	/**
	 * Set by openWriter and cleared by closeWriter; it stops a second writer being opened on the
	 * same instance.
	 */
	private volatile boolean m_haveWriter;

	private AccountIndex(File accountRoot) {
		m_accountRoot = accountRoot;
	}

	// Static helper used to sync the instances map for an account.
	// Involves removing locks.
	static synchronized AccountIndex getInstance(File accountRoot, String account)
			throws Exception {
		AccountIndex ai;
		// The account name is the only key, so a later call with a different accountRoot gets the
		// cached instance. If removeLocks throws, nothing is stored and the next call tries again.
		synchronized (instances) {
			if (instances.containsKey(account)) {
				ai = instances.get(account);

			} else {
				ai = new AccountIndex(accountRoot);
				ai.removeLocks(account);
				instances.put(account, ai);
			}
		}

		return ai;
	}

	// Opens an instance of a lucene writer, only one can be open at a time
	// per instance. Needs to be closed with closeWriter.
	private IndexWriter openWriter() throws Exception {
		if (m_haveWriter) {
			throw new Exception("Can't have two writers at once!");
		}
		Directory indexDirectory = FSDirectory.open(Paths.get(m_accountRoot.getPath()));
		IndexWriterConfig iwc = new IndexWriterConfig(new DocumentAnalyzer());
		// CREATE_OR_APPEND builds a new index when the directory holds none and otherwise adds to
		// the existing one.
		iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		m_writer = new IndexWriter(indexDirectory, iwc);
		m_haveWriter = true;
		return m_writer;
	}

	// Closes an instance of a writer, does safety checks.
	private void closeWriter() throws Exception {
		if (!m_haveWriter) {
			logger.info("Tried to close an unopened IndexWriter");
			return;
		}
		try {
			m_writer.close();
		}
		finally {
			m_writer = null;
			m_haveWriter = false;
		}
	}

	// Call to deIndex an assetId.
	protected void deindexAsset (String assetId) throws Exception {
		// Need to block writes.... can only have one at a time.
		synchronized (this) {
			// If opening the writer fails, closeWriter in finally only logs, because no writer was
			// flagged as open.
			try	{
				long docs;
				openWriter();
				docs = DocumentIndexer.deIndex(m_writer, assetId);
				logger.info("deleteDocument deleted " + docs + " indexes");
			}
			finally {
				closeWriter();
			}
		}
	}

	protected void indexAsset(String dataFile, String assetId) throws Exception {
		// Make sure there aren't two writers at once
		synchronized(this) {
			try	{
				openWriter();
				DocumentIndexer.index(m_writer, dataFile, assetId);		
			}
			finally {
				closeWriter();
			}
		}
	}

	private void removeLocks(String account) throws Exception {

		// When the root doesn't exist yet there is nothing to probe.
		if (m_accountRoot.exists()) {
			Directory indexDirectory = FSDirectory.open(Paths.get(m_accountRoot.getPath()));
			IndexWriterConfig iwc = new IndexWriterConfig(new DocumentAnalyzer());
			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

			IndexWriter writer = null;

			try {
				// Opening a writer is only a probe; on success it is closed straight away in
				// finally.
				writer = new IndexWriter(indexDirectory, iwc);

			} catch (LockObtainFailedException lofe) {
				// Lock exists for some reason.
				logger.info("Removing lock for index " + m_accountRoot.getPath());
				// Takes write.lock directly and releases it at once.
				Lock writeLock = indexDirectory.obtainLock("write.lock");
				IOUtils.closeWhileHandlingException(new Closeable[]{writeLock});
			}
			catch (IndexFormatTooOldException e){
				logger.info("Found old Lucene indexes.");
				handleOldLuceneIndexes(account);
			} finally {
				if (Objects.nonNull(writer))
					writer.close();
			}
		}
	}

	private void handleOldLuceneIndexes(String account) throws Exception{
		String oldLuceneIndexPrefix = "old_";
		// A value that matches no case does nothing.
		switch (ConfigProperty.handleOldLuceneIndexes){
			case "disable":
				logger.info(String.format("Found old Lucene indexes in : %s , please remove them manually", m_accountRoot.getPath()));
				break;
			case "rename":
				// The timestamp has -, ., : and T replaced by underscores and ends with one, so
				// each file gets the prefix old_ plus the stamp, and the old_ filter skips it on
				// later runs.
				String now = LocalDateTime.now().toString() + "_";
				now = now.replaceAll("[-.:T]", "_");
				String renamed = "";
				try {
					List<File> luceneFilesToRename = Arrays.stream(m_accountRoot.listFiles()).filter(file -> file.isFile()).filter(file -> !file.getName().startsWith(oldLuceneIndexPrefix)).collect(Collectors.toList());

					for (File file : luceneFilesToRename){
						renamed = file.getParent() + "\\" + oldLuceneIndexPrefix + now + file.getName();
						// The first failed rename ends the loop: files already renamed stay
						// renamed and the failure is only logged, as is a failed directory
						// listing.
						if (!file.renameTo(new File(renamed)))
							throw new Exception();
					}
				}
				catch (Exception e){
					logger.info(String.format("Could not rename old indexes in : %s , please remove them manually", m_accountRoot.getPath()));
				}
				break;
			case "delete":
				try {
					// Deletes every entry not starting with old_, which keeps earlier renamed
					// copies; purge below deletes those as well.
					Arrays.stream(m_accountRoot.listFiles()).filter(file -> !file.getName().startsWith(oldLuceneIndexPrefix)).forEach(file -> file.delete());
				}
				catch (Exception e){
					logger.info(String.format("Could not delete old indexes in : %s , please remove them manually", m_accountRoot.getPath()));
				}
				break;
			case "purge":
				try {
					Arrays.stream(m_accountRoot.listFiles()).forEach(file -> file.delete());
				}
				catch (Exception e){
					logger.info(String.format("Could not delete old indexes in : %s , please remove them manually", m_accountRoot.getPath()));
				}
				break;
		}
	}

}
