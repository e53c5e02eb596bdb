/*
 * Describes the sco record kept in table PPS_SCOS: its columns with types and length limits, the
 * numeric codes behind its type and icon enums, reserved sco ids and three extra fields. The
 * validate override checks begin/end dates, max-retries and max-score on an instance. Static
 * helpers build a sco URL path from its database id, through constructUniqueUrl and a one-letter
 * prefix, and normalize user-typed URL fragments against reserved words and a pattern. Two
 * comparators order rows by license limit or begin date, and two getters cache license lookups on
 * the instance.
 */
package com.lanvadex.breeze.model;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;

import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Defines the fields and behavior of the sco object */
public class Sco extends Info
{
    private static final Logger logger = LogManager.getLogger( Sco.class );
    // Define the fields..
    
	public static final int SCO_URL_MAX_LENGTH = 60;
	public static final int SCO_URL_MIN_LENGTH = 1;
	public static final int SCO_DESCRIPTION_LENGTH = 4000;
	
    /**
     * Column definitions are bound to the PPS_SCOS table name, and getFields hands this shared
     * static set to the Info base for every instance.
     */
    private static final Info.Fields fields = new Info.Fields("PPS_SCOS");
    /**
     * Extra field names with no column declared here, filled in the static block below and
     * returned by getExtraFields.
     */
    private static final Dictionary.FieldEnums extra = new Dictionary.FieldEnums();
    
    @Override protected Info.Fields getFields() { return fields; }
    @Override protected Dictionary.FieldEnums getExtraFields() { return extra; }
    
    /**
     * Each add call registers a column and returns its name string, which callers then pass to
     * get/set; NAME, for example, must be 1 to 254 characters.
     */
    public static final String ID                   = fields.primaryKey ( "sco-id" );
    public static final String ACCOUNT_ID           = fields.addId ( "account-id" );
    public static final String FOLDER_ID            = fields.addId ( "folder-id" );
    public static final String SOURCE_ID            = fields.addId ( "source-sco-id" );
    public static final String NAME                 = fields.addString ( "name", 1, 254 );
    public static final String DESCRIPTION          = fields.addString( "description", 0, SCO_DESCRIPTION_LENGTH );
    public static final String TYPE                 = fields.addLong ( "type" );
    public static final String ICON                 = fields.addLong ( "icon" );
    public static final String MAX_RETRIES          = fields.addLong ( "max-retries" );
    /**
     * The stored URL path is limited to SCO_URL_MAX_LENGTH characters, and the static block below
     * also marks it with setKey.
     */
    public static final String URL                  = fields.addString( "url-path", 1, SCO_URL_MAX_LENGTH );
    public static final String LANG                 = fields.addId ( "lang" );
    public static final String VERSION              = fields.addLong ( "version" );
    public static final String DISPLAY_SEQ          = fields.addLong ( "display-seq" );
    public static final String DATE_BEGIN           = fields.addDate ( "date-begin" );
    public static final String DATE_END             = fields.addDate ( "date-end" );
    public static final String DATE_CREATED         = fields.addCreated();
    public static final String DATE_MODIFIED        = fields.addModified();
    public static final String DISABLED             = fields.addDisabled();

    /**
     * Maps the long stored in TYPE to a name. setURL compares getString(TYPE) with the strings
     * these add calls return, so the names matter as well as the codes.
     */
    public static final Info.Enum ENUM_TYPE             = fields.addEnum ( TYPE );
    public static final String TYPE_TREE                = ENUM_TYPE.add ( -2, "tree" );
    public static final String TYPE_FOLDER              = ENUM_TYPE.add ( -1, "folder" );
    public static final String TYPE_CONTENT             = ENUM_TYPE.add ( 0, "content" );
    public static final String TYPE_MEETING             = ENUM_TYPE.add ( 3, "meeting" );
    public static final String TYPE_SEMINAR_SESSION     = ENUM_TYPE.add ( 5, "seminarsession" );
    public static final String TYPE_POD                 = ENUM_TYPE.add ( 11, "pod" );
    public static final String TYPE_CURRICULUM          = ENUM_TYPE.add ( 14, "curriculum" );
    public static final String TYPE_LINK                = ENUM_TYPE.add ( 15, "link");
    public static final String TYPE_EVENT               = ENUM_TYPE.add ( 16, "event");
    public static final String TYPE_EXT_EVENT           = ENUM_TYPE.add ( 17, "external-event");
    public static final String TYPE_SHORTCUT            = ENUM_TYPE.add ( 21, "shortcut");
    public static final String TYPE_NAMEVC_LICENSE      = ENUM_TYPE.add ( 22, "namedvclicense");
    public static final String TYPE_CUSTOM_POD          = ENUM_TYPE.add ( 23, "custom-pod");

    /**
     * Icon codes below 1000 mostly repeat the type codes, while codes from 1000 up name content
     * formats and unsupported variants.
     */
    public static final Info.Enum ENUM_ICON             = fields.addEnum ( ICON );
    public static final String ICON_TREE                = ENUM_ICON.add ( -2, "tree" );
    public static final String ICON_FOLDER              = ENUM_ICON.add ( -1, "folder" );
    public static final String ICON_CONTENT             = ENUM_ICON.add ( 0, "content" );
    public static final String ICON_MEETING             = ENUM_ICON.add ( 3, "meeting" );
    public static final String ICON_CURRICULUM          = ENUM_ICON.add ( 14, "curriculum" );
    public static final String ICON_SCO_LINK            = ENUM_ICON.add ( 15, "link");
    public static final String ICON_EVENT               = ENUM_ICON.add ( 16, "event");
    public static final String ICON_SHORTCUT            = ENUM_ICON.add ( 21, "shortcut" );
    public static final String ICON_NAMEDVC_LICENSE     = ENUM_ICON.add ( 22, "namedvclicense" );
    
    public static final String ICON_COURSE              = ENUM_ICON.add ( 1, "course");
    public static final String ICON_IMAGE               = ENUM_ICON.add ( 6, "image");
    public static final String ICON_SWF                 = ENUM_ICON.add ( 5, "swf");
    public static final String ICON_FLV                 = ENUM_ICON.add ( 4, "flv");
    public static final String ICON_SESSION             = ENUM_ICON.add ( 7, "session");
    public static final String ICON_ARCHIVE             = ENUM_ICON.add ( 8, "archive");
    public static final String ICON_ATTACHMENT          = ENUM_ICON.add ( 9, "attachment");
    public static final String ICON_POD                 = ENUM_ICON.add ( 11, "pod");
    public static final String ICON_LOGOS               = ENUM_ICON.add ( 12, "logos");
    public static final String ICON_LMS_PLUGIN          = ENUM_ICON.add ( 13, "lms-plugin");
    public static final String ICON_EXT_EVENT           = ENUM_ICON.add ( 17, "external-event");
    public static final String ICON_SEMINAR             = ENUM_ICON.add ( 18, "seminar" );
    public static final String ICON_VIRTUAL_CLASSROOM   = ENUM_ICON.add ( 19, "virtual-classroom" );
    public static final String ICON_TRANSCRIPT          = ENUM_ICON.add ( 20, "transcript" );
    
    public static final String ICON_PRESENTATION        = ENUM_ICON.add ( 1000, "presentation" );
    public static final String ICON_TEMPLATE            = ENUM_ICON.add ( 1011, "meeting-template" );
    public static final String ICON_CAPTIVATE           = ENUM_ICON.add ( 1020, "captivate" );
    public static final String ICON_AUTHORWARE          = ENUM_ICON.add ( 1021, "authorware" );
    public static final String ICON_HTML                = ENUM_ICON.add ( 1022, "html" );
    public static final String ICON_PRODUCER            = ENUM_ICON.add ( 1023, "producer" );
    public static final String ICON_MP3                 = ENUM_ICON.add ( 1024, "mp3" );
    public static final String ICON_PDF                 = ENUM_ICON.add ( 1025, "pdf" );
    public static final String ICON_PDF2SWF             = ENUM_ICON.add ( 1026, "pdf2swf" );
    public static final String ICON_F4V                 = ENUM_ICON.add ( 1027, "f4v" );
    public static final String ICON_MP4                 = ENUM_ICON.add ( 1028, "mp4" );
    public static final String ICON_SCORM               = ENUM_ICON.add ( 1029, "scorm" );
    public static final String ICON_CAPTIVATE_HTML5     = ENUM_ICON.add ( 1030, "captivate-html5" );
    public static final String ICON_CAPTIVATE_HTML5S    = ENUM_ICON.add ( 1031, "captivate-html5s" );
    public static final String ICON_PRESENTATION_HTML   = ENUM_ICON.add ( 1032, "presentation-html" );
    public static final String ICON_PRODUCER_HTML       = ENUM_ICON.add ( 1033, "producer-html" );
    public static final String ICON_MP4_ARCHIVE         = ENUM_ICON.add ( 1034, "mp4-archive" );
    public static final String ICON_CAPTIVATE_HYBRID    = ENUM_ICON.add ( 1035, "captivate-hybrid" );
    public static final String ICON_PRESENTATION_HYBRID = ENUM_ICON.add ( 1036, "presentation-hybrid" );
    public static final String ICON_PRODUCER_HYBRID     = ENUM_ICON.add ( 1037, "producer-hybrid" );
    public static final String ICON_POD_HYBRID          = ENUM_ICON.add ( 1038, "pod-hybrid" );
    
    public static final String ICON_POD_HTML            = ENUM_ICON.add ( 1039, "pod-html" );
    public static final String ICON_POD_SWF             = ENUM_ICON.add ( 1040, "pod-swf" );
    
    public static final String ICON_CONTENT_NOT_SUPPORTED   = ENUM_ICON.add ( 1041, "content-not-supported" );
    public static final String ICON_CAPTIVATE_SWF_NOT_SUPPORTED = ENUM_ICON.add ( 1042, "captivate-swf-not-supported" );
    public static final String ICON_PRESENTER_NOT_SUPPORTED = ENUM_ICON.add ( 1043, "presenter-version-not-supported" );
    public static final String ICON_SWF_ONLY_PRESENTER_NOT_SUPPORTED = ENUM_ICON.add ( 1044, "presenter-only-swf-not-supported" );
    public static final String ICON_SWF_ONLY_CAPTIVATE_NOT_SUPPORTED = ENUM_ICON.add ( 1045, "captivate-only-swf-not-supported" );
    
    /**
     * Reserved sco ids are negative strings, so they cannot coincide with the positive database
     * ids that ordinary scos get.
     */
    public static final String LICENSE_FILE_SCO_ID          = "-9999";
    public static final String DEFAULT_MEETING_TEMPLATE_SCO_ID                          = "-8888";
    public static final String DEFAULT_MODERN_MEETING_TEMPLATE_SCO_ID                   = "-8889";
    public static final String DEFAULT_TRAINING_TEMPLATE_SCO_ID                         = "-8887";
    public static final String DEFAULT_MODERN_TRAINING_TEMPLATE_SCO_ID                  = "-8890";
    public static final String DEFAULT_EVENT_TEMPLATE_SCO_ID                            = "-8886";
    public static final String DEFAULT_MODERN_EVENT_TEMPLATE_SCO_ID                     = "-8891";
    public static final String DEFAULT_BOUNTY_TEMPLATE_SCO_ID                           = "-8885";
    public static final String DEFAULT_BOUNTY_LITE_TEMPLATE_SCO_ID                      = "-8884";
    public static final String DEFAULT_VIRTUAL_CLASSROOM_TEMPLATE_SCO_ID                = "-8881";
    public static final String DEFAULT_MODERN_VIRTUAL_CLASSROOM_TEMPLATE_SCO_ID         = "-8892";
    public static final String DEFAULT_MARKETO_PRODUCT_DEMO_WEBINAR_TEMPLATE_SCO_ID     = "-8878";
    public static final String DEFAULT_MARKETO_BASIC_WEBINAR_TEMPLATE_SCO_ID            = "-8877";
    public static final String DEFAULT_MARKETO_LEADERSHIP_WEBINAR_TEMPLATE_SCO_ID       = "-8876";
    public static final String DEFAULT_MARKETO_ENABLEMENT_WEBINAR_TEMPLATE_SCO_ID       = "-8875";
    /**
     * Holds, as literals, the same four values as the four constants just above, so a change to
     * one of those ids must also be made here.
     */
    public static final Set<String> marketoTemplateIds = new HashSet<String>();
    static {
        marketoTemplateIds.add( "-8878" );
        marketoTemplateIds.add( "-8877" );
        marketoTemplateIds.add( "-8876" );
        marketoTemplateIds.add( "-8875" );
    }

    //sco_id of breeze account is always 1
    public static final String ACCOUNT_SYSTEM_ACCOUNT_ID                                = "1";

    static
    {
        // Runs after the field declarations above, because URL and the FieldName entries must
        // already exist when they are marked.
        fields.setKey ( URL );
        
        extra.add( FieldName.AF_SCO_TAG );
        extra.add( FieldName.AF_KEYWORDS );
        extra.add( FieldName.AF_MAX_SCORE );
        
    }

    public Sco() {};

    /** Constructor and other detailed routines */
    public Sco( Context ctx, Row row ) { super( ctx, row ); }
    public Sco( Row row ) { super( row ); }
    /**
     * Sets only the primary key, so an instance built this way has just enough state for
     * getId(ID), as setURL and getIsSeminar need.
     */
    public Sco( Id scoID ) throws StatusException { set ( ID, scoID ); }

    /**
     * Per-instance caches for the license lookups. They start as null so that the first call
     * always queries.
     */
    private Boolean m_IsSeminar = null;
    private Boolean m_IsNamedWebinarLicense = null;

    @Override
    protected void validate ( Context ctx, List<StatusException> es )
        throws StatusException.Invalid
    {
        // The order check runs only when both dates are present and the end date is non-null, so a
        // sco without an end date passes.
        if( contains ( DATE_BEGIN ) && contains ( DATE_END ) && getDate( DATE_END ) != null ) {
            // Begin must be strictly before end, so equal timestamps fail. This error is added to
            // es rather than thrown, unlike the two checks below.
            if( !getDate( DATE_BEGIN ).before( getDate( DATE_END ) ) )
            {
                es.add( new StatusException.Invalid.Range( Sco.DATE_END, 2, getString( Sco.DATE_BEGIN ), null ) );
            }
        }
        // Treats an empty max-retries string as no value and sets it to null, so a cleared form
        // field is accepted.
        if ( contains( Sco.MAX_RETRIES ) && !isNull( Sco.MAX_RETRIES ) )
        {
            if ( getString ( Sco.MAX_RETRIES ).length()==0 )
            {
                setNull( Sco.MAX_RETRIES );
            }      
            else if (contains (Sco.MAX_RETRIES) && getLong (Sco.MAX_RETRIES) < 1)
            {
                throw new StatusException.Invalid.Range( Sco.MAX_RETRIES, 1, "1", null );
            }
        }
        // Max score follows the same empty-means-null rule as max-retries. Otherwise it must parse
        // as a non-negative long, so "-5" fails the sign test and "abc" fails in parseLong, and
        // both throw the same Format error.
        if ( contains( FieldName.AF_MAX_SCORE ) && !isNull( FieldName.AF_MAX_SCORE ) ) {
            if ( getString ( FieldName.AF_MAX_SCORE ).length() == 0 ) {
                setNull( FieldName.AF_MAX_SCORE );
            } else {
                try {
                    long maxScoreNum = Long.parseLong( getString( FieldName.AF_MAX_SCORE ) );
                    if ( maxScoreNum < 0 ) {
                        throw new StatusException.Invalid.Format( FieldName.AF_MAX_SCORE, 1 );    
                    }
                } catch ( NumberFormatException e ) {
                    throw new StatusException.Invalid.Format( FieldName.AF_MAX_SCORE, 1 );
                }
            }
        }
    }

    /*
     * Comparator to compare the rows by limit.
     */
    public static Comparator<Row> comparatorByLicenseLimit() {
		// Reads the "limit" column of each row as a long and sorts ascending, except that 0 sorts
		// after every non-zero limit. For example, limits 5, 0 and 2 sort as 2, 5, 0.
		Comparator<Row> licenseLimitComparator = new Comparator<Row>() {
			public int compare(Row row1, Row row2) {
				int comparisonResult = 0;
				try {
					Long limit1 = Long.parseLong(row1.getString("limit"));
					Long limit2 = Long.parseLong(row2.getString("limit"));
					// Two zero limits tie, and two non-zero limits compare numerically.
					if (limit1 == 0 && limit2 == 0) {
						comparisonResult = 0;
					} else if (limit1 != 0 && limit2 != 0) {
						comparisonResult = limit1.compareTo(limit2);
					} else {
						// Exactly one limit is zero here. Returning 1 when row1's limit is 0
						// pushes it after row2.
						comparisonResult = (limit1 == 0) ? 1 : -1;
					}
				} catch (Exception ex) {
					// A missing or non-numeric limit is logged and the pair is treated as equal
					// rather than stopping the sort.
					logger.error(ex);
				}
				return comparisonResult;
			}
		};
		return licenseLimitComparator;
	}

    /* Routine to set the URL on an sco.  
    * It needs the scoId, so the sco must already have one.
    * */
   public void setURL ()
   throws Exception
   {
       // Reads the type as its enum name so that it can be compared with the TYPE_ string
       // constants below.
       String type = getString( TYPE );
       // Needs a database id already assigned, so this must run after the sco has received its ID.
       long id = getId( ID ).getDatabaseId();
       
       String u = constructUniqueUrl ( id, type );
       
       // now add the prefix for the type.
       String prefix;
       // Chooses one letter for folder, link, meeting or event, and "p" for any other type. A
       // content sco whose unique part is u gets "/p" + u + "/".
       if ( TYPE_FOLDER.equals( type ) )
       {
           prefix = "f";
       }
       else if ( TYPE_LINK.equals( type ) )
       {
           prefix = "l";
       }
       else if ( TYPE_MEETING.equals( type ) )
       {
           prefix = "r";
       }
       else if ( TYPE_EVENT.equals( type ) )
       {
           prefix = "e";
       }
       else
       {
           prefix = "p";
       }

       set( URL, "/" + prefix + u + "/" );
   }
   
   /**
    * Builds the same kind of path for a sco that is not loaded as an instance. A non-null scoType
    * is used directly as the prefix, and without one only meetings get "r" while folders, links
    * and events also get "p", unlike setURL.
    */
   public static String getURL( Id sco, String type, Character scoType )
   throws Exception
   {
       long id = sco.getDatabaseId();
       
       String u = constructUniqueUrl( id, type );
       
       // now add the prefix for the type.
       String prefix;
       if ( scoType == null )
       {
           if ( TYPE_MEETING.equals(type) )
           {
               prefix = "r";
           }
           else
           {
               prefix = "p";
           }
       }
       else
       {
           prefix = "" + scoType;
       }

       return "/" + prefix + u + "/";
   }
   
   /** Builds the unique part of a sco url: random when secure sco urls are
    * configured, otherwise derived from the id in base 36. */
   public static String constructUniqueUrl( long id, String type )
   throws Exception
   {
       // With secure URLs configured, the unique part is a random string of scoURLBaseLength
       // characters and does not depend on the id.
       boolean isSecureUrl = ConfigProperty.secureScoURL;
       String u = "";
       if( isSecureUrl ) {
           u = TextUtil.generateRandomString( ConfigProperty.scoURLBaseLength );
       }
       else {
           // Packs three parts into one decimal number: a three-digit lead from 100 to 999, then
           // id*100, then a two-digit tail from 10 to 99 in the lowest places. For id 1: 58733 %
           // 900 = 233, plus 100 gives 333, times 10^12; plus 100; the tail is (58733 * 54322) %
           // 90 + 10 = 56 + 10 = 66. The total is 333000000000166.
           id = (long)( ( ( 58733 * id ) % 900 + 100 ) * Math.pow( 10, 12 ) + (long)( id * 100 ) + ( ( ( 58733 * ( 54321 + id + id/900 ) ) % 90 + 10 ) ) );
           // Writes the packed number in base 36 with lowercase letters, so the result contains
           // only digits and a to z.
           u = Long.toString( id, 36 );
       }
       return u;
   }

    /**
     * Paths that user-chosen sco URLs may not take. validateUrlFragment compares against them
     * after adding slashes.
     */
    private static final Set<String> URL_KEYWORDS = new HashSet<String>();
    static {
        // Reserved url keywords
        URL_KEYWORDS.add("/account/");
        URL_KEYWORDS.add("/admin/");
        URL_KEYWORDS.add("/administration/");
        URL_KEYWORDS.add("/api/");
        URL_KEYWORDS.add("/app/");
        URL_KEYWORDS.add("/archive/");
        URL_KEYWORDS.add("/breeze/");
        URL_KEYWORDS.add("/close/");
        URL_KEYWORDS.add("/com/");
        URL_KEYWORDS.add("/common/");
        URL_KEYWORDS.add("/console/");
        URL_KEYWORDS.add("/content/");
        URL_KEYWORDS.add("/course/");
        URL_KEYWORDS.add("/curriculum/");
        URL_KEYWORDS.add("/data/");
        URL_KEYWORDS.add("/default/");
        URL_KEYWORDS.add("/defaultEventTemplate/");
        URL_KEYWORDS.add("/defaultMeetingTemplate/");
        URL_KEYWORDS.add("/defaultTrainingTemplate/");
        URL_KEYWORDS.add("/download/");
        URL_KEYWORDS.add("/event/");
        URL_KEYWORDS.add("/fcs/");
        URL_KEYWORDS.add("/flash/");
        URL_KEYWORDS.add("/gateway/");
        URL_KEYWORDS.add("/go/");
        URL_KEYWORDS.add("/home/");
        URL_KEYWORDS.add("/hosted/");
        URL_KEYWORDS.add("/idle/");
        URL_KEYWORDS.add("/info/");
        URL_KEYWORDS.add("/input/");
        URL_KEYWORDS.add("/macromedia/");
        URL_KEYWORDS.add("/meeting/");
        URL_KEYWORDS.add("/metadata/");
        URL_KEYWORDS.add("/monitor/");
        URL_KEYWORDS.add("/open/");
        URL_KEYWORDS.add("/output/");
        URL_KEYWORDS.add("/presenter/");
        URL_KEYWORDS.add("/producer/");
        URL_KEYWORDS.add("/public/");
        URL_KEYWORDS.add("/publish/");
        URL_KEYWORDS.add("/report/");
        URL_KEYWORDS.add("/sco/");
        URL_KEYWORDS.add("/search/");
        URL_KEYWORDS.add("/seminar/");
        URL_KEYWORDS.add("/send/");
        URL_KEYWORDS.add("/service/");
        URL_KEYWORDS.add("/servlet/");
        URL_KEYWORDS.add("/soap/");
        URL_KEYWORDS.add("/source/");
        URL_KEYWORDS.add("/src/");
        URL_KEYWORDS.add("/stream/");
        URL_KEYWORDS.add("/system/");
        URL_KEYWORDS.add("/training/");
        URL_KEYWORDS.add("/user/");
        URL_KEYWORDS.add("/xml/");
        URL_KEYWORDS.add("/adobe/");
        URL_KEYWORDS.add("/pdf/");
        URL_KEYWORDS.add("/acrobat/");
        URL_KEYWORDS.add("/collaboration/");
        URL_KEYWORDS.add("/livecycle/");
        URL_KEYWORDS.add("/cs/");
        URL_KEYWORDS.add("/cs2/");
        URL_KEYWORDS.add("/photoshop/");
        URL_KEYWORDS.add("/connect/");
        URL_KEYWORDS.add("/builder/");
    }
    
    /**
     * A whole fragment must be one segment between slashes that starts with a lowercase letter,
     * followed only by lowercase letters, digits, '_' or '-'.
     */
    public static final String URL_VALID_REGEXP = "/[a-z][a-z0-9_-]*/";  // Used for detailed url validation
    public static final Pattern URL_PATTERN = Pattern.compile( URL_VALID_REGEXP );   // Precompiled version of above regex
    
    /** Validate and normalize a url fragment that has been specified
     * by the user.  URLs in the database are lower case, begin and 
     * end slashes, and are represented like this: "/lccabcd15/" 
     * and this method validates URLs entered in other formats.
     * @throws StatusException */
    public static String validateUrlFragment( String url ) 
    throws StatusException
    {
        // Null and empty input is rejected before any normalization, so "" never becomes "//".
        if ( url == null || url.length() == 0 )
        {
            throw new StatusException.Invalid.Format(URL, 0);
        }
        
        // make sure url comes lowercase, and that guarantee that
        // there's a leading and trailing slash.
        url = url.toLowerCase();
        // Adds a slash only where one is missing, so "abc", "/abc" and "abc/" all normalize to
        // "/abc/", and "ABC" does too after lowercasing.
        if ( !url.startsWith("/") )
        {
            url = "/" + url;
        }
        if ( !url.endsWith("/") )
        {
            url = url + "/";
        }

        // do a lookup for the url keywords.
        for ( String kw : URL_KEYWORDS )
        {
            if ( url.equalsIgnoreCase( kw ) )
            {
                throw new StatusException.Invalid.IllegalOperation( URL, 0 );
            }
        }

        // Match it against the pattern.
        Matcher matcher = URL_PATTERN.matcher( url );
        if( matcher.matches() ) {
            return url;
        }
        
        throw new StatusException.Invalid.Format(URL, 0 );
    }
    
    /** Comparator which compares scoInfo records by their 
     * date begin field, largest last. */
    public static Comparator<Row> comparatorByDateBegin() {
        // Sorts by begin date ascending, with rows that lack a begin date placed first.
        final Comparator<Row> dateBeginComparator = new Comparator<Row>() {
            public int compare(Row row1, Row row2) {
                int comparisonResult = 0;
                try {
                    Date d1 = row1.getDate(Sco.DATE_BEGIN);
                    Date d2 = row2.getDate(Sco.DATE_BEGIN);
                    if( d1 == null && d2 == null ) {
                        comparisonResult = 0;
                    } else {
                        // A null d2 with a non-null d1 returns 1, so the dated row goes after the
                        // undated one. The mirror case below returns -1.
                        if( d1 != null ) {
                            comparisonResult = ( d2 == null ) ? 1 : d1.compareTo( d2 );
                        } else if( d2 != null ) {
                            comparisonResult = -1;
                        }
                    }
                } catch (Exception ex) {
                    // A failed date read is logged and leaves the pair treated as equal.
                    logger.error(ex);
                }
                return (comparisonResult);
            }
        };
        return (dateBeginComparator);
    }

    /** Test routine for the url validation */
    public static void main ( String s[] )
    throws Exception
    {

        // Each fragment in goodUrls should print its normalized form, such as "ABC" printing
        // "/abc/".
        String[] goodUrls = { 
                "abc", "ABC",
                "abc123", 
                "a", "z", 
                "sample-meeting", "sample_meeting"
        };
        // Each fragment in badUrls should print an exception message: reserved words, a leading
        // digit or underscore, spaces, inner slashes, accented or non-Latin letters and
        // punctuation.
        String[] badUrls = {
                "1", "_", "_a",
                // url keywords
                "go", "sco", 
                "sample's meeting", "file://abc", 
                "two words",
                // letter accent
                "d\u00e9fense",
                "", "/", "//", "/ /", " ", 
                "word/word2",
                "a/b/c",
                "abc+(&", 
                "file:abc+(&",
                "http://abc", 
                "http://abc/def?abc=def&a=3", 
                "file://abc/def?abc=def&a=3", 
                "file://ab\u0411", 
                "http://abc\u0411",
                "file://\t",
                "http://\t",
                "file://ABC123+!$",
                "http://ABC123+!$",
                "file:abc&*)-",
                "http:abc&*)-",
                "abc+def-xyz@abc.aya",
                "abc%",
                "abc%20def",
                "abc^def"
        };
        
        // Exceptions are caught per fragment so that one rejection does not stop the remaining
        // checks.
        for (String url : goodUrls) {
            try {
                System.out.println(url + " is valid url: "
                        + validateUrlFragment(url));
            } catch (Exception e) {
                System.out.println(url + " is not valid url. e="
                        + e.getMessage());
            }
        }
        System.out.println("\n------------Now for the bad urls-------------\n");
        for (String url : badUrls) {
            try {
                System.out.println(url + " is valid url: "
                        + validateUrlFragment(url));
            } catch (Exception e) {
                System.out.println(url + " is not valid url. e="
                        + e.getMessage());
            }
        }

    }
    
    /**
     * Queries ScoLicenseTypeManager with this sco's own ID, so the ID must be set.
     */
    public boolean getIsSeminar(Context ctx) throws Exception {
        // Cached value is reused only while dynamic loading is enabled.
        if( m_IsSeminar == null || !ConfigProperty.isDynamicLoadingEnabled ) {
            // Re-queries on every call when dynamic loading is disabled. With it enabled, only the
            // first call queries and later calls reuse m_IsSeminar.
            m_IsSeminar = ScoLicenseTypeManager.isSeminar( ctx, getId( Sco.ID ) );
        }
        return m_IsSeminar;
    }
    
    /**
     * Unlike getIsSeminar, this looks up the passed scoID rather than this instance's ID, and the
     * cache does not record which id it came from.
     */
    public boolean getIsNamedWebinarLicense(Context ctx, Id scoID) throws Exception {
        // The isSku23 branch returns false before the cache is read or written, so
        // m_IsNamedWebinarLicense is left unchanged.
        if( ctx.isSku23() ) {
            return false;
        }
        if( m_IsNamedWebinarLicense == null || !ConfigProperty.isDynamicLoadingEnabled ) {
            // Follows the same caching rule as getIsSeminar: a fresh query whenever dynamic
            // loading is off or nothing is cached yet.
            m_IsNamedWebinarLicense = ScoDAL.isNamedWebinarLicense( ctx, scoID );
        }
        return m_IsNamedWebinarLicense;
    }

}
