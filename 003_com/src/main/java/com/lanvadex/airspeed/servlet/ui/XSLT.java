package com.lanvadex.airspeed.servlet.ui;

import com.jclark.xsl.expr.Variant;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;

/**
 * Renders a feature's page with its XSL template, through the JDK's XSLT processor
 * (javax.xml.transform). The document the template reads is the action response:
 * &lt;results&gt; with the status and the responses (ActionResponse.parse), followed inside
 * results by the &lt;nav&gt; element that the NavBuilder adds (the feature's links, whose
 * parameters are XPath expressions over that same document). The output is UTF-8, of the media
 * type the template's xsl:output gives (text/html for an HTML page). Templates can call the
 * static methods of XSLTExtensions as Java extension functions.
 */
public class XSLT {
    private static final Logger logger = LogManager.getLogger(XSLT.class);

    /**
     * The JDK's built-in processor, not one found by service lookup.
     */
    private static final TransformerFactory factory = TransformerFactory.newDefaultInstance();
    /**
     * Keyed by the path string, and never emptied. Two spellings of one file are compiled twice.
     */
    private static final Map<String, Templates> templates = new ConcurrentHashMap<String, Templates>();

    /**
     * The compiled template at path. With cache it is compiled once and kept; without, it is read
     * again at each call, so an edited template shows at once.
     */
    public static Templates getStylesheetProcessor(String path, boolean cache) throws Exception {
        // Without cache the lookup is skipped as well as the store.
        Templates t = cache ? templates.get(path) : null;
        if (null == t) {
            // TransformerFactory is not safe for use by several threads at once.
            synchronized (factory) {
                t = factory.newTemplates(new StreamSource(new File(path)));
            }
            // Two threads may compile the same path at once; the later put wins.
            if (cache)
                templates.put(path, t);
        }
        return t;
    }

    /**
     * Renders aresp with the template at templatePath into dest. The NavBuilder may throw its
     * RedirectException before anything is written, when the status leads to another feature.
     */
    public static void transform(ActionResponse aresp, ActionRequest req, NavBuilder nav, String templatePath, Destination dest) throws Exception {
        // A new document on every call, since the document gets this response's data.
        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
        DOMBuilder builder = new DOMBuilder(doc);
        aresp.parse(builder, true, true);
        // The results element is closed by now. Reopening it puts nav inside results, because a
        // DOM document has only one root element.
        builder.reopen(doc.getDocumentElement());
        // This must follow the parse, since nav's XPaths read the responses already in doc.
        nav.callback(new XPathEnv(doc), req, aresp, builder);

        // A Transformer is made per call because it is not safe to share between threads, while
        // Templates is.
        Transformer transformer = getStylesheetProcessor(templatePath, ConfigProperty.cacheXSL).newTransformer();
        // This overrides any encoding the template's xsl:output names.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The destination is asked for only after nav has run, so a RedirectException comes before
        // a content type is set.
        OutputStream out = dest.getOutputStream(transformer.getOutputProperty(OutputKeys.MEDIA_TYPE));
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        // Flushed, not closed: the stream belongs to the destination's owner.
        out.flush();
    }

    /** Where a rendered page goes. */
    public interface Destination {
        /** The stream to write the page to, as UTF-8 of the given media type (null if unknown). */
        OutputStream getOutputStream(String mediaType) throws IOException;
    }

    /** Into a stream. */
    public static class UTF8OutStreamDestination implements Destination {
        private final OutputStream m_out;

        public UTF8OutStreamDestination(OutputStream out) {
            m_out = out;
        }

        public OutputStream getOutputStream(String mediaType) {
            // The media type is ignored here.
            return m_out;
        }
    }

    /** Into a servlet response, whose content type it sets. */
    public static class UTF8ServletDest implements Destination {
        private final HttpServletResponse m_resp;

        public UTF8ServletDest(HttpServletResponse resp) {
            m_resp = resp;
        }

        public OutputStream getOutputStream(String mediaType) throws IOException {
            // The content type is set before the stream is taken. Without a media type from the
            // template it is text/html.
            m_resp.setContentType((null != mediaType ? mediaType : "text/html") + "; charset=UTF-8");
            return m_resp.getOutputStream();
        }
    }

    /** A compiled XPath expression (a feature.xml param path). */
    public static class XPath {
        private final String m_source;
        private final XPathExpression m_expr;

        private XPath(String source, XPathExpression expr) {
            m_source = source;
            m_expr = expr;
        }

        /** A node-set when the expression gives one, else its string value. */
        Variant evaluate(Node context) throws XPathExpressionException {
            // A compiled XPathExpression is not safe for use by several threads at once.
            synchronized (m_expr) {
                try {
                    // An expression that gives no node-set, such as "count(a)", throws here and is
                    // evaluated again as a string, for example "3".
                    return new Variant(m_expr.evaluate(context, XPathConstants.NODESET));
                } catch (XPathExpressionException e) {
                    return new Variant(m_expr.evaluate(context, XPathConstants.STRING));
                }
            }
        }

        @Override
        public String toString() {
            return m_source;
        }
    }

    /** The document that XPath expressions are evaluated against while a page is built. */
    public static class XPathEnv {
        private static final XPathFactory xpathFactory = XPathFactory.newDefaultInstance();

        private final Node m_context;

        public XPathEnv(Node context) {
            m_context = context;
        }

        public static XPath compile(String expression) throws XPathExpressionException {
            // The factory is shared, so it is locked; each compile gets its own XPath object.
            synchronized (xpathFactory) {
                return new XPath(expression, xpathFactory.newXPath().compile(expression));
            }
        }

        public Variant eval(XPath xpath) throws XPathExpressionException {
            return xpath.evaluate(m_context);
        }
    }

    /** Builds a DOM tree from SAX 1 events, as ActionResponse and NavBuilder write them. */
    @SuppressWarnings("deprecation")
    private static class DOMBuilder implements DocumentHandler {
        private final Document m_doc;
        private final Deque<Node> m_open = new ArrayDeque<Node>();

        DOMBuilder(Document doc) {
            m_doc = doc;
            // The document lies at the bottom of the stack, so the first element becomes its root.
            m_open.push(doc);
        }

        /** Further events add to node, as if it were open again. */
        void reopen(Node node) {
            // Clearing drops whatever was open, so later events attach only under node.
            m_open.clear();
            m_open.push(node);
        }

        public void setDocumentLocator(Locator locator) {
        }

        public void startDocument() {
        }

        public void endDocument() {
        }

        public void startElement(String name, AttributeList atts) {
            Element e = m_doc.createElement(name);
            for (int i = 0; null != atts && i < atts.getLength(); i++) {
                // Attributes with a null value are left out.
                if (null != atts.getValue(i))
                    e.setAttribute(atts.getName(i), atts.getValue(i));
            }
            m_open.peek().appendChild(e);
            m_open.push(e);
        }

        public void endElement(String name) {
            // Pops without checking the name, so start and end events must pair up.
            m_open.pop();
        }

        public void characters(char[] ch, int start, int length) {
            Node parent = m_open.peek();
            // Text outside the root element has nowhere to go in a DOM document.
            if (parent != m_doc)
                parent.appendChild(m_doc.createTextNode(new String(ch, start, length)));
        }

        /**
         * Ignorable whitespace is dropped.
         */
        public void ignorableWhitespace(char[] ch, int start, int length) {
        }

        public void processingInstruction(String target, String data) {
            m_open.peek().appendChild(m_doc.createProcessingInstruction(target, data));
        }
    }
}
