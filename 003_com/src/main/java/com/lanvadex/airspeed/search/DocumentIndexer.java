package com.lanvadex.airspeed.search;

import com.lanvadex.airspeed.util.SAXParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * Puts the search data of an asset into an account's index and takes it out again. The data is
 * the asset's document-metadata.xml:
 * <pre>
 * &lt;document-metadata version="1.0" type="presentation|archive" sco-id="..."&gt;
 *   &lt;document-info&gt;&lt;title/&gt;&lt;author/&gt;&lt;summary/&gt;&lt;view-link param="start={position}"/&gt;&lt;/document-info&gt;
 *   &lt;section type="slide|archive-data|..." position="N"&gt;&lt;title/&gt;&lt;content/&gt;&lt;/section&gt;
 *   ...
 * &lt;/document-metadata&gt;
 * </pre>
 * Each section becomes one Lucene document, and the document-info one more at position 0, with
 * the fields that BreezeIndexDumper reads back: doc_id (the asset id), slide_number (presentation)
 * or archive_time (archive) for the position, title, contents, author, description; plus type,
 * position and sco_id, and all_contents (all the text, indexed only) for searching.
 */
public class DocumentIndexer {
    private static final String F_DOC_ID = "doc_id";
    private static final String F_SCO_ID = "sco_id";
    private static final String F_TYPE = "type";
    private static final String F_POSITION = "position";
    private static final String F_SLIDE_NO = "slide_number";
    private static final String F_ARCH_TIME = "archive_time";
    private static final String F_TITLE = "title";
    private static final String F_CONTENT = "contents";
    private static final String F_ALL_CONTENT = "all_contents";
    private static final String F_AUTHOR = "author";
    private static final String F_DESCRIPTION = "description";

    /**
     * Indexes the data file of assetId, in place of what the index had for it. A file that is
     * not well-formed XML throws IllegalStateException (the caller records the asset as
     * corrupt).
     */
    public static void index(IndexWriter writer, String dataFile, String assetId) throws Exception {
        Element root;
        try {
            root = SAXParserFactory.getSAXBuilder().build(new File(dataFile)).getRootElement();
        } catch (JDOMException e) {
            throw new IllegalStateException("Corrupt search data " + dataFile + ": " + e.getMessage(), e);
        }
        // Any type other than "archive", including none, stores the position as slide_number.
        String positionField = "archive".equals(root.getAttributeValue("type")) ? F_ARCH_TIME : F_SLIDE_NO;
        // May be absent; newDocument then leaves sco_id out.
        String scoId = root.getAttributeValue("sco-id");

        List<Document> docs = new ArrayList<Document>();
        Element info = root.getChild("document-info");
        if (null != info) {
            // The document-info becomes the "metadata" document at position "0", the place Hit
            // sorts ahead of any section with a higher number.
            Document doc = newDocument(assetId, scoId, "metadata", "0", positionField);
            addText(doc, F_TITLE, info.getChildTextTrim("title"));
            addText(doc, F_AUTHOR, info.getChildTextTrim("author"));
            addText(doc, F_DESCRIPTION, info.getChildTextTrim("summary"));
            addAllContents(doc, info);
            docs.add(doc);
        }
        for (Iterator<Element> it = root.getChildren("section").iterator(); it.hasNext(); ) {
            Element section = it.next();
            // A section without a position counts as "0", and one without a type as "slide".
            String position = section.getAttributeValue("position", "0");
            Document doc = newDocument(assetId, scoId, section.getAttributeValue("type", "slide"), position, positionField);
            addText(doc, F_TITLE, section.getChildTextTrim("title"));
            addText(doc, F_CONTENT, section.getChildTextTrim("content"));
            addAllContents(doc, section);
            docs.add(doc);
        }
        // The delete must come before the add: a Lucene delete applies only to documents added
        // before it, so the other order would also remove the new documents. Since the file is
        // parsed and every document is built first, a corrupt file leaves the asset's old entries
        // in place.
        writer.deleteDocuments(new Term(F_DOC_ID, assetId));
        writer.addDocuments(docs);
    }

    /** Takes assetId out of the index; the number of Lucene documents it had. */
    public static long deIndex(IndexWriter writer, String assetId) throws Exception {
        Term term = new Term(F_DOC_ID, assetId);
        long count;
        // A reader opened from the writer sees its adds and deletes that are not yet committed, so
        // the count is taken before this delete.
        try (DirectoryReader reader = DirectoryReader.open(writer)) {
            count = new IndexSearcher(reader).count(new TermQuery(term));
        }
        writer.deleteDocuments(term);
        return count;
    }

    private static Document newDocument(String assetId, String scoId, String type, String position, String positionField) {
        Document doc = new Document();
        // A StringField is indexed as one term, not split or lower-cased, so the TermQuery on
        // doc_id matches the exact asset id.
        doc.add(new StringField(F_DOC_ID, assetId, Field.Store.YES));
        if (null != scoId)
            doc.add(new StoredField(F_SCO_ID, scoId));
        doc.add(new StringField(F_TYPE, type, Field.Store.YES));
        doc.add(new StringField(F_POSITION, position, Field.Store.YES));
        // The position is kept twice: under "position" for every document, and under slide_number
        // or archive_time for BreezeIndexDumper.
        doc.add(new StringField(positionField, position, Field.Store.YES));
        return doc;
    }

    private static void addText(Document doc, String field, String text) {
        // Null or empty text adds no field, so a missing title does not index an empty value.
        if (null != text && text.length() > 0)
            doc.add(new TextField(field, text, Field.Store.YES));
    }

    private static void addAllContents(Document doc, Element ele) {
        // getValue joins the text of every descendant, so all_contents holds the title, author,
        // summary or content together; it is indexed for search but not stored.
        String all = ele.getValue().trim();
        if (all.length() > 0)
            doc.add(new TextField(F_ALL_CONTENT, all, Field.Store.NO));
    }
}
