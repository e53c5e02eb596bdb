/*
 * Maps rows of PPS_LAYOUT_INTERACTIONS, keyed by asset-id, with a SCO id and a layout data string,
 * through the static Fields object that getFields() returns to Info.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LayoutInteraction extends Info
{
    private final static Logger logger = LogManager.getLogger( LayoutInteraction.class );

    private static final Fields fields = new Fields( "PPS_LAYOUT_INTERACTIONS" );

    public static final String SCO_ID = fields.addId( "sco-id" );

    public static final String LAYOUT_INTERACTION_DATA = fields.addString("layout-interaction-data", 1, 4000);
    
    public static final String ASSET_ID = fields.primaryKey("asset-id");
    public static final String DATE_CREATED = fields.addCreated();
    public static final String DATE_MODIFIED = fields.addModified();
    
    protected Fields getFields()
    {
        return fields;
    }
    
    public LayoutInteraction()
    {
    }

    public LayoutInteraction( Row row )
    {
        super( row );
    }

    /**
     * Sets only the SCO id; the asset-id key and the data are left for the caller to set.
     */
    public LayoutInteraction( Id scoId )
        throws StatusException.Invalid
    {
        set( SCO_ID, scoId );
    }
    
    
    /**
     * Left empty, so this record adds no validation errors of its own.
     */
    protected void validate( Context ctx, List<StatusException> es )
        throws StatusException.Invalid
    {
    	
    }
}
