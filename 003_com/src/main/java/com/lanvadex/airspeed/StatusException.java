/*
 * Defines a family of checked exceptions that each describe a request outcome as a code, an
 * optional subcode, a log code and optional comment parameters. Callers throw a nested subclass,
 * and the response layer later calls parse, which writes a status element through a SAX
 * DocumentHandler. That element's attributes come from ActionResponse.Atts, built from parallel
 * name and value arrays, and debug mode adds stack-trace text. getMessage reuses parse to render
 * the same element as an XML string, setting an instance flag that keeps traces out while it runs.
 * getStatusException works the other way: it maps a row's code and subcode to a registered class
 * through a static map built on first use, then creates the instance by reflection.
 */
package com.lanvadex.airspeed;

import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.breeze.account.TOSAcceptanceStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

/**
 * The base class for status XML attribute.
 */

public abstract class StatusException extends Exception implements ActionResponse.Status
{
    private static final Logger logger = LogManager.getLogger(StatusException.class);

    /**
     * Registry from a "code#subcode" key to the class that getStatusException instantiates. It
     * stays null until the first getStatusException call fills it through initExceptionMap. Codes
     * registered without a subcode end in a bare "#", so NoData is stored under "no-data#" and
     * NoAccess.Denied under "no-access#denied".
     */
    private static Map m_exceptionMap = null;

    /**
     * Optional module identifier. It is null unless setModuleId has been called, and parse never
     * writes it into the status element.
     */
    private String m_moduleId = null;

    /**
     * Every concrete subclass must supply a log code. Unlike the code and subcode, it is not
     * written into the status XML by any parse method here, so it serves callers that read it
     * directly.
     */
    public abstract String getLogCode();

    public String getModuleId() {
        return m_moduleId;
    }

    /**
     * Protected, so outside code can read the module id but only subclasses can assign it.
     */
    protected void setModuleId(String moduleId) {
        m_moduleId = moduleId;
    }

    /**
     * Defaults to null, meaning the exception carries no parameters. Subclasses that hold details
     * return them in a fixed order, for example Range returns {min, max}, so callers that consume
     * the array depend on that position order.
     */
    public String[] getCommentParams() {
        return null;
    }

    /**
     * Reports a partial success. The constructor flag chooses the subcode: true gives code
     * "some-errors" with subcode "terminated", and false gives subcode "continued". Both are
     * written by the inherited parse.
     */
    public static class SomeErrors extends StatusException
    {
        static final long serialVersionUID = 1L;

        String subcode;

        public SomeErrors(boolean terminateOnError)
        {
            super();
            // The subcode is fixed at construction and never changes afterwards, so getSubcode
            // always reflects the flag passed in.
            subcode = terminateOnError?"terminated":"continued";
        }

        public String getCode()
        {
            return "some-errors";
        }

        public String getSubcode()
        {
            return subcode;
        }

        /**
         * The same log code is returned whichever subcode the constructor chose, so logs do not
         * distinguish terminated from continued runs.
         */
        @Override
        public String getLogCode() {
            return "EA_SOME_ERRORS_TERMINATED";
        }

    }


    /**
     * Carries a caller-supplied subcode and the underlying exception. The exception is not read
     * until getCommentParams runs, so a null exception only fails at that point, not at
     * construction.
     */
    public static class DNSException extends StatusException
    {
        private String m_subcode;
        private Exception m_exception;

        public DNSException(String subcode, Exception exception) {
            super();
            m_subcode = subcode;
            m_exception = exception;
        }

        @Override
        public String getLogCode() {
            return "WA_DNS_EXCEPTION";
        }

        @Override
        public String getCode() {
            return "dns-exception";
        }

        @Override
        public String [] getCommentParams(){
            // Order is code, then subcode, then the wrapped exception's message. The message may
            // itself be null, because many throwables carry no message.
            return new String [] {getCode(), m_subcode, m_exception.getMessage()};
        }

        @Override
        public String getSubcode() { return m_subcode; }
    }


    /**
     * Unlike DNSException, this class does not override getSubcode, so parse writes only the
     * "idp-auth-error" code attribute. Its subcode reaches callers only through getCommentParams.
     * The exception argument must be non-null, because the constructor reads its message
     * immediately.
     */
    public static class IDPException extends StatusException
    {
        private String m_subcode;
        private Exception m_exception;
        private String m_idpcode;
        private String m_idperrdesc;

        public IDPException(String subcode, String idpcode, Exception exception) {
            super();
            m_subcode = subcode;
            m_exception = exception;
            m_idpcode = idpcode;
            // The message is captured once here, so getIDPDesc returns the description as it was
            // at construction.
            m_idperrdesc = exception.getMessage();
        }

        @Override
        public String getLogCode() {
            return "WA_IDP_EXCEPTION";
        }

        @Override
        public String getCode() {
            return "idp-auth-error";
        }

        public String getIDPCode() { return m_idpcode; }

        public String getIDPDesc() { return m_idperrdesc; }

        @Override
        public String [] getCommentParams(){
            return new String [] {getCode(), m_subcode, m_exception.getMessage()};
        }
    }


    /**
     * Fixed code with no subcode, so the inherited parse writes a status element with just the
     * code attribute.
     */
    public static class NoDorrivanAccount extends StatusException
    {
        static final long serialVersionUID = 1L;

        public NoDorrivanAccount()
        {
            super();
        }

        public String getCode()
        {
            return "no-dorrivan-account";
        }

        @Override
        public String getLogCode() {
            return "WA_NO_DORRIVAN_ACCOUNT";
        }
    }

    /**
     * Registered in initExceptionMap under the key "no-data#", which lets getStatusException
     * rebuild it from a row through its public no-argument constructor.
     */
    public static class NoData extends StatusException
    {
        static final long serialVersionUID = 1L;

        public NoData()
        {
            super();
        }

        public String getCode()
        {
            return "no-data";
        }

        @Override
        public String getLogCode() {
            return "WA_NO_DATA";
        }
    }

    /**
     * Like NoData, it has a fixed code and a null subcode, so the inherited parse emits only the
     * code attribute.
     */
    public static class TooMuchData extends StatusException
    {
        static final long serialVersionUID = 1L;

        public TooMuchData()
        {
            super();
        }

        public String getCode()
        {
            return "too-much-data";
        }

        @Override
        public String getLogCode() {
            return "WA_TOO_MUCH_DATA";
        }
    }
    
    /**
     * Overrides parse to write a prebuilt attribute list instead of using the inherited code and
     * subcode logic. As a result it never adds a stack trace, even in debug mode.
     */
    public static class OperationSizeError extends StatusException
    {
        static final long serialVersionUID = 1L;

        /**
         * Member count kept as text. It is null when the no-argument constructor is used, and then
         * getSubcode returns null and getCommentParams returns a one-element array holding null.
         */
        String memberCount;
        
        protected AttributeList m_atts = null;
        
        /**
         * Without a count, the attributes contain only the code, so the output has no subcode
         * attribute at all.
         */
        public OperationSizeError(){
        	super();
        	m_atts = new ActionResponse.Atts(new String[]{"code"},
        			new String[]{"operation-size-error"});        	
        }
        
        public OperationSizeError(int memberCount)
        {
            super();
            // This must run before the attributes are built on the next statement, because
            // getSubcode returns this field. For example, OperationSizeError(25) stores "25", so
            // the element gets code "operation-size-error" and subcode "25".
            this.memberCount = String.valueOf(memberCount);
            m_atts = new ActionResponse.Atts(new String[]{"code", "subcode"},
            		new String[]{"operation-size-error", 
            					 this.getSubcode()});
        }

        public String getCode()
        {
            return "operation-size-error";
        }

        public String getSubcode()
        {
            return this.memberCount;
        }

        @Override
        public String getLogCode() {
            return "EA_OPERATION_SIZE_ERROR";
        }

        @Override
        public String[] getCommentParams() {
            return new String[]{ memberCount };
        }
        
        /**
         * Emits an empty status element carrying m_atts. The debug flag is accepted for signature
         * compatibility but ignored.
         */
        public void parse(DocumentHandler dh, boolean debug) 
            throws Exception{
    		dh.startElement("status",m_atts);
    		dh.endElement("status");
        }        
    }
    
    /**
     * The attribute list is created by a field initializer, which runs right after super() and
     * before the constructor body. The overriding parse writes it and ignores the debug flag.
     */
    public static class RecordingTooOld extends StatusException
    {
        static final long serialVersionUID = 1L;
        
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
        		new String[]{"recording-too-old"});
        
        public RecordingTooOld()
        {
            super();
        }

        public String getCode()
        {
            return "recording-too-old";
        }

        @Override
        public String getLogCode() {
            return "EA_RECORDING_TOO_OLD";
        }
        
        public void parse(DocumentHandler dh, boolean debug) 
            throws Exception{
    		// Starting and immediately ending the element yields an empty status element with only
    		// the code attribute.
    		dh.startElement("status",m_atts);
    		dh.endElement("status");
        }       
    }

    /**
     * Same pattern as RecordingTooOld: a fixed code and a field-initialised attribute list written
     * by its own parse, with no trace even when debug is true.
     */
    public static class RecordingDurationZero extends StatusException
    {
        static final long serialVersionUID = 1L;
        
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"recording-duration-zero"});
        
        public RecordingDurationZero()
        {
            super();
        }

        public String getCode()
        {
            return "recording-duration-zero";
        }

        @Override
        public String getLogCode() {
            return "EA_RECORDING_DURATION_ZERO";
        }
        
        public void parse(DocumentHandler dh, boolean debug) 
            throws Exception{
            dh.startElement("status",m_atts);
            dh.endElement("status");
        }       
    }

    /**
     * Same single-element pattern, with code "active-host-not-found-stop-recording". getCode
     * returns the same string that the attribute list holds, so getMessage and other callers see
     * matching values.
     */
    public static class ActiveHostNotFoundStopRecording extends StatusException
    {
        static final long serialVersionUID = 1L;
        
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"active-host-not-found-stop-recording"});
        
        public ActiveHostNotFoundStopRecording()
        {
            super();
        }

        public String getCode()
        {
            return "active-host-not-found-stop-recording";
        }

        @Override
        public String getLogCode() {
            return "EA_ACTIVE_HOST_NOT_FOUND_STOP_RECORDING";
        }
        
        public void parse(DocumentHandler dh, boolean debug)
            throws Exception{
            dh.startElement("status",m_atts);
            dh.endElement("status");
        }
    }

    /**
     * Fixed-code status with its own parse. The log code "EA_OPERATION_CANCELED_ERROR" differs in
     * spelling from the code string, so searches over logs must use the log code.
     */
    public static class OperationCanceled extends StatusException
    {
        static final long serialVersionUID = 1L;
        
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
        		new String[]{"operation-canceled"});
        
        public OperationCanceled()
        {
            super();
        }

        public String getCode()
        {
            return "operation-canceled";
        }

        @Override
        public String getLogCode() {
            return "EA_OPERATION_CANCELED_ERROR";
        }
        
        public void parse(DocumentHandler dh, boolean debug) 
            throws Exception{
    		dh.startElement("status",m_atts);
    		dh.endElement("status");
        }       
    }

    /**
     * NotSupported and the three variants that follow differ only in their code string. All four
     * return "EA_NOT_SUPPORTED_ERROR" as log code and write an empty status element without a
     * trace.
     */
    public static class NotSupported extends StatusException{
        static final long serialVersionUID = 1L;
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"not-supported"});

        public NotSupported(){
            super();
        }

        public String getCode()
        {
            return "not-supported";
        }

        @Override
        public String getLogCode() {
            return "EA_NOT_SUPPORTED_ERROR";
        }

        public void parse(DocumentHandler dh, boolean debug) throws Exception{
    		dh.startElement("status",m_atts);
    		dh.endElement("status");
        }
    }

    /**
     * The code "not-supported-captivate-swf" is what distinguishes this case in the XML, because
     * its log code is shared with NotSupported.
     */
    public static class NotSupportedCaptivateSwf extends StatusException{
        static final long serialVersionUID = 1L;
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"not-supported-captivate-swf"});

        public NotSupportedCaptivateSwf(){
            super();
        }

        public String getCode()
        {
            return "not-supported-captivate-swf";
        }

        @Override
        public String getLogCode() {
            return "EA_NOT_SUPPORTED_ERROR";
        }

        public void parse(DocumentHandler dh, boolean debug) throws Exception{
    		dh.startElement("status",m_atts);
    		dh.endElement("status");
        }
    }

    /**
     * Writes code "not-supported-swf-only-captivate", again sharing the NotSupported log code.
     */
    public static class NotSupportedSwfOnlyCaptivate extends StatusException{
        static final long serialVersionUID = 1L;
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"not-supported-swf-only-captivate"});

        public NotSupportedSwfOnlyCaptivate(){
            super();
        }

        public String getCode()
        {
            return "not-supported-swf-only-captivate";
        }

        @Override
        public String getLogCode() {
            return "EA_NOT_SUPPORTED_ERROR";
        }

        public void parse(DocumentHandler dh, boolean debug) throws Exception{
    		dh.startElement("status",m_atts);
    		dh.endElement("status");
        }
    }

    /**
     * Writes code "not-supported-swf-only-presenter". Its parse, like the others in this group,
     * ignores the debug flag.
     */
    public static class NotSupportedSwfOnlyPresenter extends StatusException{
        static final long serialVersionUID = 1L;
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"not-supported-swf-only-presenter"});

        public NotSupportedSwfOnlyPresenter(){
            super();
        }

        public String getCode()
        {
            return "not-supported-swf-only-presenter";
        }

        @Override
        public String getLogCode() {
            return "EA_NOT_SUPPORTED_ERROR";
        }

        public void parse(DocumentHandler dh, boolean debug) throws Exception{
            dh.startElement("status",m_atts);
            dh.endElement("status");
        }
    }

    /**
     * Writes code "not-supported-presenter-version". The attribute list and getCode repeat the
     * same literal, so a change to one must be matched in the other.
     */
    public static class NotSupportedPresenterVersion extends StatusException{
        static final long serialVersionUID = 1L;
        protected AttributeList m_atts = new ActionResponse.Atts(new String[]{"code"},
                new String[]{"not-supported-presenter-version"});

        public NotSupportedPresenterVersion(){
            super();
        }

        public String getCode()
        {
            return "not-supported-presenter-version";
        }

        @Override
        public String getLogCode() {
            return "EA_NOT_SUPPORTED_ERROR";
        }

        public void parse(DocumentHandler dh, boolean debug) throws Exception{
            dh.startElement("status",m_atts);
            dh.endElement("status");
        }
    }

    /**
     * Wraps any throwable, storing it in m_e for comment parameters and registering it as the
     * standard cause, so getCause returns it during parsing.
     */
    public static class InternalError extends StatusException
    {
        static final long serialVersionUID = 1L;

        private Throwable m_e = null;

        private boolean m_showException;


        public InternalError(Throwable e)
        {
            super();
            m_e = e;
            // The one-argument form always allows the cause's text into the XML.
            m_showException = true;
            // initCause succeeds here because super() set no cause. Per the Throwable contract, a
            // second call would throw IllegalStateException, so the cause cannot be replaced
            // later.
            this.initCause(e);
        }

        public InternalError(Throwable e, boolean showException)
        {
            super();
            m_e = e;
            m_showException = showException;
            this.initCause(e);
        }

        public String getCode()
        {
            return "internal-error";
        }

        public void parse(DocumentHandler dh, boolean debug)
            throws Exception
        {
            // Ignores the caller's debug flag and passes m_showException with debugLevel 0. Output
            // is therefore at most the cause's toString line, never a full stack trace. For
            // example, with showException true and a cause of new IllegalStateException("x"), the
            // exception element holds "java.lang.IllegalStateException: x", while an SQLException
            // cause is replaced by a generic sentence.
            super.parse(dh, m_showException, 0);
        }

        @Override
        public String getLogCode() {
            return "EA_INTERNAL_ERROR";
        }

        public String[] getCommentParams(){
            // A throwable without a message yields a single empty string rather than null, so new
            // InternalError(new Exception()) gives {""}.
            return (m_e.getMessage() == null)? new String[]{""} : new String[]{m_e.getMessage()};
        }
    }

    /**
     * Asks the client to retry. Its parse always embeds the wrapped throwable's full stack trace,
     * whatever the debug flag says, so m_e must be non-null whenever parse runs.
     */
    public static class RequestRetry extends StatusException
    {
        static final long serialVersionUID = 1L;
        Throwable m_e;
        public RequestRetry(Throwable e)
        {
            super();
            m_e = e;
        }

        public String getCode()
        {
            return "request-retry";
        }

        public void parse(DocumentHandler dh, boolean debug)
            throws Exception
        {
            // The code attribute comes from getCode, so the element reads code="request-retry"
            // with no subcode attribute.
            dh.startElement("status", new ActionResponse.Atts(new String[]{"code"},
                    new String[]{getCode()}));
            // The trace sits between the start and end of the status element, so it becomes the
            // element's content.
            addTrace(dh, m_e);
            dh.endElement("status");
        }

        @Override
        public String getLogCode() {
            return "EA_REQUEST_RETRY";
        }

    }

    /**
     * Redirect outcome whose target is exposed only through getCqServerURL. The inherited parse
     * writes code "cqRedirect" and subcode "redirect" but not the URL.
     */
    public static class CQRedirect extends StatusException
    {
        static final long serialVersionUID = 1L;

        public CQRedirect(String cqServerURL)
        {
            super();
            this.cqServerURL = cqServerURL;
        }

        /**
         * The empty-string initializer runs before the constructor body, whatever its position in
         * the source, so the value passed to the constructor always replaces it, including a null.
         */
        private String cqServerURL = "";

        public String getCqServerURL()
        {
            return this.cqServerURL;
        }

        public String getSubcode()
        {
           return "redirect";
        }

        @Override
        public String getLogCode() {
            return "CQ_CONTENT";
        }

        @Override
        public String getCode() {
            return "cqRedirect";
        }
    }
    
    /**
     * Fixed-code redirect with no subcode. It shares the "NCUI" log code with NCUIRedirect, so
     * only the code string tells the two apart.
     */
    public static class LearnerViewRedirect extends StatusException
    {
        static final long serialVersionUID = 1L;
        
        public LearnerViewRedirect(){
            super();
        }
        
        public String getCode()
        {
            return "learner-view-redirect";
        }

        @Override
        public String getLogCode() {
            return "NCUI";
        }
    }

    /**
     * Base for CQ server failures. Each nested class keeps code "cq-server-error", adds its own
     * subcode, and relies on an implicit public no-argument constructor that calls
     * CQServerError().
     */
    public static class CQServerError extends StatusException
    {
        static final long serialVersionUID = 1L;
        
        public CQServerError(){
            super();
        }
        
        /**
         * Parses as code "cq-server-error" with subcode "no-connection".
         */
        public static class ConnectionError extends StatusException.CQServerError
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "no-connection";
            }

            @Override
            public String getLogCode() {
                return "CQ_CONTENT";
            }
        }

        /**
         * Parses as code "cq-server-error" with subcode "request-error".
         */
        public static class RequestError extends StatusException.CQServerError
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "request-error";
            }

            @Override
            public String getLogCode() {
                return "CQ_CONTENT";
            }
        }
        
        /**
         * Parses as code "cq-server-error" with subcode "configuration-error".
         */
        public static class ConfigurationError extends StatusException.CQServerError
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "configuration-error";
            }

            @Override
            public String getLogCode() {
                return "CQ_CONTENT";
            }
        }
        
        /**
         * Parses as code "cq-server-error" with subcode "repository-error".
         */
        public static class RepositoryError extends StatusException.CQServerError
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "repository-error";
            }

            @Override
            public String getLogCode() {
                return "CQ_CONTENT";
            }
        }

        @Override
        public String getLogCode() {
            return "CQ_CONTENT";
        }

        @Override
        public String getCode() {
            return "cq-server-error";
        }
    }
    
    /**
     * Fixed-code redirect. The inherited parse writes code "ncui-redirect" with no subcode.
     */
    public static class NCUIRedirect extends StatusException
    {
        static final long serialVersionUID = 1L;

        public NCUIRedirect(){
            super();
        }

        public String getCode()
        {
           return "ncui-redirect";
        }

        @Override
        public String getLogCode() {
            return "NCUI";
        }
    }
    
    /**
     * Parent of all access-denial outcomes. Each nested class keeps code "no-access" and adds its
     * own subcode, so new NoAccess.Denied() parses to a status element with code "no-access" and
     * subcode "denied". The plain NoAccess instance has a null subcode.
     */
    public static class NoAccess extends StatusException
    {
        static final long serialVersionUID = 1L;

        public NoAccess(){
            super();
        }

        /**
         * Plain denial. initExceptionMap registers it under "no-access#denied" for reconstruction
         * from a row.
         */
        public static class Denied extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "denied";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_DENIED";
            }
        }

        /**
         * Parses as code "no-access" with subcode "max-extension". It is not registered in
         * initExceptionMap, so getStatusException cannot rebuild it.
         */
        public static class MaxExtensionReached extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "max-extension";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_MAXEXTENSION";
            }
        }

        /**
         * Registered as "no-access#learner". Its implicit public constructor is what
         * getStatusException calls by reflection.
         */
        public static class NoLearnerAccess extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "learner";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_LEARNER";
            }
        }

        /**
         * Parses as code "no-access" with subcode "no-consent".
         */
        public static class NoConsent extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "no-consent";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_NO_CONSENT";
            }
        }

        /**
         * Parses as code "no-access" with subcode "no-passcode".
         */
        public static class NoPasscode extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "no-passcode";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_NO_PASSCODE";
            }
        }

        /**
         * Parses as code "no-access" with subcode "terms-rejected".
         */
        public static class TermsRejected extends StatusException.NoAccess {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "terms-rejected";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_TERMS_REJECTED";
            }
        }
        /**
         * Takes its subcode from the acceptance status object, so both constructors need a
         * non-null status. Its parse nests a no-access element, carrying principal, optional
         * account id and subcode, inside a status element whose code is "invalid" rather than the
         * "no-access" returned by getCode.
         */
        public static class TOSException extends StatusException.NoAccess {

        	static final long serialVersionUID = 1L;
        	private TOSAcceptanceStatus status = null;
        	protected AttributeList m_atts = null;
        	
        	public void parse(DocumentHandler dh, boolean debug) 
        	throws Exception {
        		dh.startElement("status", new ActionResponse.Atts(new String[]{"code"},
        				new String[]{"invalid"}));
        		// When debug is set, the trace is written first, so it precedes the no-access
        		// element inside status.
        		if (debug) {
        			addTrace(dh, this);
        		}
        		dh.startElement("no-access", m_atts);
        		dh.endElement("no-access");
        		dh.endElement("status");
        	}
        	public TOSException(TOSAcceptanceStatus status, String principalId, String accountId)
        	{
        		this.status = status;
        		// Attribute order here is account-id, principal-id, subcode. The value array must
        		// keep that same order, because names and values are paired by position.
        		m_atts = new ActionResponse.Atts(
        				new String[] {"account-id", "principal-id", "subcode"}, 
        				new String[] { accountId, principalId, status.getStatusCode()});

        	}

        	/**
        	 * Variant without an account: the no-access element then carries only principal-id and
        	 * subcode.
        	 */
        	public TOSException(TOSAcceptanceStatus status,String principalId )
        	{
        		this.status = status;
        		m_atts = new ActionResponse.Atts(
        				new String[] {"principal-id", "subcode"}, 
        				new String[] {principalId, status.getStatusCode()});
        	}



        	public String getSubcode() {
        		// Evaluated on every call, so the subcode follows whatever the stored status
        		// object reports at that moment.
        		return status.getStatusCode();
        	}

        	public String getLogCode() {
        		return "WA_NO_ACCESS_TOS_EXCEPTION";
        	}
        }	
        /**
         * Registered as "no-access#no-login" in initExceptionMap.
         */
        public static class NoLogin extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "no-login";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_NO_LOGIN";
            }
        }

        /**
         * Parses as code "no-access" with subcode "invalid-domain".
         */
        public static class InvalidDomain extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "invalid-domain";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_INVALID_DOMAIN";
            }
        }
        
        /**
         * Parses as code "no-access" with subcode "session-expired".
         */
        public static class SessionExpired extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "session-expired";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_SESSION_EXPIRED";
            }
        }

        /**
         * Parses as code "no-access" with subcode "ticket-expired".
         */
        public static class TicketExpired extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "ticket-expired";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_TICKET_EXPIRED";
            }
        }

        /**
         * Its log code "WA_QUOTA_EXPIRED" lacks the NO_ACCESS segment that most siblings use,
         * although the XML still reads code "no-access".
         */
        public static class QuotaExpired extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "quota-expired";
            }

            @Override
            public String getLogCode() {
                return "WA_QUOTA_EXPIRED";
            }
        }

        public static class VirtualClassroomFeatureDisabled extends StatusException.NoAccess
        {
        	static final long serialVersionUID = 1L;

        	public String getSubcode()
        	{
        		return "virtual-classroom-feature-disabled";
        	}

        	@Override
        	public String getLogCode() {
        		return "WA_NO_ACCESS_NO_LOGIN";
        	}        	
        }

        /**
         * Writes its own attribute list (code, subcode, type and, when given, acl-type) as a
         * single status element and never adds a trace. Its getCommentParams exposes the same type
         * values.
         */
        public static class NoQuota extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            private String m_type;

            private String m_aclType;
           
            protected AttributeList m_atts = null;
            
            public NoQuota(String type){
                m_type = type;
                // getSubcode returns a constant, so calling it before the fields are fully set
                // still yields "no-quota". The code attribute repeats the "no-access" literal
                // instead of calling getCode.
                m_atts = new ActionResponse.Atts(new String[]{"code", "subcode", "type"},
                        new String[]{"no-access", 
                                     this.getSubcode(),
                                     type});
            }
            
            public NoQuota(String type, String aclType){
                m_type = type;
                m_aclType = aclType;
                // With both values, the element has four attributes. A null aclType is still
                // written as an attribute value, because the names list always includes acl-type
                // here.
                m_atts = new ActionResponse.Atts(new String[]{"code", "subcode", "type","acl-type"},
                        new String[]{"no-access", 
                                     this.getSubcode(),
                                     type,
                                     aclType});
            }

            public String getSubcode()
            {
               return "no-quota";
            }

            public String getType()
            {
                return m_type;
            }
            
            public void parse(DocumentHandler dh, boolean debug) 
                throws Exception{
        		dh.startElement("status",m_atts);
        		dh.endElement("status");
            }
            

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NO_QUOTA";
            }

            @Override
            public String[] getCommentParams() {
                // With the one-argument constructor, the acl type is still null, so the array is
                // {type, null}.
                return new String[]{ m_type, m_aclType};
            }
        }

        /**
         * Registered as "no-access#not-available".
         */
        public static class NotAvailable extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "not-available";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NOT_AVAILABLE";
            }
        }

        /**
         * Reports its subcode as "no-connection" but uses a log code from the database-timeout
         * family, "ES_DB_CONNECTION_TIME_OUT".
         */
        public static class NoConnection extends StatusException.NoAccess {

            @Override
            public String getSubcode() {
                return "no-connection";
            }

            @Override
            public String getLogCode() {
                return "ES_DB_CONNECTION_TIME_OUT";
            }
        }
        
        public static class NoServer extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            protected AttributeList m_atts = null;
            
            
            public NoServer(String lang) {
                m_atts = new ActionResponse.Atts(new String[]{"lang"},
                        new String[]{lang});
            }


            public String getSubcode()
            {
               return "no-server";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NO_SERVER";
            }
        }

        /**
         * Registered as "no-access#no-retry" in initExceptionMap.
         */
        public static class NoRetry extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "no-retry";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NO_RETRY";
            }
        }

        /**
         * The secure path is exposed only through getSecurePath. The inherited parse writes just
         * code "no-access" and subcode "not-secure".
         */
        public static class NotSecure extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            private String m_securePath = null;

            public NotSecure(String securePath)
            {
                m_securePath = securePath;
            }

            public String getSubcode()
            {
               return "not-secure";
            }

            public String getSecurePath()
            {
                return m_securePath;
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NOT_SECURE";
            }
        }
        
        /**
         * Parses as code "no-access" with subcode "no-external-user-modification".
         */
        public static class NoExternalUserModification extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "no-external-user-modification";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NO_EXTERNAL_USER_MODIFICATION";
            }
             
        }
        
        /**
         * Registered as "no-access#account-expired".
         */
        public static class AccountExpired extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "account-expired";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_ACCOUNT_EXPIRED";
            }
        }

        /**
         * Registered as "no-access#pending-license".
         */
        public static class PendingLicenseAgreement extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "pending-license";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_PENDING_LICENSE";
            }
        }

        /**
         * Registered as "no-access#pending-activation".
         */
        public static class PendingActivation extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "pending-activation";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_PENDING_ACTIVATION";
            }
        }

        /**
         * Registered as "no-access#no-license-file".
         */
        public static class NoLicenseFile extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "no-license-file";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_NO_LICENSE_FILE";
            }
        }

        /**
         * Registered as "no-access#account-suspended-by-hosted".
         */
        public static class AccountSuspendedByHosted extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "account-suspended-by-hosted";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_ACCOUNT_SUSPENDED_BY_HOSTED";
            }
        }
        /**
         * Registered as "no-access#account-under-maintenance".
         */
        public static class AccountUnderMaintenance extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "account-under-maintenance";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_ACCOUNT_UNDER_MAINTENANCE";
            }
        }
       
        /**
         * Like TOSException, its parse writes a status element with code "invalid" and a nested
         * no-access element, here carrying redirect-url and account-id. getSubcode is therefore
         * not written into the XML by its own parse.
         */
        public static class AccountSuspended extends StatusException.NoAccess{
            static final long serialVersionUID = 1L;
            String redirectURL = "/";
            
            protected AttributeList m_atts = null;
            
            public AccountSuspended(String redirectURL, String accountId) {
                // Both values may be null, as in the probe instance built by initExceptionMap, and
                // are then written as null attribute values.
                m_atts = new ActionResponse.Atts(new String[]{"redirect-url", "account-id"},
                        new String[]{redirectURL, accountId});
            }

            public String getSubcode()
            {
               return "account-suspended";
            }
            
            public void parse(DocumentHandler dh, boolean debug) 
                throws Exception {
                // The outer status element has only a code attribute, so the suspension shows up
                // only as the nested element's attributes.
                dh.startElement("status",new ActionResponse.Atts(new String[]{"code"},
                        new String[]{"invalid"}));
                if (debug) {
                    addTrace(dh,this);
                }
                dh.startElement("no-access", m_atts );
                dh.endElement("no-access");
                dh.endElement("status");
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_ACCOUNT_SUSPENDED";
            }

        }
        
        /**
         * Its parse writes a status element with code "invalid" and subcode "password-expired",
         * then a nested no-access element with account-id and user-id.
         */
        public static class PasswordExpired extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;
            protected AttributeList m_atts = null;
            
            public PasswordExpired(String accountId, String userId) {
                m_atts = new ActionResponse.Atts(new String[]{"account-id", "user-id"},
                        new String[]{accountId, userId});
            }
            
            public String getSubcode()
            {
               return "password-expired";
            }
            
            public void parse(DocumentHandler dh, boolean debug) 
                throws Exception{
                // The subcode comes from getSubcode, so the outer element reads code="invalid"
                // subcode="password-expired".
                dh.startElement("status",
                        new ActionResponse.Atts(new String[]{"code", "subcode"},
                        new String[]{"invalid", 
                                     this.getSubcode()}));
                // With debug on, the trace of this exception goes between the status start tag and
                // the no-access element.
                if (debug){
                    addTrace(dh,this);
                }
                dh.startElement("no-access", m_atts );
                dh.endElement("no-access");
                dh.endElement("status");
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_PASSWORD_EXPIRED";
            }

        }
        
        /**
         * Registered as "no-access#sco-not-started".
         */
        public static class ScoNotStarted extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "sco-not-started";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_SCO_NOT_STARTED";
            }
        }
        
        /**
         * Its log code "NO_ACCESS_SOURCE_SCO" has neither the WA_ nor the EA_ prefix used by most
         * siblings.
         */
        public static class DeniedOnSourceSco extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "no-access-source-sco";
            }

            @Override
            public String getLogCode() {
                return "NO_ACCESS_SOURCE_SCO";
            }
        }

        /**
         * Registered as "no-access#sco-expired".
         */
        public static class ScoExpired extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "sco-expired";
            }

            @Override
            public String getLogCode() {
                return "WA_NO_ACCESS_SCO_EXPIRED";
            }
        }
        
        /**
         * The zone passed in is kept in the public final field rightZone for callers to read
         * directly. It is not written into the status XML.
         */
        public static class WrongZone extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;
            
            public final long rightZone;
            
            public WrongZone(long zone)
            {
                rightZone = zone;
            }

            public String getSubcode()
            {
               return "wrong-zone";
            }

            @Override
            public String getLogCode() {
                return "EA_NO_ACCESS_WRONG_ZONE";
            }
        }
        
        /**
         * Does not override getLogCode, so it reports the parent NoAccess value
         * "EA_NO_ACCESS_LEARNING_PATH_BLOCKED".
         */
        public static class LearningPathBlocked extends StatusException.NoAccess
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
               return "learning-path-blocked";
            }
        }

        /**
         * Parses as code "no-access" with subcode "limit-reached".
         */
        public static class LimitReached extends StatusException.NoAccess {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "limit-reached";
            }

            @Override
            public String getLogCode() {
                return "LIMIT_REACHED";
            }
        }

        /**
         * Parses as code "no-access" with subcode "cancelled".
         */
        public static class Cancelled extends StatusException.NoAccess {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "cancelled";
            }

            @Override
            public String getLogCode() {
                return "CANCELLED";
            }
        }

        /**
         * Parses as code "no-access" with subcode "named-host-meeting-limit".
         */
        public static class NamedHostMeetingLimit extends StatusException.NoAccess {

        	static final long serialVersionUID = 1L;

        	public String getSubcode()
        	{
        		return "named-host-meeting-limit";
        	}

        	@Override
        	public String getLogCode() {
        		return "NAMED_HOST_MEETING_LIMIT";
        	}
        }

        /**
         * Parses as code "no-access" with subcode "named-host-virtualclassroom-limit".
         */
        public static class NamedHostVirtualClassroomLimit extends StatusException.NoAccess {

            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "named-host-virtualclassroom-limit";
            }

            @Override
            public String getLogCode() {
                return "NAMED_HOST_VIRTUALCLASSROOM_LIMIT";
            }
        }

        /**
         * Shared by every nested class, since none of them overrides getCode. This is what keeps
         * the "no-access" code common to the whole group.
         */
        public String getCode()
        {
            return "no-access";
        }

        @Override
        public String getLogCode() {
            // Used by NoAccess itself and by any nested class that does not override it. In this
            // group, only LearningPathBlocked relies on it.
            return "EA_NO_ACCESS_LEARNING_PATH_BLOCKED";
        }
    }


    /**
     * Status for an external error with a caller-chosen subcode. It can also carry a list of
     * Invalid instances, each written as a child element named after the code.
     */
    public static class ExtError extends StatusException
    {
        static final long serialVersionUID = 1L;

        private List m_list;

        /**
         * Only used by parse when non-null. The constructors here never assign it, so without a
         * subclass setting it parse skips that branch.
         */
        protected AttributeList m_atts = null;

        public List getList() {return m_list;}

        public AttributeList getAttributeList() {
            return m_atts;
        }
        
        private String m_subcode;


        /**
         * Used by getStatusException for rows whose code is "ext-error", passing the row's subcode
         * through unchanged.
         */
        public ExtError(String subcode)
        {
            super();
            m_subcode = subcode;
        }

        public ExtError(String subcode, List list)
        {
            super();
            m_subcode = subcode;
            m_list = list;
        }

        public String getCode()
        {
            return "ext-error";
        }

        public String getSubcode()
        {
            return m_subcode;
        }

        public void parse(DocumentHandler dh, boolean debug)
            throws Exception
        {
            String code = getCode();
            // The subcode attribute is always present here, even when m_subcode is null.
            dh.startElement("status",
                            new ActionResponse.Atts(new String[]{"code", "subcode"},
                                                    new String[]{code, getSubcode()}));
            if (null != m_atts)
            {
                if (debug)
                    StatusException.addTrace(dh, this);

                // The child element takes its name from the code, so it appears as an ext-error
                // element nested inside status.
                dh.startElement(code, m_atts);
                dh.endElement(code);
            }

            if (null != m_list)
            {
                Iterator i = m_list.iterator();
                while (i.hasNext())
                {
                    // Every list element must be an Invalid, or the cast throws
                    // ClassCastException. Its protected m_atts is readable because both classes
                    // are nested in StatusException.
                    StatusException.Invalid e = (StatusException.Invalid)i.next();
                    if (debug)
                        StatusException.addTrace(dh, e);

                    // Each list entry's attributes go under an ext-error element rather than the
                    // invalid element Invalid.parse would use. The debug trace, when present,
                    // comes before each one.
                    dh.startElement(code, e.m_atts);
                    dh.endElement(code);
                }
            }
            dh.endElement("status");
        }

        @Override
        public String getLogCode() {
            return "EA_EXT_ERROR";
        }
    }


    /**
     * Base for validation failures. Nested subclasses fill m_atts with field, type and subcode
     * values, while the public constructor wraps several Invalid instances in m_list so that one
     * response reports them all.
     */
    public static class Invalid extends StatusException
    {
        static final long serialVersionUID = 1L;

        private List m_list;

        protected AttributeList m_atts = null;

        /**
         * Optional extra details written inside an extra-info element by parse. Each value must be
         * an ActionResponse.Response, because parse casts it before writing.
         */
        protected Map<String, Object> m_extraInfo = null;

        public List getList() {return m_list;}

        public AttributeList getAttributeList() {
            return m_atts;
        }

        public Map<String, Object> getExtraInfo() {
            return m_extraInfo;
        }

        /**
         * Range violation. Which of min and max appear as attributes depends on which bounds are
         * non-null.
         */
        public static class Range extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_min;
            private String m_max;

            public Range(String field, int type, String min, String max)
            {
                super();

                m_min = min;
                m_max = max;

                // Only a max bound: the attributes omit min. Range("size", t, null, "10") yields
                // field, type, subcode "range" and max "10".
                if (min == null && max != null)
                {
                    m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "max"},
                                                                                    new String[]{field, Row.typeName(type), "range", max});
                }
                else if (min != null && max == null)
                {
                    // Only a min bound, so max is left out of the attributes.
                    m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min"},
                                                                                    new String[]{field, Row.typeName(type), "range", min});
                }
                else
                {
                    // Both bounds present, or both null. In the both-null case, both attributes
                    // are still written with null values, as with the probe instance in
                    // initExceptionMap.
                    m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min", "max"},
                                            new String[]{field, Row.typeName(type), "range", min, max});
                }
            }

            public Range(String field, int type, int min, int max)
            {
                // String.valueOf never returns null for an int, so this form always takes the
                // both-bounds branch. For example, Range("age", t, 1, 120) stores min "1" and max
                // "120".
                this(field, type, String.valueOf(min), String.valueOf(max));
            }

            public String getSubcode()
            {
               return "range";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_RANGE";
            }

            @Override
            public String[] getCommentParams() {
                // Either entry is null when that bound was not supplied.
                return new String[]{ m_min, m_max };
            }
        }

        public static class SessionScheduleConflict extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            /**
             * Fixed lookup from the four known conflict subcodes to their log codes. It is built
             * once per class load by an initializer block in an anonymous HashMap subclass.
             */
            private static final Map<String, String> subcodeToLogCodeMap = new HashMap<String, String>() {{
                put("session-schedule-conflict", "WA_SESSION_SCHEDULE_CONFLICT");
                put("session-schedule-conflict-on-license-and-room", "WA_SESSION_SCHEDULE_CONFLICT_ON_LICENSE_AND_ROOM");
                put("session-schedule-conflict-on-room", "WA_SESSION_SCHEDULE_CONFLICT_ON_ROOM");
                put("session-schedule-conflict-on-license", "WA_SESSION_SCHEDULE_CONFLICT_ON_LICENSE");
            }};


            private String m_subcode;
            private String m_sessionname;
            private String m_seminarname;

            public SessionScheduleConflict(String field, int type, String subcode, String sessionname, String seminarname){
                super();

                m_sessionname = sessionname;
                m_seminarname = seminarname;
                m_subcode = subcode;

                // The attribute names min and max carry the session name and the seminar name
                // here, and the subcode is whatever the caller passed.
                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min", "max"},
                        new String[]{field, Row.typeName(type), subcode, sessionname, seminarname});                   
            }

            public String getSubcode()
            {
                return m_subcode;
            }

            @Override
            public String getLogCode() {
                // Any subcode outside the four map keys returns null as the log code.
                return subcodeToLogCodeMap.get(m_subcode);
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_sessionname, m_seminarname };
            }

        }
        
        /**
         * Attributes reuse the min and max names to carry the quota threshold and the schedule
         * buffer respectively.
         */
        public static class LargrSessionScheduleError extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;
            private String m_quotaTreshold;
            private String m_scheduleBuffer;

            public LargrSessionScheduleError(String field, int type, String quotaTreshold, String scheduleBuffer){
                super();

                m_quotaTreshold = quotaTreshold;
                m_scheduleBuffer = scheduleBuffer;

                // The subcode literal here must match getSubcode, because the attribute list does
                // not call it.
                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min", "max"},
                        new String[]{field, Row.typeName(type),"large-session-schedule-error", quotaTreshold, scheduleBuffer});                   
            }

            public String getSubcode()
            {
               return "large-session-schedule-error";
            }

            @Override
            public String getLogCode() {
                return "WA_LARGE_SESSION_SCHEDULE_ERROR";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_quotaTreshold, m_scheduleBuffer };
            }
        }

        /**
         * Lower-bound failure. Both constructors end in the String form, so the min attribute is
         * always the text form of the bound.
         */
        public static class ValueGreaterThanOrEqual extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_min;

            public ValueGreaterThanOrEqual(String field, int type, String min)
            {
                super();

                m_min = min;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min"},
                                            new String[]{field, Row.typeName(type), "value-gte", min});
            }

            public ValueGreaterThanOrEqual(String field, int type, long min)
            {
                // The long is converted with String.valueOf, so ValueGreaterThanOrEqual("count",
                // t, 5L) writes min "5".
                this(field, type, String.valueOf(min));
            }

            public String getSubcode()
            {
               return "value-gte";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_VALUE_GTE";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_min };
            }
        }

        /**
         * Upper-bound failure. The bound is written under the max attribute with subcode
         * "value-lte".
         */
        public static class ValueLessThanOrEqual extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            String m_max;

            public ValueLessThanOrEqual(String field, int type, String max)
            {
                super();

                m_max = max;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "max"},
                                            new String[]{field, Row.typeName(type), "value-lte", max});
            }

            /**
             * The long argument, though named min, is converted and stored as the max bound.
             */
            public ValueLessThanOrEqual(String field, int type, long min)
            {
                this(field, type, String.valueOf(min));
            }

            public String getSubcode()
            {
               return "value-lte";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_VALUE_LTE";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_max };
            }
        }

        /**
         * Duplicate-value failure. The three-argument form also attaches extra info, which
         * Invalid.parse then writes in an extra-info element.
         */
        public static class Duplicate extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;

            public Duplicate(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "duplicate"});
            }

            public Duplicate(String field, int type, Map<String, Object> extraInfo)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "duplicate"});
                // Setting this is the only difference from the two-argument form. When it is null,
                // parse writes no extra-info element.
                m_extraInfo = extraInfo;
            }


            public String getSubcode()
            {
               return "duplicate";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_DUPLICATE";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }

        /**
         * Duplicate account name. Its attributes are accountName, status and subcode, with no
         * field or type attributes.
         */
        public static class DuplicateAccountName extends StatusException.Invalid
        {
            public static String ACCOUNT_CREATING = "account-creating";
            public static String ACCOUNT_CREATED = "account-created";
            static final long serialVersionUID = 1L;

            public DuplicateAccountName(String accountName, String status)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"accountName", "status", "subcode"},
                        new String[]{accountName, status, "duplicate-account-name"});
            }

            public DuplicateAccountName(String accountName, Map<String, Object> extraInfo, String status)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"accountName", "status", "subcode"},
                        new String[]{accountName, status, "duplicate-account-name"});
                // As with Duplicate, the map values must be ActionResponse.Response instances for
                // parse to write them.
                m_extraInfo = extraInfo;
            }


            public String getSubcode()
            {
                return "duplicate-account-name";
            }

            @Override
            public String getLogCode() {
                // This class has no getCommentParams override, so the inherited null is returned.
                return "DUPLICATE_ACCOUNT_NAME";
            }
        }

        /**
         * Missing-value failure. The comment parameters give the field and the raw numeric type,
         * so Missing("login", 0) returns {"login", "0"}.
         */
        public static class Missing extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field = null;
            private int m_type = 0;

            public Missing(String field, int type)
            {
                super();
                m_field = field;
                m_type = type;
                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                new String[]{field, Row.typeName(type), "missing"});
            }

            public String getSubcode()
            {
               return "missing";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_MISSING";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field, String.valueOf(m_type) };
            }
        }
        
        /**
         * Uses the same "missing" subcode and log code as Missing but adds an interaction-id
         * attribute. The interaction id is left out of the comment parameters and is read through
         * getIntercation.
         */
        public static class MissingIntercation extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field = null;
            private int m_type = 0;
            private long m_interactionId;

            public MissingIntercation(String field, int type, long interactionId)
            {
                super();
                m_field = field;
                m_type = type;
                m_interactionId = interactionId;
                // Long.toString turns the id into text, so an id of 42 is written as
                // interaction-id="42".
                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "interaction-id"},
                                new String[]{field, Row.typeName(type), "missing", Long.toString(interactionId)});
            }

            public String getSubcode()
            {
               return "missing";
            }
            
            public long getIntercation() {
                return m_interactionId;
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_MISSING";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field, String.valueOf(m_type)};
            }
        }

        /**
         * Format failure. The subcode defaults to "format", but the four-argument form replaces it
         * with the given rule. The log code stays "WA_INVALID_FORMAT" either way.
         */
        public static class Format extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field = null;
            private int m_type = 0;

            private String m_subcode = "format";

            public Format(String field, int type){
                super();
                m_field = field;
                m_type = type;

                // m_subcode is already "format" at this point, because field initializers run
                // before the constructor body.
                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                        new String[]{field, Row.typeName(type), m_subcode});
            }

            public Format(String field, int type, String rule, String ruleConstraint){
                super();
                m_field = field;
                m_type = type;
                // The rule becomes the subcode, and the next statement writes ruleConstraint under
                // the min attribute name.
                m_subcode = rule;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min"},
                                    new String[]{field, Row.typeName(type), m_subcode, ruleConstraint});
            }

            public String getSubcode(){
               return m_subcode;
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_FORMAT";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field, String.valueOf(m_type)};
            }
        }

        /**
         * Telephony field failure. The three-argument form adds a telephony-adaptor attribute, and
         * the adaptor field otherwise stays as the empty string.
         */
        public static class TelephonyField extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_telephonyAdaptor = "";

            public TelephonyField(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), this.getSubcode()});
            }

            public TelephonyField(String field, int type, String telephonyAdaptor)
            {
                super();

                // This must be set before the attribute list is built below, because that list
                // reads the field through getTelephonyAdaptor. Otherwise it would write the
                // initial empty string.
                m_telephonyAdaptor = telephonyAdaptor;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "telephony-adaptor"},
                                                    new String[]{field, Row.typeName(type), this.getSubcode(), this.getTelephonyAdaptor()});
            }

            public String getSubcode()
            {
               return "telephony-field";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_TELEPHONY_FIELD";
            }

            public String getTelephonyAdaptor()
            {
                return m_telephonyAdaptor;
            }
        }

        /**
         * Wrong passcode for a field. It shares the log code "WA_INVALID_PASSCODE" with
         * RecordingPasscode, but the subcodes differ.
         */
        public static class Passcode extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;
            public Passcode(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), this.getSubcode()});
            }


            public String getSubcode()
            {
               return "invalid-passcode";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_PASSCODE";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }

        /**
         * Same shape as Passcode, with subcode "invalid-recording-passcode".
         */
        public static class RecordingPasscode extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;
            public RecordingPasscode(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                        new String[]{field, Row.typeName(type), this.getSubcode()});
            }


            public String getSubcode()
            {
                return "invalid-recording-passcode";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_PASSCODE";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }


        /**
         * Reports that a recording job is still running for the given field, using subcode
         * "invalid-recording-job-in-progress".
         */
        public static class RecordingJobInProgress extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;
            public RecordingJobInProgress(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                        new String[]{field, Row.typeName(type), this.getSubcode()});
            }


            public String getSubcode()
            {
                return "invalid-recording-job-in-progress";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_RECORDING_JOB_IN_PROGRESS";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }

        /**
         * Registered as "invalid#no-such-item". getStatusException rebuilds it through its
         * (String, int) constructor using the row's field and type.
         */
        public static class NoSuchItem extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;
            public NoSuchItem(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "no-such-item"});
            }


            public String getSubcode()
            {
               return "no-such-item";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_NO_SUCH_ITEM";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }

        /**
         * Not-allowed failure. The field is exposed through getField and is the sole comment
         * parameter.
         */
        public static class NotAllowed extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;
            public NotAllowed(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "not-allowed"});
            }

            public String getSubcode()
            {
               return "not-allowed";
            }

            public String getField() { return m_field; }

            @Override
            public String getLogCode() {
                return "WA_INVALID_NOT_ALLOWED";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }

        /**
         * Invalid command. The command is written under a "command" attribute instead of "field",
         * and the type attribute always comes from Row.typeName(0).
         */
        public static class InvalidCommand extends StatusException.Invalid
        {
            private static final String SUBCODE = "invalid-command";

            private static final long serialVersionUID = -3160289643775164182L;

            private String command;

            public InvalidCommand(String command)
            {
                super();
                this.command = command;
                m_atts = new ActionResponse.Atts(new String[]{"command", "type", "subcode"},
                                                    new String[]{command, Row.typeName(0), "invalid-command"});
            }


            public String getSubcode()
            {
               return "invalid-command";
            }

            public String getCommand()
            {
                return command;
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_COMMAND";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ command };
            }
        }

        /**
         * Illegal value for a field. It has the same shape as NotAllowed, including a getField
         * accessor.
         */
        public static class IllegalValue extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            private String m_field;
            public IllegalValue(String field, int type)
            {
                super();

                m_field = field;

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "illegal-value"});
            }


            public String getSubcode()
            {
               return "illegal-value";
            }

            public String getField() { return m_field; }

            @Override
            public String getLogCode() {
                return "WA_INVALID_ILLEGAL_VALUE";
            }

            @Override
            public String[] getCommentParams() {
                return new String[]{ m_field };
            }
        }

        /**
         * Registered as "invalid#illegal-operation". It has no getCommentParams override, so the
         * base null applies.
         */
        public static class IllegalOperation extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public IllegalOperation(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "illegal-operation"});
            }


            public String getSubcode()
            {
               return "illegal-operation";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_ILLEGAL_OPERATION";
            }
        }

        /**
         * Registered as "invalid#illegal-parent". It can be rebuilt from a row through its
         * (String, int) constructor.
         */
        public static class IllegalParent extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public IllegalParent(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "illegal-parent"});
            }


            public String getSubcode()
            {
               return "illegal-parent";
            }

            @Override
            public String getLogCode() {
                return "WA_INVALID_ILLEGAL_PARENT";
            }
        }

        /**
         * Capacity failure reported as an Invalid, using subcode "cluster-capacity-overload".
         */
        public static class ClusterCapacityOverload extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public ClusterCapacityOverload(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "cluster-capacity-overload"});
            }

            public String getSubcode() { return "cluster-capacity-overload"; }

            @Override
            public String getLogCode() {
                return "WA_CLUSTER_CAPACITY_OVERLOAD";
            }
        }

        /**
         * Registered as "invalid#recording-download-in-progress" in initExceptionMap.
         */
        public static class RecDwnldInProgress extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public RecDwnldInProgress(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "recording-download-in-progress"});
            }

            public String getSubcode() { return "recording-download-in-progress"; }

            @Override
            public String getLogCode() {
                return "WA_RECORDING_DOWNLOAD_IN_PROGRESS";
            }
        }

        /**
         * Registered as "invalid#recording-is-in-progress" in initExceptionMap.
         */
        public static class RecIsInProgress extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public RecIsInProgress(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "recording-is-in-progress"});
            }

            public String getSubcode() { return "recording-is-in-progress"; }

            @Override
            public String getLogCode() {
                return "WA_RECORDING_IS_IN_PROGRESS";
            }

        }

        /**
         * Carries only a subcode attribute, so the invalid element has no field or type.
         */
        public static class NoUserFound extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public NoUserFound()
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"subcode"},
                                                    new String[]{"no-user-found"});
            }

            public String getSubcode() { return "no-user-found"; }

            @Override
            public String getLogCode() {
                return "WA_NO_USER_FOUND";
            }
        }

        public static class InvalidMP4CreditRefund extends StatusException.Invalid
        {
        	static final long serialVersionUID = 1L;
        	Boolean m_refund;
        	public InvalidMP4CreditRefund(Boolean refund){
        		super();
        		m_refund = refund;
        		m_atts = new ActionResponse.Atts(new String[]{"type", "subcode"},
        														new String[]{(m_refund ? "refund" : "revoke"), "invalid-mp4-credit-refund"});
        	}
        	
            public String getSubcode(){ return "invalid-mp4-credit-refund";}
            
            @Override
            public String getLogCode(){
                return "WA_INVALID_MP4_CREDIT_REFUND";
            }
        }
        
        public static class InvalidType extends StatusException.Invalid
        {
        	static final long serialVersionUID = 1L;
        	
        	public InvalidType(String field){
        		super();
        		// Only field and subcode are written, with no type attribute.
        		m_atts = new ActionResponse.Atts(new String[]{"field", "subcode"},
        														new String[]{field, "invalid-type"});
        	}
        	
            public String getSubcode(){ return "invalid-type";}
            
            @Override
            public String getLogCode(){
                return "WA_INVALID_TYPE";
            }
        }

        /**
         * User suspension reported under code "invalid". It leaves m_atts null and writes its
         * lock-out value through its own parse instead.
         */
        public static class UserSuspended extends StatusException.Invalid
        {
        	static final long serialVersionUID = 1L;

        	private String lockOut;
        	public UserSuspended(String lockOut)
        	{
        		super();
        		this.lockOut = lockOut;
        	}

        	public void parse(DocumentHandler dh, boolean debug)
        	throws Exception
        	{
        		// getCode is inherited from Invalid, so the element reads code="invalid"
        		// subcode="user-suspended".
        		dh.startElement("status",new ActionResponse.Atts(new String[] { "code", "subcode" }, new String[] {
                    getCode(), getSubcode() }));
        		if(debug)
        			addTrace(dh, this);

        		// The lock-out value goes in a child param element as its value attribute, and may
        		// be null.
        		dh.startElement("param",new ActionResponse.Atts(new String[] { "value" }, new String[] { lockOut }));
    			dh.endElement("param");
        		
        		dh.endElement("status");
        	}

        	public String getSubcode() { return "user-suspended"; }

        	@Override
        	public String getLogCode() {
        		return "WA_NO_ACCESS_USER_SUSPENDED";
        	}
        }
        /**
         * Registered as "invalid#moving-course-to-curr-resource-folder-not-allowed". Its log code
         * uses a different wording from the subcode.
         */
        public static class MovingCourseToCurrNotAllowed extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public MovingCourseToCurrNotAllowed(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "moving-course-to-curr-resource-folder-not-allowed"});
            }


            public String getSubcode()
            {
               return "moving-course-to-curr-resource-folder-not-allowed";
            }

            @Override
            public String getLogCode() {
                return "WA_ILLEGAL_CURR_RESOURCE_FOLDER";
            }
        }
        
        /**
         * Registered as "invalid#moving-linked-course-not-allowed" in initExceptionMap.
         */
        public static class MovingLinkedCourseNotAllowed extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public MovingLinkedCourseNotAllowed(String field, int type)
            {
                super();

                m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode"},
                                                    new String[]{field, Row.typeName(type), "moving-linked-course-not-allowed"});
            }


            public String getSubcode()
            {
               return "moving-linked-course-not-allowed";
            }

            @Override
            public String getLogCode() {
                return "WA_MOVING_LINKED_COURSE_NOT_ALLOWED";
            }
        }
        
        public static class AddingGroupToNamedGroupNotAllowed extends StatusException.Invalid
        {
        	static final long serialVersionUID = 1L;
        	
        	public String getSubcode()
        	{
        		return "adding-group-not-allowed";
        	}
        	
        	public String getLogCode()
        	{
        		return "WA_ADDING_GROUP_TO_NAMED_GROUP_NOT_ALLOWED";
        	}
        	
        	public AddingGroupToNamedGroupNotAllowed()
        	{
        		super();
        		
        		// getSubcode returns a constant, so it gives "adding-group-not-allowed" even
        		// though it is called during construction.
        		m_atts = new ActionResponse.Atts(new String[]{"subcode"}, new String[]{ this.getSubcode() });
        	}
        }

        public static class SeminarSessionIsRunning extends StatusException.Invalid
        {
            static final long serialVersionUID = 1L;

            public String getSubcode()
            {
                return "seminar-session-is-running";
            }

            public String getLogCode()
            {
                return "SEMINAR_SESSION_IS_RUNNING";
            }

            public SeminarSessionIsRunning()
            {
                super();

                // As in the class above, the attribute list holds only the subcode.
                m_atts = new ActionResponse.Atts(new String[]{"subcode"}, new String[]{this.getSubcode()});
            }
        }

        /**
         * Does not override getLogCode, so it reports the Invalid default "WA_INVALID". The
         * schedule buffer is the only comment parameter.
         */
        public static class SeminarMoveLargeSessionConflict extends StatusException.Invalid {

            private static final long serialVersionUID = 207175691824829008L;

            private String m_scheduleBuffer ;

            public SeminarMoveLargeSessionConflict(String scheduleBuffer)
            {
                super();

                m_scheduleBuffer = scheduleBuffer;

                // The schedule-buffer attribute sits alongside the subcode, with no field or type.
                m_atts = new ActionResponse.Atts(new String[]{"subcode", "schedule-buffer"},
                        new String[]{this.getSubcode(), scheduleBuffer});
            }

            public String getSubcode() {
                return "seminar-move-large-session-conflict";
            }

            public String[] getCommentParams(){
                return  new String[]{m_scheduleBuffer};
            }
        }

        public static class WebinarOperationFailed	extends StatusException.Invalid
        {
        	static final long serialVersionUID = 1L;
        	public WebinarOperationFailed(String field, int type, String op, String fail_reason ){
        		super();
        		
        		// The operation is written under the min attribute and the failure reason under
        		// max.
        		m_atts = new ActionResponse.Atts(new String[]{"field", "type", "subcode", "min", "max"},
                new String[]{field, Row.typeName(type), "webinar-operation-failed", op, fail_reason});                   
        		
        	}
        	
            public String getSubcode()
            {
               return "webinar-operation-failed";
            }
            
            public String getLogCode() {
            	return "WA_WEBINAR_OPERATION_FAILED";
            }
        }
        /**
         * Private, so only classes nested in StatusException can call it. This is how the
         * subclasses build single-failure instances.
         */
        private Invalid()
        {
            super();
        }

        /**
         * The only entry point for outside code. It builds an aggregate whose list elements are
         * written one by one by parse. For example, a list holding Missing("name", 0) and
         * Duplicate("login", 0) yields one status element with two invalid children.
         */
        public Invalid(List list)
        {
            super();
            m_list = list;
        }

        public String getCode()
        {
            return "invalid";
        }

        public void parse(DocumentHandler dh, boolean debug)
            throws Exception
        {
            // The outer element always has code "invalid" and no subcode, even for subclasses with
            // their own getSubcode.
            dh.startElement("status", new ActionResponse.Atts(new String[]{"code"},
                                                                                    new String[]{"invalid"}));

            // Single-failure instances take this branch. An aggregate built from a list has null
            // m_atts and skips it.
            if (null != m_atts)
            {
                if (debug)
                    StatusException.addTrace(dh, this);

                dh.startElement("invalid", m_atts);
                dh.endElement("invalid");
            }

            if (null != m_extraInfo) {
                // The extra-info element wraps all entries, and each value writes itself through
                // its parse method, given the map key as a name.
                dh.startElement("extra-info", ActionResponse.Atts.NONE);
                Iterator i = m_extraInfo.entrySet().iterator();

                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    // Any value that is not an ActionResponse.Response makes this cast throw
                    // ClassCastException, which aborts the response.
                    ActionResponse.Response p = (ActionResponse.Response) entry.getValue();
                    p.parse(dh, (String) entry.getKey());
                }

                dh.endElement("extra-info");
            }

            if (null != m_list)
            {
                Iterator i = m_list.iterator();

                while (i.hasNext())
                {
                    // Each entry must be an Invalid. The debug trace, when present, goes before
                    // that entry's invalid element.
                    StatusException.Invalid e = (StatusException.Invalid)i.next();
                    if (debug)
                        StatusException.addTrace(dh, e);

                    dh.startElement("invalid", e.m_atts);
                    dh.endElement("invalid");
                }
            }

            if (null != m_extraInfo) {
                dh.startElement("extra-info", ActionResponse.Atts.NONE);
                Iterator i = m_extraInfo.entrySet().iterator();

                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    ActionResponse.Response p = (ActionResponse.Response) entry.getValue();
                    p.parse(dh, (String) entry.getKey());
                }

                dh.endElement("extra-info");
            }
            dh.endElement("status");
        }

        @Override
        public String getLogCode() {
            return "WA_INVALID";
        }

    }
    
    /**
     * Base for named webinar group failures. Its nested classes share code
     * "named-webinar-license-error" and differ in subcode.
     */
    public static class NamedWebinarGroupException extends StatusException
    {
    	static final long serialVersionUID = 1L;
    	public NamedWebinarGroupException()
    	{
    		super();
    	}
    	
    	public String getCode()
    	{
    		return "named-webinar-license-error";
    	}
    	public String getLogCode()
    	{
    		return "NAMED_WEBINAR_GROUP_OPERATION_ERROR";
    	}
    	public static class DuplicatedNamedWebinarGroupEntry extends StatusException.NamedWebinarGroupException
    	{
    		static final long serialVersionUID = 1L;
    		protected String namedWebinarGroup;
    		
    		public DuplicatedNamedWebinarGroupEntry(String groupName){
    			super();
    			namedWebinarGroup = groupName;
    		}
    		/**
    		 * The subcode is the group name passed to the constructor, so it changes from one
    		 * instance to the next rather than being a fixed string.
    		 */
    		public String getSubcode()
    		{
    			return namedWebinarGroup;
    		}
    		
    		public String getLogCode() {
    			return "NAMED_WEBINAR_GROUP_OPERATION_ERROR";
    		}
    	 
    	}
    	
    	/**
    	 * Uses a fixed subcode "removing-named-webinar-group" and an implicit public no-argument
    	 * constructor.
    	 */
    	public static class RemovingNamedWebinarGroupEntry extends StatusException.NamedWebinarGroupException
    	{
    		static final long serialVersionUID = 1L;
    		
    		protected String namedWebinarGroup;

    		public String getSubcode()
    		{
    			return "removing-named-webinar-group";
    		}
    		
    		public String getLogCode()
    		{
    			return "NAMED_WEBINAR_GROUP_OPERATION_ERROR";
    		}
    	}
    	
    }
    
    public static class OktaAuthenticationError extends StatusException{
        private static final long serialVersionUID = 1L;

        /**
         * Private, so only the nested classes can be created. Each keeps code "okta-auth-error"
         * and the shared log code, and adds a subcode.
         */
        private OktaAuthenticationError(){
            super();
        }

        @Override
        public String getLogCode(){
            return "OKTA_AUTHENTICATION_SERVICE_ERROR";
        }

        @Override
        public String getCode() {
            return "okta-auth-error";
        }

        /**
         * Parses as code "okta-auth-error" with subcode "invalid-request".
         */
        public static class InvalidRequest extends StatusException.OktaAuthenticationError{
            static final long serialVersionUID = 1L;

            public InvalidRequest(){
                super();
            }

            public String getSubcode()
            {
               return "invalid-request";
            }
        }

        /**
         * Parses as code "okta-auth-error" with subcode "idp-metadata-not-found".
         */
        public static class IdpMetadataNotFound extends StatusException.OktaAuthenticationError{
            static final long serialVersionUID = 1L;

            public IdpMetadataNotFound(){
                super();
            }

            public String getSubcode()
            {
               return "idp-metadata-not-found";
            }
        }

        /**
         * Parses as code "okta-auth-error" with subcode "sp-metadata-not-found".
         */
        public static class SpMetadataNotFound extends StatusException.OktaAuthenticationError{
            static final long serialVersionUID = 1L;

            public SpMetadataNotFound(){
                super();
            }

            public String getSubcode()
            {
               return "sp-metadata-not-found";
            }
        }

        /**
         * Parses as code "okta-auth-error" with subcode "domain-not-found".
         */
        public static class DomainNotFound extends StatusException.OktaAuthenticationError{
            static final long serialVersionUID = 1L;

            public DomainNotFound(){
                super();
            }

            public String getSubcode()
            {
               return "domain-not-found";
            }
        }

        /**
         * Parses as code "okta-auth-error" with subcode "user-not-found".
         */
        public static class UserNotFound extends StatusException.OktaAuthenticationError{
            static final long serialVersionUID = 1L;

            public UserNotFound(){
                super();
            }

            public String getSubcode()
            {
               return "user-not-found";
            }
        }

        /**
         * Parses as code "okta-auth-error" with subcode "unknown-error".
         */
        public static class UnknownError extends StatusException.OktaAuthenticationError{
            static final long serialVersionUID = 1L;

            public UnknownError(){
                super();
            }

            public String getSubcode()
            {
               return "unknown-error";
            }
        }
    }
    
    /**
     * Cloud storage failures. The base constructor is private, so only the nested classes can be
     * thrown, each with code "cloud-stor-error" and its own subcode.
     */
    public static class CloudStorServiceError extends StatusException{
        static final long serialVersionUID = 1L;

        /**
         * Parses as code "cloud-stor-error" with subcode "unknown-error".
         */
        public static class UnknownError extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public UnknownError(){
                super();
            }

            public String getSubcode()
            {
               return "unknown-error";
            }
        }

        /**
         * Parses as code "cloud-stor-error" with subcode "service-error".
         */
        public static class ServiceError extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public ServiceError(){
                super();
            }
            public String getSubcode()
            {
               return "service-error";
            }
        }

        /**
         * Parses as code "cloud-stor-error" with subcode "not-ready".
         */
        public static class NotReady extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public NotReady(){
                super();
            }

            public String getSubcode()
            {
               return "not-ready";
            }
        }

        /**
         * Parses as code "cloud-stor-error" with subcode "provider-not-supported".
         */
        public static class ProviderNotSupported extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public ProviderNotSupported(){
                super();
            }

            public String getSubcode()
            {
               return "provider-not-supported";
            }
        }

        /**
         * Parses as code "cloud-stor-error" with subcode "not-approved".
         */
        public static class NotApproved extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public NotApproved(){
                super();
            }

            public String getSubcode()
            {
               return "not-approved";
            }
        }

        /**
         * Parses as code "cloud-stor-error" with subcode "invalid-path".
         */
        public static class InvalidPath extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public InvalidPath(){
                super();
            }
            public String getSubcode()
            {
               return "invalid-path";
            }
        }
        
        /**
         * Parses as code "cloud-stor-error" with subcode "file-too-large".
         */
        public static class FileTooLarge extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public FileTooLarge(){
                super();
            }
            public String getSubcode()
            {
               return "file-too-large";
            }
        }
        
        /**
         * Parses as code "cloud-stor-error" with subcode "access-token-invalid".
         */
        public static class AccessTokenInvalid extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public AccessTokenInvalid(){
                super();
            }
            public String getSubcode()
            {
               return "access-token-invalid";
            }
        }
        
        /**
         * Parses as code "cloud-stor-error" with subcode "access-denied".
         */
        public static class AccessDenied extends StatusException.CloudStorServiceError{
            static final long serialVersionUID = 1L;

            public AccessDenied(){
                super();
            }
            public String getSubcode()
            {
               return "access-denied";
            }
        }
        
        private CloudStorServiceError(){
            super();
        }

        @Override
        public String getLogCode() {
            return "CLOUD_STOR_SERVICE_ERROR";
        }

        @Override
        public String getCode() {
            return "cloud-stor-error";
        }
    }

    /**
     * Fixed code with no subcode, so parse writes only code "verify-meeting-user-seminar-move".
     */
    public static class VerifyMeetingUsersSeminarMove extends StatusException
	{
		private static final long serialVersionUID = -1076455471074203994L;
		
		public VerifyMeetingUsersSeminarMove()
		{
			super();
		}
		
		public String getCode()
		{
			return "verify-meeting-user-seminar-move";
		}
		
		public String getLogCode()
		{
			return "VERIFY_MEETING_USERS_SEMINAR_MOVE";
		}
	}
    
	/**
	 * Base for user-move failures. Instantiated directly, it has no subcode, and its nested
	 * classes add one.
	 */
	public static class MeetingUsersSeminarMove extends StatusException
	{
		private static final long serialVersionUID = -1076455471074203994L;
		
		public MeetingUsersSeminarMove()
		{
			super();
		}
		
		public String getCode()
		{
			return "meeting-user-seminar-move-error";
		}
		
		public String getLogCode()
		{
			return "MEETING_USERS_SEMINAR_MOVE_ERROR";
		}
		
		/**
		 * Parses as code "meeting-user-seminar-move-error" with subcode "not-allowed".
		 */
		public static class NotAllowed extends StatusException.MeetingUsersSeminarMove
    	{
			private static final long serialVersionUID = 207175691824829008L;

			public String getSubcode() {
				return "not-allowed";
			}
    	}
		
		/**
		 * Parses as code "meeting-user-seminar-move-error" with subcode "dest-user-folder".
		 */
		public static class DestUserFolder extends StatusException.MeetingUsersSeminarMove
		{
			private static final long serialVersionUID = 207175691824829008L;

			public String getSubcode() {
				return "dest-user-folder";
			}
		}
		
	}
	
	/**
	 * Content-move failure. The nested FolderMoveNotAllowed adds subcode "folder-move-not-allowed"
	 * under code "sco-move".
	 */
	public static class ScoMove extends StatusException
	{
		private static final long serialVersionUID = 1L;
		
		public ScoMove()
		{
			super();
		}
		
		public String getCode()
		{
			return "sco-move";
		}
		
		public String getLogCode()
		{
			return "SCO_MOVE";
		}
		
		public static class FolderMoveNotAllowed extends StatusException.ScoMove
    	{
			private static final long serialVersionUID = 1L;

			public String getSubcode() {
				return "folder-move-not-allowed";
			}
    	}
	}
	
	/**
	 * Seminar move failures. Its four nested classes differ only in subcode, and all report log
	 * code "SEMINAR_MOVE_ERROR".
	 */
	public static class SeminarMove extends StatusException
	{
		private static final long serialVersionUID = 1094173344863123655L;
		
		public SeminarMove()
		{
			super();
		}
		
		public String getCode()
		{
			return "seminar-move-error";
		}
		
		public String getLogCode()
		{
			return "SEMINAR_MOVE_ERROR";
		}
		
		/**
		 * Parses as code "seminar-move-error" with subcode "invalid-item".
		 */
		public static class InvalidItem extends StatusException.SeminarMove
    	{
			private static final long serialVersionUID = 207175691824829008L;

			public String getSubcode() {
				return "invalid-item";
			}
    	}
		
		/**
		 * Parses as code "seminar-move-error" with subcode "room-active".
		 */
		public static class RoomActive extends StatusException.SeminarMove
    	{
			private static final long serialVersionUID = 207175691824829008L;

			public String getSubcode() {
				return "room-active";
			}
    	}
		
		/**
		 * Parses as code "seminar-move-error" with subcode "not-allowed".
		 */
		public static class NotAllowed extends StatusException.SeminarMove
    	{
			private static final long serialVersionUID = 207175691824829008L;

			public String getSubcode() {
				return "not-allowed";
			}
    	}
		
		/**
		 * Parses as code "seminar-move-error" with subcode "dest-folder".
		 */
		public static class DestFolder extends StatusException.SeminarMove
		{
			private static final long serialVersionUID = 207175691824829008L;

			public String getSubcode() {
				return "dest-folder";
			}
		}
		
	}

    /**
     * Aborted email send. Without a subcode it parses as just code "email-sending-aborted".
     */
    public static class EmailSendingAborted extends StatusException
    {
        private static final long serialVersionUID = 1L;
        
        public EmailSendingAborted(){
            super();
        }
        
        @Override
        public String getCode()
        {
            return "email-sending-aborted";
        }
        
        @Override
        public String getLogCode()
        {
            return "EMAIL_ABORTED";
        }
        
        /**
         * Adds subcode "email-contains-disallowed-links" under the parent's code and log code.
         */
        public static class EmailContainsDisallowedLinks extends StatusException.EmailSendingAborted
        {
            private static final long serialVersionUID = 1L;

            @Override
            public String getSubcode() {
                return "email-contains-disallowed-links";
            }
        }
    }

    /**
     * Feature dependency failure. The nested class puts the caller's feature list text into the
     * subcode attribute.
     */
    public static class AccountFeatureDependencyException extends StatusException{
        static final long serialVersionUID = 1L;

        public AccountFeatureDependencyException() {
            super();
        }

        public static class DependantAccountFeaturesExists extends StatusException.AccountFeatureDependencyException
        {
            static final long serialVersionUID = 1L;

            protected String dependantFeatures;

            public DependantAccountFeaturesExists(String featuresList){
                super();
                this.dependantFeatures = featuresList;
            }

            public String getSubcode()
            {
                // Whatever text was passed, such as a comma-separated list, appears verbatim as
                // the subcode, and a null list means parse omits the subcode attribute.
                return dependantFeatures;
            }

            public String getLogCode(){
                return "LICENSE_MODEL_FEATURE_OPERATION_ERROR";
            }
        }

        public String getCode() {
            return "license-model-feature-dependency-error";
        }

        public String getLogCode() {
            return "LICENSE_MODEL_FEATURE_OPERATION_ERROR";
        }
    }


    /**
     * Same shape as AccountFeatureDependencyException, but with meeting-specific code and log code
     * strings.
     */
    public static class AccountMeetingFeatureDependencyException extends StatusException{
        private static final long serialVersionUID = 1L;

        public AccountMeetingFeatureDependencyException() {
            super();
        }

        public static class DependantAccountFeaturesExists extends StatusException.AccountMeetingFeatureDependencyException
        {
            private static final long serialVersionUID = 1L;

            protected String dependantFeatures;

            public DependantAccountFeaturesExists(String featuresList){
                super();
                this.dependantFeatures = featuresList;
            }

            public String getSubcode()
            {
                // As in the class above, a null feature list makes parse write only the code
                // attribute.
                return dependantFeatures;
            }

            public String getLogCode(){
                return "LICENSE_MODEL_MEETING_FEATURE_OPERATION_ERROR";
            }
        }

        public String getCode() {
            return "license-model-meeting-feature-dependency-error";
        }

        public String getLogCode() {
            return "LICENSE_MODEL_MEETING_FEATURE_OPERATION_ERROR";
        }
    }

    /**
     * Fixed-code status. The inherited parse writes "audio-download-aborted" with no subcode.
     */
    public static class AudioDownloadAborted extends StatusException
    {
        static final long serialVersionUID = 1L;

        public AudioDownloadAborted()
        {
            super();
        }

        public String getCode()
        {
            return "audio-download-aborted";
        }

        public String getLogCode()
        {
            return "ES_AUDIO_DOWNLOAD_ABORTED";
        }
    }

    public static class CCCaptioningError extends StatusException {
        private static final long serialVersionUID = 1L;

        /**
         * Private, so callers must use one of the nested classes, which share code "cc-app-error".
         */
        private CCCaptioningError(){
            super();
        }

        @Override
        public String getLogCode(){
            return "CC_APP_SERVICE_ERROR";
        }

        @Override
        public String getCode() {
            return "cc-app-error";
        }

        /**
         * Parses as code "cc-app-error" with subcode "invalid-request".
         */
        public static class InvalidRequest extends StatusException.CCCaptioningError{
            static final long serialVersionUID = 1L;

            public InvalidRequest(){
                super();
            }

            @Override
            public String getSubcode() { return "invalid-request"; }
        }

        /**
         * Parses as code "cc-app-error" with subcode "error-in-forwarding".
         */
        public static class ErrorInForwarding extends StatusException.CCCaptioningError{
            static final long serialVersionUID = 1L;

            public ErrorInForwarding() {
				super();
			}

			@Override
			public String getSubcode() {
				return "error-in-forwarding";
			}
		}
    }

    public static class TooManyParameters extends StatusException
    {
        static final long serialVersionUID = 1L;

        public TooManyParameters()
        {
            super();
        }

        @Override
        public String getCode()
        {
            return "too-many-parameters";
        }

        @Override
        public String getLogCode()
        {
            return "TOO_MANY_PARAMETERS";
        }

        @Override
        public String getSubcode() {
            // The subcode is a full sentence rather than a hyphenated token, and it is written
            // as-is into the subcode attribute.
            return "This is a single parameter api";
        }
    }
    
    /**
     * Private, so every subclass must be nested in this class, and the exceptions carry no message
     * or cause at construction.
     */
    private StatusException()
    {
        super();
    }

    /**
     * May return null. Use the
     * {@link StatusException.SomeErrors}
     * exception for partial success.
     */
    public String getSubcode() { return null; }

    /**
     * Parses the exception into the given document handler.
     * @param dh DocumentHandler to use
     */
    public void parse(DocumentHandler dh, boolean debug)
        throws Exception
    {
        // The attribute arrays must stay the same length. A null subcode gets the one-attribute
        // form, so the XML has no subcode attribute at all, instead of an empty one.
        if (this.getSubcode() == null)
            dh.startElement("status", new ActionResponse.Atts(new String[]{"code"},
                                                                                    new String[]{this.getCode()}));
        else
            dh.startElement("status", new ActionResponse.Atts(new String[]{"code", "subcode"},
                                                                                    new String[]{this.getCode(), this.getSubcode()}));
        // Traces are written only in debug mode and never while getMessage is building the string.
        // Otherwise printStackTrace would print toString, call getMessage again and re-enter this
        // method.
        if (debug && !m_inGetMessage)
        {
            // The cause's trace goes first, then this exception's own trace, both as exception
            // elements inside status.
            if(getCause() != null) addTrace(dh, getCause());
            StatusException.addTrace(dh, this);
        }

        dh.endElement("status");
    }

    /**
     * Same element as the two-argument form, but debugLevel picks how much failure detail is added
     * when debug is true.
     */
    public void parse (DocumentHandler dh, boolean debug, int debugLevel)
        throws Exception
    {
        if (this.getSubcode() == null)
            dh.startElement("status", new ActionResponse.Atts(new String[]{"code"},
                    new String[]{this.getCode()}));
        else
            dh.startElement("status", new ActionResponse.Atts(new String[]{"code", "subcode"},
                new String[]{this.getCode(), this.getSubcode()}));
        if (debug && !m_inGetMessage)
        {
            // Level 0 adds only the cause's one-line toString, and nothing when there is no cause.
            // Any other level adds full stack traces as in the two-argument parse.
            if (debugLevel == 0) {
                if (getCause() != null) addExceptionCause(dh , getCause());
            } else {
              if(getCause() != null) addTrace(dh, getCause());
              StatusException.addTrace(dh, this);
            }
        }
        dh.endElement("status");
    }

    /**
     * Instance flag, true only while getMessage is running, that the parse methods check to
     * suppress stack traces.
     */
    private boolean m_inGetMessage = false;

    /**
     * Overridden to provide the status XML element as the
     * message.
     *
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage()
    {
        // The buffer grows as needed; 256 bytes is only its starting capacity.
        ByteArrayOutputStream bs = new ByteArrayOutputStream(256);
        DocumentHandler dh = new XMLOutputHandler(bs);

        try
        {
            // Set before parsing so any trace call is skipped. This matters for InternalError,
            // whose parse passes its own show flag instead of the false given here.
            m_inGetMessage = true;
            this.parse(dh, false);
            // endDocument closes the event stream so the handler has finished writing before the
            // buffer is read.
            dh.endDocument();
        }
        catch (Throwable e)
        {
            // Any failure, including an Error, turns into this fixed text instead of propagating
            // out of getMessage.
            return "Could not build XML.";
        } finally {
            // Reset in finally so a failed build does not leave traces permanently suppressed for
            // later parse calls on the same instance.
            m_inGetMessage = false;
        }
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return bs.toString();
    }

    /**
     * Writes the throwable's full stack trace, as printed by printStackTrace, as the character
     * content of an exception element.
     */
    private static void addTrace(DocumentHandler dh, Throwable me)
        throws Exception
    {
        StringWriter sw = new StringWriter();
        me.printStackTrace(new PrintWriter(sw));

        dh.startElement("exception", ActionResponse.Atts.NONE);

        // The whole trace, including any "Caused by" sections that printStackTrace prints, is
        // passed in one characters call.
        char[] c = sw.getBuffer().toString().toCharArray();
        dh.characters(c, 0, c.length);
        dh.endElement("exception");
    }

    /**
     * Writes a single-line summary of the throwable inside an exception element, instead of a full
     * stack trace.
     */
    private static void addExceptionCause(DocumentHandler dh, Throwable me)
            throws Exception
    {
      dh.startElement("exception", ActionResponse.Atts.NONE);
      String msg = me.toString();
      if(msg != null) {
          // For any SQLException, the exception's own text is replaced by a fixed retry message
          // before being written.
          if (me instanceof SQLException) msg = "Incorrect input value or type. Please retry with correct input.";
          char[] c = msg.toCharArray();
          dh.characters(c, 0, c.length);
      }
      dh.endElement("exception");
    }

    /**
     * Maps a type name from a row to the int type code the Invalid constructors take. For example,
     * "date" gives 2 and "boolean" gives 6, and any other name, including null, throws.
     */
    private static int typeToInt(String type)
        throws Exception
    {
        if ("string".equals(type))
            return 0;
        else if ("long".equals(type))
            return 1;
        else if ("date".equals(type))
            return 2;
        else if ("id".equals(type))
            return 4;
        else if ("boolean".equals(type))
            return 6;
        else if ("char".equals(type))
            return 3;
        else if ("unknown".equals(type))
            return 5;
        else
            throw new Exception("type " + type + "is invalid");
    }

    /**
     * Rebuilds a status exception from a row's code and subcode. It tries a no-argument
     * constructor first and, for the "ext-error", "invalid" and "operation-size-error" codes, one
     * fallback constructor each.
     */
    public static StatusException getStatusException(Row row)
        throws Exception
    {
        // The map is built once, on first use, and reused by every later call.
        if (m_exceptionMap == null)
            initExceptionMap();

        String code = row.getString("code");
        String subcode = row.getString("subcode");

        // The key is code, "#", subcode. A row with code "no-access" and subcode "denied" finds
        // NoAccess.Denied.class.
        Class exception = (Class)m_exceptionMap.get(row.getString("code") + "#" + row.getString("subcode"));
        try
        {
            // Only a public no-argument constructor is found here. Classes without one throw
            // NoSuchMethodException and move on to the code-specific fallbacks.
            Constructor c = exception.getConstructor();
            return (StatusException)c.newInstance();
        }
        catch (NoSuchMethodException e)
        {
            if ("ext-error".equals(code))
            {
                // ExtError is rebuilt from the subcode alone, so any list or attribute content is
                // not restored.
                return new ExtError(subcode);
            }
            else if ("invalid".equals(code))
            {
                try
                {
                    // Invalid subclasses are rebuilt from the row's field and type name. For
                    // example, code "invalid", subcode "missing", field "login" and type "string"
                    // give new Missing("login", 0).
                    Constructor c = exception.getConstructor(new Class[]{String.class, int.class});
                    return (StatusException)c.newInstance(new Object[]{row.getString("field"),new Integer(typeToInt(row.getString("type")))});
                }
                catch (NoSuchMethodException e1)
                {
                }
            }
            else if ("operation-size-error".equals(code))
            {
            	try
            	{
            		// This fallback looks for a constructor taking one String and passes the row's
            		// memberCount value.
            		Constructor c = exception.getConstructor(new Class[]{String.class});
            		return (StatusException)c.newInstance(new Object[]{row.getString("memberCount")});
            	}
            	catch (NoSuchMethodException e1)
            	{
            	}
            }
        }

        // Reached when no constructor matched: the fallbacks returned nothing, or the code had no
        // fallback.
        throw new Exception("Unsupported exception");
    }

    private static void initExceptionMap()
        throws Exception
    {
        // A raw HashMap from string keys to Class objects, replaced wholesale on each call.
        m_exceptionMap = new HashMap();

        // Instances are built only to read their code and subcode, so keys always match the
        // strings each class reports. Because SomeErrors(true) is used, only
        // "some-errors#terminated" is registered.
        SomeErrors e = new SomeErrors(true);
        m_exceptionMap.put(e.getCode() + "#" + e.getSubcode(), SomeErrors.class);

        StatusException e2 = new NoData();
        // Codes with no subcode are stored with a bare "#" suffix, giving "no-data#".
        m_exceptionMap.put(e2.getCode() + "#", NoData.class);

        StatusException e3 = new InternalError(new Exception());
        m_exceptionMap.put(e3.getCode() + "#", InternalError.class);

        // Gives the key "no-access#denied".
        NoAccess.Denied e4 = new NoAccess.Denied();
        m_exceptionMap.put(e4.getCode() + "#" + e4.getSubcode(), NoAccess.Denied.class);

        StatusException e5 = new NoAccess.NoLearnerAccess();
        m_exceptionMap.put(e5.getCode() + "#" + e5.getSubcode(), NoAccess.NoLearnerAccess.class);

        StatusException e6 = new NoAccess.NoLogin();
        m_exceptionMap.put(e6.getCode() + "#" + e6.getSubcode(), NoAccess.NoLogin.class);

        // The null type is only a placeholder for building the probe. getSubcode returns the
        // constant "no-quota" whatever is passed.
        StatusException e7 = new NoAccess.NoQuota(null);
        m_exceptionMap.put(e7.getCode() + "#" + e7.getSubcode(), NoAccess.NoQuota.class);

        StatusException e8 = new NoAccess.NotAvailable();
        m_exceptionMap.put(e8.getCode() + "#" + e8.getSubcode(), NoAccess.NotAvailable.class);

        StatusException e9 = new NoAccess.NoServer(null);
        m_exceptionMap.put(e9.getCode() + "#" + e9.getSubcode(), NoAccess.NoServer.class);

        StatusException e10 = new NoAccess.NoRetry();
        m_exceptionMap.put(e10.getCode() + "#" + e10.getSubcode(), NoAccess.NoRetry.class);

        StatusException e11 = new NoAccess.NotSecure(null);
        m_exceptionMap.put(e11.getCode() + "#" + e11.getSubcode(), NoAccess.NotSecure.class);

        StatusException e12 = new NoAccess.AccountExpired();
        m_exceptionMap.put(e12.getCode() + "#" + e12.getSubcode(), NoAccess.AccountExpired.class);

        StatusException e13 = new NoAccess.PendingLicenseAgreement();
        m_exceptionMap.put(e13.getCode() + "#" + e13.getSubcode(), NoAccess.PendingLicenseAgreement.class);

        StatusException e14 = new NoAccess.PendingActivation();
        m_exceptionMap.put(e14.getCode() + "#" + e14.getSubcode(), NoAccess.PendingActivation.class);

        StatusException e15 = new NoAccess.NoLicenseFile();
        m_exceptionMap.put(e15.getCode() + "#" + e15.getSubcode(), NoAccess.NoLicenseFile.class);

        StatusException e16 = new NoAccess.AccountSuspendedByHosted();
        m_exceptionMap.put(e16.getCode() + "#" + e16.getSubcode(), NoAccess.AccountSuspendedByHosted.class);

        // Null redirect URL and account id only feed the probe's attribute list. The key is
        // "no-access#account-suspended".
        StatusException e17 = new NoAccess.AccountSuspended(null, null);
        m_exceptionMap.put(e17.getCode() + "#" + e17.getSubcode(), NoAccess.AccountSuspended.class);

        StatusException e18 = new NoAccess.PasswordExpired(null, null);
        m_exceptionMap.put(e18.getCode() + "#" + e18.getSubcode(), NoAccess.PasswordExpired.class);

        StatusException e19 = new NoAccess.ScoNotStarted();
        m_exceptionMap.put(e19.getCode() + "#" + e19.getSubcode(), NoAccess.ScoNotStarted.class);

        StatusException e20 = new NoAccess.ScoExpired();
        m_exceptionMap.put(e20.getCode() + "#" + e20.getSubcode(), NoAccess.ScoExpired.class);

        // Zone 0 is just a constructor argument. The key depends only on code and subcode.
        StatusException e21 = new NoAccess.WrongZone(0);
        m_exceptionMap.put(e21.getCode() + "#" + e21.getSubcode(), NoAccess.WrongZone.class);
        
        StatusException e22 = new NoAccess.LearningPathBlocked();
        m_exceptionMap.put(e22.getCode() + "#" + e22.getSubcode(), NoAccess.LearningPathBlocked.class);

        StatusException e23 = new ExtError(null);
        // Registered with the bare "#" suffix, like NoData, rather than with a subcode.
        m_exceptionMap.put(e23.getCode() + "#", ExtError.class);

        // With both bounds null, the constructor takes its both-bounds branch, and the key is
        // "invalid#range".
        StatusException e24 = new Invalid.Range(null, 0, null, null);
        m_exceptionMap.put(e24.getCode() + "#" + e24.getSubcode(), Invalid.Range.class);

        StatusException e25 = new Invalid.ValueGreaterThanOrEqual(null, 0, (String)null);
        m_exceptionMap.put(e25.getCode() + "#" + e25.getSubcode(), Invalid.ValueGreaterThanOrEqual.class);

        StatusException e26 = new Invalid.ValueLessThanOrEqual(null, 0, (String)null);
        m_exceptionMap.put(e26.getCode() + "#" + e26.getSubcode(), Invalid.ValueLessThanOrEqual.class);

        StatusException e27 = new Invalid.Duplicate(null, 0);
        m_exceptionMap.put(e27.getCode() + "#" + e27.getSubcode(), Invalid.Duplicate.class);

        StatusException e28 = new Invalid.Missing(null, 0);
        m_exceptionMap.put(e28.getCode() + "#" + e28.getSubcode(), Invalid.Missing.class);

        // The two-argument Format keeps the default subcode, so the key is "invalid#format".
        // Rule-specific subcodes from the four-argument form are not registered.
        StatusException e29 = new Invalid.Format(null, 0);
        m_exceptionMap.put(e29.getCode() + "#" + e29.getSubcode(), Invalid.Format.class);

        StatusException e30 = new Invalid.TelephonyField(null, 0);
        m_exceptionMap.put(e30.getCode() + "#" + e30.getSubcode(), Invalid.TelephonyField.class);

        StatusException e31 = new Invalid.NoSuchItem(null, 0);
        m_exceptionMap.put(e31.getCode() + "#" + e31.getSubcode(), Invalid.NoSuchItem.class);

        StatusException e32 = new Invalid.IllegalOperation(null, 0);
        m_exceptionMap.put(e32.getCode() + "#" + e32.getSubcode(), Invalid.IllegalOperation.class);

        StatusException e33 = new Invalid.IllegalParent(null, 0);
        m_exceptionMap.put(e33.getCode() + "#" + e33.getSubcode(), Invalid.IllegalParent.class);

        StatusException e34 = new Invalid.RecDwnldInProgress(null, 0);
        m_exceptionMap.put(e34.getCode() + "#" + e34.getSubcode(), Invalid.RecDwnldInProgress.class);

        StatusException e35 = new Invalid.RecIsInProgress(null, 0);
        m_exceptionMap.put(e35.getCode() + "#" + e35.getSubcode(), Invalid.RecIsInProgress.class);

        StatusException e36 = new Invalid.MovingCourseToCurrNotAllowed(null, 0);
        m_exceptionMap.put(e36.getCode() + "#" + e36.getSubcode(), Invalid.MovingCourseToCurrNotAllowed.class);
        
        StatusException e37 = new Invalid.MovingLinkedCourseNotAllowed(null, 0);
        m_exceptionMap.put(e37.getCode() + "#" + e37.getSubcode(), Invalid.MovingLinkedCourseNotAllowed.class);
        
        // The last registration, with key "no-access#account-under-maintenance". Classes missing
        // from this map cannot be rebuilt by getStatusException.
        StatusException e38 = new NoAccess.AccountUnderMaintenance();
        m_exceptionMap.put(e38.getCode() + "#" + e38.getSubcode(), NoAccess.AccountUnderMaintenance.class);
    }


}
