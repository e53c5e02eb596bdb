/*
 * Converts a Lucene search index into XML metadata files, one per doc_id, at
 * output/doc_id/metadata/document-metadata.xml. migrateIndex walks the live index rows in order
 * and starts a new file whenever doc_id changes. openDocument classifies each group as
 * presentation, archive or neither from its first row, and the group's info row is written into a
 * document-info element. Every row is then written as a section by the writer for that type, and
 * the static remap tables decide which index fields become which XML elements. The small writers
 * write bytes straight to the shared stream, so callers must pair each open with its close.
 */
package com.lanvadex.airspeed.search.migration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;

public class BreezeIndexDumper {
	private static final Logger logger = LogManager.getLogger(BreezeIndexDumper.class);
	private static final String OUTPUT_FILE = "/metadata/document-metadata.xml";

	// mode;
	private static final int E_OPEN = 1;
	/**
	 * Flags are compared with == rather than as bit masks: only E_ATTR changes what openEle
	 * writes, and only E_CLOSE changes what closeTag writes.
	 */
	private static final int E_ATTR = 2;
	private static final int E_CLOSE = 4;
	private static final int E_NL = 8;
	private static final int E_CONT = 0x10;

	// doc type
	private static final int T_NONE = 0;
	/**
	 * Type of the current doc_id group, set once by openDocument and used to pick the section
	 * writer for every row in that group.
	 */
	private static final int T_PRES = 1;
	private static final int T_ARCH = 2;

	// field names from source (Document class)
	private static final String F_DOC_ID =		"doc_id";
	/**
	 * A slide_number or archive_time of "0" marks the row that carries the whole document's info.
	 */
	private static final String F_SLIDE_NO =	"slide_number";
	private static final String F_ARCH_TIME =	"archive_time";

	// content
	private static final String F_CONTENT =		"contents";
	private static final String F_ALL_CONTENT =	"all_contents";

	// metadata
	private static final String F_TITLE =		"title";
	private static final String F_AUTHOR =		"author";
	private static final String F_DESCRIPTION =	"description";
	private static final String F_DURATION =	"duration";
	private static final String F_SLIDE_COUNT =	"slide_count";

	// XML element and attribute names (output)
	private static final String M_ROOT =		"documents";
	private static final String M_DOCUMENT_META = "document-metadata";
	private static final String M_DOCUMENT_INFO = "document-info";

	// identifiers
	private static final String M_SCO =			"sco-id";
	private static final String M_TYPE =		"type";
	private static final String M_SECTION =		"section";
	private static final String M_POSITION =	"position";

	// sub-elements
	private static final String M_TITLE =		"title";
	private static final String M_SUMMARY =		"summary";
	private static final String M_AUTHOR =		"author";
	private static final String M_DURATION =	"duration";
	private static final String M_CONTENT =		"content";
	private static final String M_VIEW_LINK =	"view-link";
	private static final String M_PARAM =		"param";
	private static final String M_FIELD =		"field";
	private static final String M_NAME =		"name";

	// type values
	private static final String M_TYPE_PRES =	"presentation";
	private static final String M_TYPE_ARCH =	"archive";
	private static final String M_TYPE_SLIDE =	"slide";
	private static final String M_TYPE_METADATA = "metadata";
	private static final String M_TYPE_ARCH_DATA = "archive-data";

	/**
	 * With E_ATTR the tag is left open as "<name" so dumpAttr can append attributes and closeTag
	 * must finish it; any other flag writes a complete "<name>" line.
	 */
	private static void openEle (FileOutputStream outputStream, String ele, int flags) throws Exception {
		if (flags == E_ATTR) {
			outputStream.write(new String("<" + ele).getBytes());
		} else if (flags == E_CONT) {
			outputStream.write(new String("<" + ele + ">\r\n").getBytes());
		} else {
			outputStream.write(new String("<" + ele + ">\r\n").getBytes());

		}
	}

	private static void closeEle (FileOutputStream outputStream, String ele) throws Exception {
		outputStream.write(new String("</" + ele + ">\r\n").getBytes());
	}

	/**
	 * E_CLOSE ends the tag as an empty element with "/>", which needs no closeEle; any other flag
	 * writes ">" and needs a matching closeEle.
	 */
	private static void closeTag (FileOutputStream outputStream, int flags) throws Exception {
		if (flags == E_CLOSE) {
			outputStream.write("/>\r\n".getBytes());
		} else if (flags == E_NL) {
			outputStream.write(">\r\n".getBytes());
		} else {
			outputStream.write(">\r\n".getBytes());
		}
	}

	/**
	 * Appends a space-prefixed name="value" pair, so the tag must still be open from openEle with
	 * E_ATTR.
	 */
	private static void dumpAttr (FileOutputStream outputStream, String name, String value) throws Exception {
		outputStream.write(new String(" " + name + "=\"" + value + "\"").getBytes());
	}

	private static void dumpString (FileOutputStream outputStream, String s) throws Exception {
		// A null writes an XML comment in place of text, so the surrounding element stays well
		// formed.
		if (null == s) {
			outputStream.write("<!-- NULL VALUE -->".getBytes());
			logger.info("BreezeIndexDumper: got null string!");
			return;
		}

		// write out a string escaping any characters that would inject
		// data into the XML DOM.

		s = s.trim();

		// Non-printable and non-ASCII characters become numeric references, e.g. 'é' is written as
		// &#233;, so output stays plain ASCII.
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);

			switch (c) {
				case '&':
					outputStream.write("&amp;".getBytes());
					break;

				case '"':
					outputStream.write("&quot;".getBytes());
					break;

				case '\'':
					outputStream.write("&apos;".getBytes());
					break;

				case '<':
					outputStream.write("&lt;".getBytes());
					break;

				case '>':
					outputStream.write("&gt;".getBytes());
					break;

				case '\t':
				case '\n':
				case '\r':
					// Tab, newline and carriage return are the only control characters written as
					// they are.
					outputStream.write(c);
					break;

				default:
					if (c < 0x20 || c > 0x7E)
						outputStream.write(new String("&#" + (int) c + ";").getBytes());
					else
						outputStream.write(c);
					break;
			}
		}
	}

	private static void dumpEle (FileOutputStream outputStream, String name, String value) throws Exception {
		openEle(outputStream, name, E_CONT);
		dumpString(outputStream, value);
		closeEle(outputStream, name);
	}
	/**
	 * With remap null, every non-blank field becomes a field element with a name attribute. With a
	 * map, a field is written only if its name is a key mapped to an element name, and then under
	 * that name; keys mapped to null and names missing from the map are both dropped. With
	 * infoRemap, for example, description is written as summary while doc_id is skipped.
	 */
	private static void dumpFields (FileOutputStream outputStream, Document doc, Map<String, String> remap) throws Exception {
		for (IndexableField f : doc.getFields()) {
			// dump these mapped
			String name = f.name();
			String value = f.stringValue();

			// skip any value that is null or all white space
			if (null == value || value.trim().length() == 0)
				continue;

			if (null != remap) {
				if (remap.containsKey(name)) {
					String ele = remap.get(name);

					if (null == ele)
						continue;

					dumpEle(outputStream, ele, value);
				}

				// Keeps remapped mode from falling through to the generic field output below.
				continue;
			}

			// not remapping
			openEle(outputStream, M_FIELD, E_ATTR);
			dumpAttr(outputStream, M_NAME, name);
			closeTag(outputStream, E_CONT);
			dumpString(outputStream, value);
			closeEle(outputStream, M_FIELD);
		}
	}
	/**
	 * Table for archive sections: only contents and title are written, as content and title; every
	 * other field is dropped.
	 */
	private static Map<String, String> remap = new HashMap<>();
	private static Map<String, String> infoRemap;
	private static Map<String, String> slideRemap;


	static {
		remap.put(F_DOC_ID, null);
		remap.put(F_SLIDE_NO, null);
		remap.put(F_ARCH_TIME, null);
		remap.put(F_ALL_CONTENT, null);
		remap.put(F_AUTHOR, null);
		remap.put(F_DESCRIPTION, null);
		remap.put(F_DURATION, null);
		remap.put(F_CONTENT, M_CONTENT);
		remap.put(F_TITLE, M_TITLE);

		// The copies keep the changes below from altering remap. The info table writes title,
		// author and summary but drops contents, and the slide table drops every field because
		// dumpPresentationSection writes title and content itself.
		infoRemap = new HashMap<String, String>(remap);
		infoRemap.put(F_AUTHOR, M_AUTHOR);
		infoRemap.put(F_DESCRIPTION, M_SUMMARY);
		infoRemap.put(F_CONTENT, null);

		slideRemap = new HashMap<String, String>(remap);
		slideRemap.put(F_TITLE, null);
		slideRemap.put(F_CONTENT, null);
	}

	private static void dumpPresentationSection (FileOutputStream outputStream, Document doc) throws Exception {
		// Slide 0 is the info row that migrateIndex has already put into document-info, so it gets
		// no section.
		String slide = doc.get(F_SLIDE_NO);

		if ("0".equals(slide)) {
			// skip this, as doc-info gets the document metadata
			return;
		}

		openEle(outputStream, M_SECTION, E_ATTR);
		dumpAttr(outputStream, M_TYPE, "0".equals(slide)? M_TYPE_METADATA: M_TYPE_SLIDE);
		dumpAttr(outputStream, M_POSITION, slide);
		closeTag(outputStream, E_NL);

		// get title and content (they may need trimming)
		String title = null == doc.get(F_TITLE) ? "" : doc.get(F_TITLE);
		String content = null == doc.get(F_CONTENT) ? "" : doc.get(F_CONTENT);

		// If content ends with the title, the title is cut off: for content "Agenda items Agenda"
		// and title "Agenda", 19 - 6 leaves 13 characters, "Agenda items " with a trailing space
		// that dumpString trims.
		if (title.length() > 0) {
			dumpEle(outputStream, M_TITLE, title);

			// make best effort to seperate title from content in the
			// content string.
			if (content.endsWith(title))
				content = content.substring(0, content.length() - title.length());
		}

		// Content that held only the title is now empty and is not written.
		if (content.length() > 0)
			dumpEle(outputStream, M_CONTENT, content);

		// dump enabled fields
		dumpFields(outputStream, doc, slideRemap);

		// close the section
		closeEle(outputStream, M_SECTION);
	}

	private static void dumpArchiveSection (FileOutputStream outputStream, Document doc) throws Exception {
		// archive_time becomes the section position; time 0 is the info row, which document-info
		// already holds.
		String pos = doc.get(F_ARCH_TIME);

		if ("0".equals(pos)) {
			// skip this one for now, as we get metadata from doc-info
			return;
		}

		openEle(outputStream, M_SECTION, E_ATTR);
		dumpAttr(outputStream, M_TYPE, M_TYPE_ARCH_DATA);
		dumpAttr(outputStream, M_POSITION, pos);
		closeTag(outputStream, E_NL);

		// dump enabled fields
		dumpFields(outputStream, doc, remap);

		// close the section
		closeEle(outputStream, M_SECTION);
	}

	private static void dumpSection (FileOutputStream outputStream, Document doc) throws Exception {
		// Writes a bare section tag with no type or position, because this row has neither slide
		// nor archive fields.
		openEle(outputStream, M_SECTION, E_OPEN);
		dumpFields(outputStream, doc, null);
		closeEle(outputStream, M_SECTION);
	}

	/**
	 * Called once per doc_id group with its first row: slide_number makes it a presentation,
	 * otherwise archive_time makes it an archive. The root element is left open for migrateIndex
	 * to close.
	 */
	private static int openDocument (FileOutputStream outputStream, Document doc) throws Exception {
		int docType = T_NONE;

		outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n".getBytes());
		openEle(outputStream, M_DOCUMENT_META, E_ATTR);
		dumpAttr(outputStream, "version", "1.0");

		if (null != doc.getField(F_SLIDE_NO)) {
			dumpAttr(outputStream, M_TYPE, M_TYPE_PRES);
			docType = T_PRES;
		} else {
			if (null != doc.getField(F_ARCH_TIME)) {
				dumpAttr(outputStream, M_TYPE, M_TYPE_ARCH);
				docType = T_ARCH;
			}
		}

		dumpAttr(outputStream, M_SCO, doc.get(F_DOC_ID));
		closeTag(outputStream, E_NL);

		return(docType);
	}

	public static void migrateIndex (File indexFolder, File outputFolder) throws Exception {

		IndexReader ir;

		try {
			// If the index can't be opened, the failure is logged and nothing is written;
			// exceptions thrown later in the loop propagate.
			Directory indexDirectory = FSDirectory.open(Paths.get(indexFolder.getPath()));
			ir = DirectoryReader.open(indexDirectory);
		} catch (IOException e) {
			logger.error("WARNING:  Search indexes could not be found at " + indexFolder + "!!!");
			return;
		}

		int maxDoc = ir.maxDoc();
		String docId = "";
		int docType = T_NONE;
		FileOutputStream outputStream = null;
		// This is null when the index has no deletions, which is why every liveness check tests
		// for null first.
		Bits liveDocs = MultiBits.getLiveDocs(ir);

		// Rows of one doc_id must be adjacent: if an id comes back after another id, a new
		// FileOutputStream opens the same path and replaces the earlier file.
		for (int i = 0; i < maxDoc; ++i) {
			if (liveDocs != null && !liveDocs.get(i))
				continue;
			Document doc = ir.document(i);
			String id = doc.get(F_DOC_ID);

			if (null == id || id.length() == 0) {
				logger.info("BreezeIndexDumper: null ' + F_DOC_ID + ' for document " + i);
				continue;
			}

			// docId starts empty and empty ids are skipped above, so the first valid row always
			// opens a file and the stream is non-null when the switch below runs.
			if (!id.equals(docId)) {
				// new document
				docId = id;

				if (null != outputStream) {
					// close the old document
					closeEle(outputStream, M_DOCUMENT_META);
					outputStream.close();
				}

				// create new document file
				File outputFile = new File(outputFolder, docId + OUTPUT_FILE);

				// Creates output/doc_id/metadata before the stream opens the file.
				outputFile.getParentFile().mkdirs();
				outputStream = new FileOutputStream(outputFile);
				docType = openDocument(outputStream, doc);

				// dump document info
				if (docType != T_NONE) {
					// The info row is found by slide_number 0 for presentations and by
					// archive_time 0 for archives.
					Term term = new Term((docType == T_PRES)? F_SLIDE_NO: F_ARCH_TIME, "0");

					// the document info of this doc_id, in whichever segment it is
					TopDocs info = new IndexSearcher(ir).search(new BooleanQuery.Builder()
							.add(new TermQuery(new Term(F_DOC_ID, docId)), BooleanClause.Occur.FILTER)
							.add(new TermQuery(term), BooleanClause.Occur.FILTER).build(), 1);
					// Only the top hit is used; if there is no info row, or it is deleted, the
					// file gets no document-info but its sections are still written.
					if (info.scoreDocs.length > 0) {
						int documentId = info.scoreDocs[0].doc;
						if (!(liveDocs != null && !liveDocs.get(documentId))) {
							Document infoDoc = ir.document(documentId);

							// write document info
							openEle(outputStream, M_DOCUMENT_INFO, E_OPEN);
							dumpFields(outputStream, infoDoc, infoRemap);

							// write view link
							openEle(outputStream, M_VIEW_LINK, E_ATTR);
							dumpAttr(outputStream, M_PARAM,
									(docType == T_PRES) ? "start={position}" : "archiveOffset={position}");
							// E_CLOSE makes view-link an empty element, so it needs no closeEle.
							closeTag(outputStream, E_CLOSE);

							// close document section
							closeEle(outputStream, M_DOCUMENT_INFO);
						}
					}
				}
			}

			// dump slide or archive info

			switch (docType) {
				// docType stays as set by the group's first row, so every row with this id goes to
				// the same writer whatever fields it has.
				case T_PRES:
					dumpPresentationSection(outputStream, doc);
					break;

				case T_ARCH:
					dumpArchiveSection(outputStream, doc);
					break;

				default:
					dumpSection(outputStream, doc);
					break;
			}
		}

		// Closes the root element of the last group, which the loop never closes itself.
		if (null != outputStream) {
			closeEle(outputStream, M_DOCUMENT_META);
			outputStream.close();
		}

		ir.close();
	}

	/**
	 * Missing arguments show up as ArrayIndexOutOfBoundsException and are reported as usage, with
	 * exit status 1.
	 */
	public static void main (String[] args) throws Exception {
		try {
			File folder = new File(args[0]);
			File output = new File(args[1]);

			migrateIndex(folder, output);
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println("usage: BreezeIndexDumper <index-folder> <account-folder>");
			System.exit(1);
		}
	}
}
