/*
 * Maps PPS_ACL_PREFERENCES, keyed by acl-id, with a language id and a time zone id. Language ids
 * come from ENUM_LANG, which is seeded statically and extended by checkLanguages() on every
 * default construction. validate() accepts a time zone and language pair only if a matching
 * EnumTimeZone row can be fetched.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.LocalizationPrefs;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Preferences extends Info
{
    private final static Logger logger = LogManager.getLogger( Preferences.class );

    private static final Fields fields = new Fields( "PPS_ACL_PREFERENCES" );
    
    public static final String ID = fields.primaryKey("acl-id");
    
    public static final String LANG = fields.addId("lang");
    public static final String TIME_ZONE_ID = fields.addId("time-zone-id");
    
    protected Fields getFields()
    {
        return fields;
    }
    
    public static final Enum ENUM_LANG = fields.addEnum( LANG );
    static
    {
        ENUM_LANG.add( 1, "en" );
        ENUM_LANG.add( 2, "fr" );
        ENUM_LANG.add( 3, "de" );
        ENUM_LANG.add( 4, "ja" );
        ENUM_LANG.add( 5, "ko" );
        ENUM_LANG.add( 12, "zh-cn" );
        ENUM_LANG.add( 14, "es" );
        ENUM_LANG.add( 16, "it" );
        ENUM_LANG.add( 18, "pt-br" );
        ENUM_LANG.add( 19, "nl" );
        ENUM_LANG.add( 21, "ru" );
        ENUM_LANG.add( 50, "tr" );
    }

    /**
     * Looks the name up in ENUM_LANG: "fr" gives 2, and an unknown name gives -1.
     */
    public static long getLangId( String lang )
    {
        return ENUM_LANG.contains( lang) ?  ENUM_LANG.getEnumValue( lang ) : -1;
    }
    
    /**
     * Every locale name must end up in ENUM_LANG, or the method throws at the first bad one. Names
     * added on one run are already contained on the next and are skipped.
     */
    private static void checkLanguages() throws Exception
    {
        final String[] languages = LocalizationPrefs.getLocaleNames();
        
        for ( int i=0; i < languages.length; ++i )
        {
            final String name = languages[i];
            if ( ENUM_LANG.contains( name ) == false )
            {
                // unknown names of the form xx-xx-NNN, with NNN in 500..999,
                // are registered with NNN as their id
                String[] parts = name.split( "-" );

                // For example, en-us-600 splits into three parts and 600 lies in 500..999, so it
                // is added with id 600. en-us-123, en-us and en-us-abc all reach the exception,
                // the last after parseInt fails, and so does a four-part name such as a-b-c-600.
                if ( parts.length == 3 )
                {
                    try
                    {
                        final int id = Integer.parseInt( parts[2] );

                        if ( id >= 500 && id < 1000 )
                        {
                            ENUM_LANG.add( id, name );
                            continue;
                        }
                    }
                    catch ( NumberFormatException nfe )
                    {
                        // fall through
                    }
                }

                throw new Exception( "Invalid language code: " + name );
            }
        }
    }

    /**
     * Every default construction rechecks the locale names, so Init's registration fails here if
     * any name is invalid.
     */
    public Preferences()
        throws Exception
    {
        checkLanguages();
    }

    public Preferences( Row row )
    {
        super( row );
    }

    public Preferences( Id id )
        throws StatusException
    {
        set( ID, id );
    }
    
    
    protected void validate( Context ctx, List<StatusException> es )
        throws StatusException.Invalid
    {
    	//Verify language string from EnumTimeZone table
        if (contains(TIME_ZONE_ID))
        {
        	// The check runs only when both ids are present and non-null; otherwise the record
        	// passes unchecked.
        	if((getId(TIME_ZONE_ID) != null) && (contains(LANG)) && (getId(LANG) != null)) 
        	{
        		try 
        		{
        			EnumTimeZone timeZoneRow = new EnumTimeZone();
        			timeZoneRow.set(EnumTimeZone.TIME_ZONE_ID, getId(TIME_ZONE_ID));
        			timeZoneRow.set(EnumTimeZone.LANG_ID, getId(LANG)) ;
        			ctx.fetch (timeZoneRow) ;
        		}
        		catch (Exception ex)
        		{
        			// Any exception from setting the ids or from the fetch becomes the same
        			// IllegalValue, and the original cause is not kept.
        			throw new StatusException.Invalid.IllegalValue("Preferences" , 0);
        		}
        	}
        }
    }
}
