/*
 * Manages rows of PPS_REFRESH_TOKENS. Status N with a future expiry marks a usable token, and
 * status C with the expiry set to now marks a cancelled one. fetchToken reads one usable token for
 * a user and session. The disable methods cancel usable tokens for one user or for all principals
 * of an account, and deleteTokensForUser removes all of a user's rows.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.util.ChunkedExecutor;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RefreshTokenDal {
    private static final Logger logger = LogManager.getLogger(RefreshTokenDal.class);

    @SuppressWarnings("resource")
    public static Row fetchToken(Context ctx,Id sessionId,Id userId) throws Exception{

        String query= "select top 1 TOKEN_ID,SESSION_ID,USER_ID,TOKEN_PARAM_NAME,TOKEN_PARAM_VALUE,TOKEN_URL from PPS_REFRESH_TOKENS "+
        	" where USER_ID=? and SESSION_ID=? and  STATUS='N' and DATE_EXPIRED > CURRENT_TIMESTAMP ";

        Statement ps= ctx.prepareStatement(query);
        // Binds the user first and the session second to match the WHERE clause, which is the
        // reverse of the argument order.
        ps.setId(1,userId);
        ps.setId(2,sessionId);

        return ps.getRow();
    }

    @SuppressWarnings("resource")
    public static void disableTokensForUser(Context ctx,Id userId) throws Exception{
        String query="update PPS_REFRESH_TOKENS set status='C' , DATE_EXPIRED=CURRENT_TIMESTAMP"
        			+ " where USER_ID=? and status='N' and DATE_EXPIRED > CURRENT_TIMESTAMP ";

        Statement ps=ctx.prepareStatement(query);

        ps.setId(1,userId);
        ps.executeUpdates();
    }
    
    @SuppressWarnings("resource")
    public static void deleteTokensForUser(Context ctx,Id userId) throws Exception{
        String query="delete from PPS_REFRESH_TOKENS where USER_ID=? ";

        Statement ps=ctx.prepareStatement(query);

        ps.setId(1,userId);
        ps.executeUpdates();
    }

    @SuppressWarnings("resource")
    public static void disableTokensForAccount(Context ctx,Id accountId) throws Exception {
        Statement ps= ctx.prepareStatement("select TOKEN_ID from PPS_REFRESH_TOKENS rt with(nolock) "+
                "join PPS_PRINCIPALS p with(nolock) on p.PRINCIPAL_ID=rt.USER_ID "+
                "where p.ACCOUNT_ID=? and rt.STATUS='N' and rt.DATE_EXPIRED > CURRENT_TIMESTAMP");
        ps.setId(1,accountId);
        Rows tokensRows= ps.getRows();

        new ChunkedExecutor<Row>(tokensRows.iterator(),2000) {
            @Override
            public boolean execute(List<Row> chunk) throws Exception{
                boolean continueExecute=true;
                int disableCount=0;
                try{
                    chunk.iterator();

                    // The chunk's ids are joined into a CSV string and placed in the statement
                    // text, so one update covers the whole chunk.
                    String tokenIds= DBUtilityQueries.columnToCsvString(chunk,"token-id");

                    Statement ps=ctx.prepareStatement(" update PPS_REFRESH_TOKENS"+
                    	" set status='C' , DATE_EXPIRED=CURRENT_TIMESTAMP "+
                        " where TOKEN_ID in  ("+tokenIds+")");

                    disableCount=ps.executeUpdates();

                    logger.info(String.format("refresh tokens disabled %d",disableCount));
                }catch(Exception ex){
                    logger.warn(ex.getMessage(),ex);
                    continueExecute=false;
                }
                return continueExecute;
            }
        };
    }

}
