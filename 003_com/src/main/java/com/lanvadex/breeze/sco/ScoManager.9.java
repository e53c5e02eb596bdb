package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.RecordingJobDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.RecordingConversionJob;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Tree;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(ScoManager.class);
	
	public static void purgeScoChildren( Context ctx, Id parent ) throws Exception {		
		for( int j=0; j < 100; j++ ) {
			Rows children = ScoDAL.getScoChildren( ctx, parent, true );
			
			if( children.rowCount() == 0 )
				return;
						
			Iterator<Row> i = children.iterator();
			while( i.hasNext() ) {
				Row sco = (Row) i.next();
				
				final long startTime = System.currentTimeMillis();
			
				ScoManager.purgeScoChildren( ctx, sco.getId( Sco.ID ) );
			
				ScoManager.purgeScoAssets( ctx, sco.getId(Sco.ID) );
				
				ScoDAL.purgeSco( ctx, sco.getId( Sco.ID ) );
				
				AclManager.purgeAcl( ctx, sco.getId( Sco.ID ) );
				
				logger.info("Purge Sco " + sco.getString(Sco.ID) + " has been purged [" + (System.currentTimeMillis() - startTime) / 1000 + " sec]");
				
			}
		}
	} 
	
	private static void purgeScoAssets( Context ctx, Id sco ) throws Exception {
		Rows assets = ScoDAL.getPhysicalAssets(ctx, sco, true);
		Iterator<Row> i = assets.iterator();
		while(i.hasNext()) {
			Row asset = i.next();
			boolean hasRef = ScoDAL.hasReference(ctx, sco, asset.getId(Asset.ID), null);
			if(!hasRef)
				ScoDAL.purgeScoAsset(ctx, asset.getId(Asset.ID));
		}
	}
	
	private static void deletePhysicalSco( Context ctx, Row scoInfo, long scoStorageKB) throws Exception {
	    
	    boolean allAssetsDeleted = true;

		if(scoInfo.contains(Sco.TYPE) && !scoInfo.isNull(Sco.TYPE) && scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
			Context aCtx = new Context("meeting-stop");
			try {
				// stop the meeting
				ActionRequest rq = new ActionRequest(new HashMap(), aCtx);
				rq.set(Sco.ID, scoInfo.getId(Sco.ID));
				rq.set(Sco.DISABLED, true);

				if(!ConfigProperty.disableFCS ) {
					ActionResponse rp = new ActionResponse();
					aCtx.dispatch("meeting-stop", rq, rp);
				}
			} finally {
				try {
					aCtx.close();
				} catch (Exception ex) {
					logger.error( "Exception thrown in deletePhysicalSco on meeting-stop", ex);
				}
			}
		}
		Rows assets = ScoDAL.getPhysicalAssets(ctx, scoInfo.getId(Sco.ID), false );
		Iterator<Row> i = assets.iterator();
		while( i.hasNext() ) {
			Row asset = (Row) i.next();
			boolean success = deleteAsset(ctx, scoInfo.getId(Sco.ID), asset.getId(Asset.ID), scoInfo.getId(Sco.ACCOUNT_ID), null, true);
			
			if (!success) {
			    allAssetsDeleted = false;
			}
		}
		
		// quota is only released when every asset of the sco was removed
		if (allAssetsDeleted) {
		    Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
		    
	        QuotaManager.incrementQuota(ctx, scoInfo.getId(Sco.ID), null, 0, (-scoStorageKB),
	            ctx.isSku23(accountId));
		}
	}

	public static boolean deleteAsset(Context ctx, Id scoId, Id assetId, Id accountId, String type, boolean scoFilter) throws Exception {
		boolean assetDeleted = false;
		boolean hasRef =  ScoDAL.hasReference(ctx, scoFilter ? scoId : null, assetId, scoFilter ? null : type);
		
		if(!hasRef) {
			Context aCtx = new Context("asset-undeploy");
			boolean isMP4Converted = false;
			// a readable recording job marks the sco as converted to MP4
			try {
				Row row = RecordingJobDAL.getRecordingJobByScoId(aCtx, scoId );
				row.getString(RecordingConversionJob.JOB_STATUS);
				isMP4Converted = true;
			}
			catch(Exception e) {}
			try {
			    // undeploy the asset
                ActionRequest undeployReq = new ActionRequest(new HashMap(), aCtx);
                if( ctx.getAccountType() == Account.ENUM_TYPE.getEnumValue(Account.TYPE_GROUP) ) {
                  Row accountInfo = ctx.fetch(new Account( accountId ));
                  undeployReq.set(Account.ZONE_ID, accountInfo.getId(Account.ZONE_ID));
                }
                undeployReq.set(Asset.ID, assetId);
                aCtx.dispatch( "asset-undeploy", undeployReq, new ActionResponse());

                if( !isMP4Converted ) {
					Asset asset = new Asset(assetId);
                	asset.set(Asset.BYTE_COUNT, 0L);
                	asset.set((Asset.BYTE_COUNT_COMPRESSED), 0L);
					aCtx.update(asset);
				}
                ScoDAL.setDeleteScoAsset(aCtx, scoId, assetId);
                assetDeleted = true;
            } finally {
                try {
                    aCtx.close();
                } catch (Exception ex) {
                    logger.error( "Exception thrown in deleteAsset", ex);
                }
            }
        }
        
        return assetDeleted;
	}

	public static void removeUnusedAssets( Context ctx, Row scoInfo, boolean forceDelete) throws Exception {
		Rows assets = ScoDAL.getPrevAssets( ctx, (new Sco(ctx, scoInfo)), forceDelete );
		Iterator<Row> i = assets.iterator();
		Row asset = null;
		while( i.hasNext() ) {
			asset = (Row) i.next();
			deleteAsset(ctx, scoInfo.getId(Sco.ID), asset.getId(Asset.ID), scoInfo.getId(Sco.ACCOUNT_ID), null, true);
		}
		
		//delete input asset after updating the content
		try {
			asset = getAsset( ctx, scoInfo.getId(Sco.ID), ScoAsset.TYPE_INPUT );
			deleteAsset(ctx, scoInfo.getId(Sco.ID), asset.getId(Asset.ID), scoInfo.getId(Sco.ACCOUNT_ID), ScoAsset.TYPE_INPUT, false);
		}
		catch(StatusException.NoData data) {
			//if no input asset exists
		}	
	}

	public static void removeUnusedAssets( Context ctx, Row scoInfo) throws Exception {
		removeUnusedAssets(ctx, scoInfo, false);
	}

	
	private static void updateAssets(Context ctx, Sco src, Sco dest) throws Exception {
		ScoDAL.copyAssets( ctx, src, dest );
	}
	
	private static Boolean isForcedRecording(Context ctx, Sco recordingSco)throws Exception{
		if(Sco.ICON_ARCHIVE.equals(recordingSco.getString(Sco.ICON))){
			Row forcedRecordingTree = ScoManager.getTreeByType(ctx, Tree.TYPE_FORCED_ARCHIVES, recordingSco.getId(Sco.ACCOUNT_ID));
			if(forcedRecordingTree.getId(Tree.ID).getDatabaseId() == recordingSco.getId(Sco.FOLDER_ID).getDatabaseId())
				return true;
			
		}
		return false;
	}
	
	public static Sco copyOrLink( Context ctx, Sco src, Sco dest, boolean copy, boolean uniqueName ) throws Exception {
		//first check permissions
		ctx.checkPermissions(4L, src);
		if(isForcedRecording(ctx, dest)){
			ctx.checkPermissions(8L, dest.getId(Sco.SOURCE_ID));//first check permission on source for manage.
		}else{
			ctx.checkPermissions(8L, dest);//first check permission on destination for manage.
		}
		
		Acl acl = new Acl();
	    acl.set(Acl.PARENT_ID, dest.getId(Sco.ID));
	    ctx.update(acl);
		return copyOrLink(ctx, src, acl, copy, uniqueName, null, false);
	}
	
	public static Sco copyOrLink( Context ctx, Sco src, Acl targetAcl, boolean copy, boolean uniqueName, String icon, boolean incrementName ) throws Exception {
		boolean copyBeginEndDate = false;
		
		if( Sco.TYPE_CONTENT.equals( src.getString(Sco.TYPE)) && Sco.ICON_ARCHIVE.equals( src.getString(Sco.ICON)) &&
			src.getDate(Sco.DATE_BEGIN) != null && src.getDate(Sco.DATE_END) != null ) {
			copyBeginEndDate = isForcedRecording(ctx , src);
		}
		
		Sco cloneSco = createOrCopySco(ctx, null, src, targetAcl, copy, uniqueName, icon, incrementName, copyBeginEndDate);
		if( copy ) {
			updateAssets(ctx, src, cloneSco);
			AclManager.copyAclFields(ctx, src.getId(Sco.ID), targetAcl.getId(Acl.ID));
		}
		return cloneSco;
	}
	public static Sco createOrCopySco( Context ctx, ActionRequest req, Sco src, Acl targetAcl, boolean copy, boolean uniqueName, String icon, boolean incrementName, boolean copyBeginEndDate ) throws Exception {
		
	    Row dest = ctx.fetch( new Sco( targetAcl.getId(Acl.PARENT_ID) ) );
		//first check permissions
		ctx.checkPermissions(4L, src);
		if(isForcedRecording(ctx, new Sco(dest))){
			ctx.checkPermissions(8L, dest.getId(Sco.SOURCE_ID));//first check permission on source for manage.
		}else{
			ctx.checkPermissions(8L, dest.getId(Sco.ID));//first check permission on destination for manage.
		}
		Sco cloneSco = new Sco();
		cloneSco.set( Sco.ID, targetAcl.getId(Acl.ID) );
		cloneSco.set( Sco.TYPE, copy ? src.getString(Sco.TYPE) : Sco.TYPE_LINK );
		cloneSco.set( Sco.FOLDER_ID, dest.getId(Sco.ID) );
		cloneSco.set( Sco.ACCOUNT_ID, dest.getId( Sco.ACCOUNT_ID ) );
		if(req != null && req.contains(Sco.URL) && req.getString(Sco.URL).length() > 0)
		{
			cloneSco.set(Sco.URL, Sco.validateUrlFragment(req.getString(Sco.URL)));
		}
		else
		{
			cloneSco.setURL();
		}
		
		if( copyBeginEndDate ) {
			cloneSco.set(Sco.DATE_BEGIN, req != null && req.contains(Sco.DATE_BEGIN) ? req.getDate(Sco.DATE_BEGIN) : src.getDate(Sco.DATE_BEGIN));
			cloneSco.set(Sco.DATE_END, req != null && req.contains(Sco.DATE_END) ? req.getDate(Sco.DATE_END) : src.getDate(Sco.DATE_END));
		}
		cloneSco.set(Sco.ICON, icon != null ? icon : req != null && req.contains(Sco.ICON) ? req.getString(Sco.ICON) : src.getString(Sco.ICON));
		cloneSco.set( Sco.NAME, uniqueName ? cloneSco.getString( Sco.URL ) : req != null && req.contains(Sco.NAME) ? req.getString( Sco.NAME ).trim() : src.getString( Sco.NAME ) );
		cloneSco.set( Sco.SOURCE_ID, req != null && req.contains( Sco.SOURCE_ID ) ? req.getId( Sco.SOURCE_ID ) : src.getId(Sco.ID));
		cloneSco.set( Sco.DISPLAY_SEQ, req != null && req.contains(Sco.DISPLAY_SEQ) ? req.getLong(Sco.DISPLAY_SEQ) : src.getLong(Sco.DISPLAY_SEQ));
		cloneSco.set( Sco.DESCRIPTION, req != null && req.contains(Sco.DESCRIPTION) ? req.getString(Sco.DESCRIPTION) : src.getString(Sco.DESCRIPTION));  
		cloneSco.set( Sco.MAX_RETRIES, req != null && req.contains(Sco.MAX_RETRIES) ? req.getString(Sco.MAX_RETRIES) : src.getString(Sco.MAX_RETRIES));  
		cloneSco.set( Sco.LANG, req != null && req.contains(Sco.LANG) ? req.getString(Sco.LANG) : src.getString(Sco.LANG));  

		if(incrementName) {
			int i=1;
			while(ScoDAL.isDuplicateName(ctx, cloneSco)) {
				String scoName = src.getString( Sco.NAME );
				if( scoName.length() + Integer.toString(i).length() + 3 > 60 ) // 3 for the braces and space
				{
					scoName = scoName.substring(0,scoName.length()-(3+Integer.toString(i).length())) + " (" + i + ")";
				}
				else
				{
					scoName = scoName + " (" + i + ")";
				}
				cloneSco.set( Sco.NAME, scoName );
				++i;
			}
		}

		ctx.update(cloneSco);
		return cloneSco;
	}
	
	public static void copyContentLinks( Context ctx, Sco src, Sco dest, boolean copy, boolean uniqueName ) throws Exception {
		//first check permissions
		ctx.checkPermissions(4L, src);
		ctx.checkPermissions(8L, dest);
		
		Rows scos = ScoDAL.getScoChildren(ctx, src, false);
		Iterator<Row> i = scos.iterator();
		while(i.hasNext()) {
			Row info = i.next();
			if( !info.isNull(Sco.SOURCE_ID) ) {
				copyOrLink(ctx, new Sco(ctx, info), dest, copy, uniqueName);
			}
		}
	}
	
	public static Id isPathChildren( Context ctx, Id parent, String path ) throws Exception {
		return isPathChildren( ctx, parent, path, false );
	}
	
	public static Id isPathChildren( Context ctx, Id parent, String path, boolean checkForLink ) throws Exception {
		return ScoDAL.isPathChildren(ctx, parent, path, checkForLink);
	}
	
	public static Id isScoActiveChild(Context ctx, Id parent, Id sco, boolean isScoCourse) throws Exception {
		return ScoDAL.isScoActiveChild(ctx, parent, sco, isScoCourse);
	}
	
	public static boolean isScoChild( Context ctx, Id parent, Id sco ) throws Exception {
		return ScoDAL.isScoChild( ctx, parent, sco );
	}
	
	public static boolean isPresentInContentLib( Context ctx, Id assetId) throws Exception {
		return ScoDAL.isPresentInContentLib(ctx, assetId);
	}
	
	public static String getUrl(Id sco, String type) throws Exception {
		return getUrl(sco, type, null);
	}
	
	public static String getUrl(Id sco, String type, Character urlPrefix) throws Exception {
		String uniqueUrl = Sco.getURL(sco, type, urlPrefix);
		
		return uniqueUrl;
	}
	
	/**
	 * Returns the expanded contents of the given sco
	 */
	private static class ScoExpandedContents extends ActionHandler {
		public String getName() { return "sco-expanded-contents"; }
		public int getUpdate() {return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }
		
		@SuppressWarnings("unchecked")
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			
			Sco sco = new Sco(req);
			
			if(!ScoLicenseTypeManager.isSeminar(ctx, sco)){
				ctx.checkPermissions(2L, sco);
			}
			
			Iterator<Row> iter;
			boolean containSort = false;
			String[] keys = req.columns();
			for (int i = 0; keys != null && i < keys.length; i++) {
				String key = keys[i].toLowerCase();
				if (key.startsWith("sort-")) {
					containSort = true;
					break;
				}
			}
			if (!req.contains("sort-name")) {
				req.set("sort9-name", "asc");
			}
			req.set("sort-depth", "desc");
			boolean reorderList = true;
			Filter filter = new Filter(req);
			if (filter.getWhereSQL().length()>0 || containSort) {
				reorderList = false;
			}
			
			//Get only the seminar type sco.
			if(ScoLicenseTypeManager.isSeminar(ctx, sco)){
				Rows scos;
				String excludeWebinarLicenses = "exclude-webinar-licenses";
				Map<String, Row> webinarLicenses = null;
				if(req.contains(excludeWebinarLicenses) && req.getString(excludeWebinarLicenses).equalsIgnoreCase("true")){
					Rows rows = ScoDAL.getNamedWebinarLicenses(ctx,sco); //get contents having names as webinar licenses.
					if(rows != null){
						webinarLicenses = new HashMap<String, Row>();
						Iterator<Row> iter1 = rows.iterator();
						while (iter1.hasNext()) {
							Row row = (Row) iter1.next();
							webinarLicenses.put(""+row.getId(Sco.ID).getDatabaseId(),row);//Get the sco Id
						}
					}
				}
				scos = ScoDAL.getExpandedContents(ctx, sco, filter, null, reorderList);

				iter = scos.iterator();
				List<Row> sems = new ArrayList<Row>();

				while(iter.hasNext()){
					try {
						Row row1 = iter.next();
						if (ScoLicenseTypeManager.isSeminar(ctx, row1.getId(Sco.ID)))//webinars
						{	//skip the webinars named as webinar product licenses
							if(webinarLicenses == null || (webinarLicenses != null && webinarLicenses.get(""+row1.getId(Sco.ID).getDatabaseId()) == null))
							{
								ctx.checkPermissions(4L, row1.getId(Sco.ID));
								sems.add(row1);
							}
						} 
					} catch (Throwable t) {
						//scos failing the permission check are skipped
					}
				}
				resp.add( "expanded-scos", "sco", sems );
			}
			else{
				Rows scos = ScoDAL.getExpandedContents(ctx, sco, filter, null, reorderList );
				resp.add( "expanded-scos", "sco", scos );
			}
			
		}
	}
	
	/**
	 * Updates the sequence of sco in contents view
	 * 
	 * 
	 */
	private static class ScoSequenceUpdate extends ActionHandler {
		public String getName() { return "sco-sequence-update"; }
		public int getUpdate() {return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			int shiftDir = req.getString( "shift-dir" ).equals("up") ? -1 : 1;
			Iterator<Row> i;
			Sco sco;
			Row scoInfo;
			long curIdx, swapIdx;
			List<Row> selectedScos = new ArrayList<Row>();
	
			// Create list of selected SCO based on the add order given in the parameter
			i = req.getRows().iterator();
			while (i.hasNext()) {
				sco = new Sco(ctx, i.next());
				selectedScos.add(sco);
			}
			// If MOVE DOWN then reverse the list order
			if (shiftDir==1) {
				Collections.reverse(selectedScos);
			}
			i = selectedScos.iterator();
			while (i.hasNext()) {
				sco = new Sco(ctx, i.next());
				scoInfo = ctx.fetch( sco );
				curIdx = 0;
				swapIdx = -1;
				req.set("sort-display-seq","asc");
				Rows peerScos = ScoDAL.getContents( ctx, scoInfo.getId(Sco.FOLDER_ID), null, new Filter( req ), false );			
				List<Sco> updateList = new ArrayList<Sco>();
				Iterator<Row> iter = peerScos.iterator();
				Sco currentSco;
				while( iter.hasNext() ) {
					currentSco = new Sco(ctx, iter.next());
					updateList.add( currentSco );
					if( currentSco.getString( Sco.ID ).equals( scoInfo.getString(Sco.ID) )) {
						swapIdx = curIdx;
					}
					++curIdx;
				}
				if (swapIdx != -1) {
					
					try
					{
						// Swap the items in the list
						Collections.swap(updateList, ((int) swapIdx + shiftDir), (int) swapIdx );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
						logger.error(e.getMessage(),e);
						throw new StatusException.Invalid.IllegalOperation("invalid-shift", 0);
					}
					catch (IndexOutOfBoundsException e) 
					{
						logger.error(e.getMessage(),e);
						throw new StatusException.Invalid.IllegalOperation("invalid-shift", 0);
					}
				}
				// now update all peer sco display seq
				Iterator<Sco> updateIter = updateList.iterator();
				curIdx = 0;
				while( updateIter.hasNext() ) {
					currentSco = updateIter.next();
					if (currentSco != null) {
						currentSco.set( Sco.DISPLAY_SEQ, curIdx );
						ctx.update(currentSco);
					}
					++curIdx;
				}
			}
		}
	}
	
	/**
	 * Returns scos (type=shortcut) linked to a SCO (type=content). 
	 */
	private static class ScoLinks extends ActionHandler {
		public String getName() { return "sco-links"; }
		public int getUpdate() {return 1; }
		public long getAccess() { return 4L; }
		public String getModuleId() { return "SCO"; }
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sourceSco = new Sco(req);
			Rows scos = ScoDAL.getScoLinks(ctx, sourceSco, false);
			resp.add( "sco-links", "sco", scos );
		}
	}
	
	/**
	 * Updates/deletes the sco asset mapping entries
	 * 
	 */
	private static class ScoAssetUpdate extends ActionHandler {
		public String getName() { return "sco-asset-update"; }
		public int getUpdate() {return 0; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "SCO"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ScoAsset scoAsset = new ScoAsset(req);
			
			if(!scoAsset.contains(ScoAsset.SCO_ID))
				throw new StatusException.Invalid.Missing(ScoAsset.SCO_ID, 4);
			else if(scoAsset.contains(ScoAsset.ASSET_ID))
				ctx.update(scoAsset);
			else 
				ctx.delete(scoAsset);
		}			
	}
	
	public static long getMaxVersion( Context ctx, Id sco, String type ) throws Exception {
		return ScoDAL.getMaxVersion(ctx, sco, type);
	}
	
	public static long getMaxVersion( Context ctx, Id sco ) throws Exception {
		return ScoDAL.getMaxVersion(ctx, sco, null);
	}
	
	public static Row getAsset( Context ctx, Id sco, String type ) throws Exception {
		return ScoDAL.getAsset(ctx, sco, type);
	}
	
	public static Row getMeetingActiveAsset( Context ctx, Id sco ) throws Exception {
		return ScoDAL.getMeetingActiveAsset(ctx, sco);
	}
	
	public static String getAccountEncodedScoURL( String url, Id account ) throws Exception {
        return "/_a" + String.valueOf(account.getDatabaseId()) + url;
	}

}
