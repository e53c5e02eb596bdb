/*
 * Exposes an action named get-connect-time-zone-info that converts between a time zone name and a
 * time zone id through EnumTimeZoneDAL. The answer is always returned as a single time-zone-info
 * row.
 */
package com.lanvadex.airspeed.util;

import com.adobe.connect.dal.EnumTimeZoneDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.breeze.model.EnumTimeZone;

public class ConnectTimeZoneHandler extends ActionDispatcher
{
    public ConnectTimeZoneHandler ()
    {
        // The new handler object is not stored in a field or variable; creating it is the
        // constructor's only step.
        new getConnectTimeZoneIdFromTimeZoneName();
    }
    private static class getConnectTimeZoneIdFromTimeZoneName extends ActionHandler
    {
        public long getAccess()
        {
            return ActionHandler.API_ACCESS_NORMAL;
        }
        public String getModuleId()
        {
            return null;
        }
        public String getName()
        {
            return "get-connect-time-zone-info";
        }
        public int getUpdate()
        {
            return ActionHandler.FRAMEWORK_USE_AUTO_COMMIT;
        }
        public void execute( Context ctx , ActionRequest req , ActionResponse resp ) throws Exception
        {
            Row connectTimeZoneInfoRow = Row.emptyRow();
            
            // A time-zone-name parameter wins when both parameters are sent. With neither
            // parameter, the response still gets an empty time-zone-info row.
            if( req.contains("time-zone-name") )
            {
                String timeZoneName = req.getString( "time-zone-name" );
                Row connectTimeZoneInfo = EnumTimeZoneDAL.getConnectTimeZoneIdFromTimeZoneName( ctx, timeZoneName );
                // Only the TIME_ZONE_ID column of the looked-up row is copied out, under the key
                // connect-time-zone-id.
                connectTimeZoneInfoRow.set( "connect-time-zone-id", connectTimeZoneInfo.getId( EnumTimeZone.TIME_ZONE_ID ) );
            }
            else if( req.contains("time-zone-id") )
            {
                Id timeZoneId = req.getId( "time-zone-id" );
                Row connectTimeZoneInfo = EnumTimeZoneDAL.getConnectTimeZoneNameFromTimeZoneId( ctx , timeZoneId );
                // In the reverse direction, only the JAVA_ID column is copied out, under the key
                // connect-time-zone-name.
                connectTimeZoneInfoRow.set( "connect-time-zone-name", connectTimeZoneInfo.getString( EnumTimeZone.JAVA_ID ) );
            }            

            resp.add( "time-zone-info" , connectTimeZoneInfoRow );
        }
    }
}
