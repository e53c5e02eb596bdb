/*
 * Maps an account id to its index directory under ConfigProperty.contentPath and forwards index
 * and deindex requests to that account's cached AccountIndex. Each call resolves the root and the
 * instance anew, and the serialization of writes happens inside AccountIndex.
 */
package com.lanvadex.airspeed.search;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IndexManager
{
    private static final Logger logger = LogManager.getLogger(IndexManager.class);  
    /**
     * Collects every root handed out by getAccountRoot; nothing in this class removes entries.
     */
    private static Set m_openPaths = new HashSet();

    private static AccountIndex getAccountIndex(String account)  throws Exception
    {
        return AccountIndex.getInstance(getAccountRoot(account), account);
    }

    public static synchronized File getAccountRoot(String acct) throws Exception
    {
        // Plain concatenation: contentPath "/data/" and acct "7" give "/data/7/index5", so
        // contentPath needs a trailing separator.
        File root = new File(FilenameUtils.separatorsToSystem(ConfigProperty.contentPath + acct + "/index5"));
        if(!m_openPaths.contains(root))
            m_openPaths.add(root);
        return root;
    }

    public static void deindexAsset(String acctId, String assetId) throws Exception
    {
        AccountIndex ai = getAccountIndex(acctId);
        ai.deindexAsset(assetId);
    }

    /**
     * Note the order change: dataFile goes first in the AccountIndex call.
     */
    public static void indexAsset(String acctId, String assetId, String dataFile) throws Exception
    {
        AccountIndex ai = getAccountIndex(acctId);
        ai.indexAsset(dataFile, assetId);
    }
}
