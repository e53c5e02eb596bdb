/*
 * Builds the content list for a meeting sco. It gets the meeting's items through the sco-contents
 * action and follows each item's source-id chain to the sco it finally points at. Repeated links
 * to one source are dropped, and each kept item becomes a row with a type, title, view URL and
 * download URL, chosen by its icon and by which assets it has. For a recording, the output folder
 * is installed if it is missing, and a captions row is added when captions.json exists.
 */
package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoLinkContents {
    private static final Logger logger =  LogManager.getLogger(ScoLinkContents.class);

	public static void addLinks(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
	{
		Id scoId = req.getId("sco-id");
		Row scoInfo = ctx.fetch(new Sco(scoId));
		
		// Scos that are not meetings return here, so nothing is added to resp for them.
		if (!Sco.TYPE_MEETING.equals(scoInfo.getString(Sco.TYPE))) return;
		
		// The permission check runs before sco-contents is dispatched, so a failure throws before
		// any content is read.
		ctx.checkPermissions(8L, scoInfo.getId(Sco.ID));

		ActionResponse scResp = new ActionResponse();
		ctx.dispatch("sco-contents", req, scResp);
		
		// get current links
		List<Row> scos = ((Rows) scResp.getResponse("scos")).toList();
		
		// Maps each content sco id to the id at the end of its source chain; sourceScoMap keys
		// that end id to its row, and contentScoMap keys each content id to its own row.
		Map<Long,Long> scoMapping = new HashMap<>();
		Map<Long,Row> sourceScoMap = new HashMap<>();
		Map<Long,Row> contentScoMap = new HashMap<>();
		
		// build the mapping of link sco ids to content sco ids
		for (Row info : scos) {
			try {
				Long id = info.getLong(Sco.ID);
				contentScoMap.put(info.getLong(Sco.ID),info);

				// Follows SOURCE_ID hop by hop, so a chain A to B to C maps A to C; an item with
				// no source id maps to itself.
				while (info.contains(Sco.SOURCE_ID) && !info.isNull(Sco.SOURCE_ID)) {
					info = ctx.fetch(new Sco().set(Sco.ID,info.getId(Sco.SOURCE_ID)));
				}
				
				sourceScoMap.put(info.getLong(Sco.ID), info);
				
				// If a fetch above throws, the item is still in contentScoMap but not here, so
				// later it is listed under its own name, not as a link.
				scoMapping.put(id, info.getLong(Sco.ID));				
			}
			catch (Exception e) {
				logger.error("error processing content ",e);
			}
		}
		
		// now calculate content response
		Set<Long> addedSourceIdsSet = new HashSet<>();
		List<Row> cntResRows = new ArrayList<>();
		// Iteration follows HashMap order, so which of two links to the same source is kept does
		// not follow the order of the sco-contents response.
		for (long id : contentScoMap.keySet()) {
			Row sco = contentScoMap.get(id);
			String url = sco.getString(Sco.URL);
			String type = sco.getString(Sco.TYPE);
			String icon = sco.getString(Sco.ICON);
			String name = sco.getString(Sco.NAME);
			String title = name;
			
			// check if this is a link to a shared content sco
			if (scoMapping.containsKey(id)) {
				long sid = scoMapping.get(id);
				
				// avoid duplicate links at this point
				if (addedSourceIdsSet.contains(sid)) {
					// already added, skipping
					logger.info("skipping duplicate link ",id + " with sid" + sid);
					continue;
				}
				addedSourceIdsSet.add(sid);

				// override the name with information from source sco
				Row srcSco = sourceScoMap.get(sid);
				
				type = srcSco.getString(Sco.TYPE);
				icon = srcSco.getString(Sco.ICON);
				name = srcSco.getString(Sco.NAME);
				title = name;
				
				try {
					// Uses the first file name of the source that does not start with "/" and does
					// not contain connect.pdf or index.htm; if none matches, name stays the
					// source's name. Only the URLs use it, since title was set already.
					List<Row> contents = ScoDAL.getContentFileName(ctx,String.valueOf(sid)).toList();
						for (Row info: contents) {
							String contentFileName = info.getString(AssetEntry.FILENAME);
							
							if (contentFileName.startsWith("/")) continue;
							if (contentFileName.contains("connect.pdf")) continue;
							if (contentFileName.contains("index.htm")) continue;
							name = contentFileName;
							break;
						}
				}
				catch (Exception e) {
					logger.error("error getting content file name ",e);
				}
			}
			
			// get the asset information
			String encodedName = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
			
			// Assets of the content sco itself, keyed by asset type; a branch below adds a row
			// only when its required asset type is present.
			Map assetMap = DataManager.getScoAssets(ctx,() -> id);

			boolean isSourcePresent = assetMap.containsKey(ScoAsset.TYPE_SOURCE);
			boolean isOutputPresent = assetMap.containsKey(ScoAsset.TYPE_OUTPUT);

			if ("archive".equals(icon) && isOutputPresent) {
				Row assetOutput = (Row)assetMap.get(ScoAsset.TYPE_OUTPUT);		                
	            File recOutputDir = new File(ConfigProperty.contentPath + assetOutput.getString(Asset.PHYSICAL_PATH));
	            if(!recOutputDir.exists())
	            {
					logger.error("adding folder = " + recOutputDir);
					ActionRequest installReq = new ActionRequest(new HashMap(),ctx);
					installReq.set("asset-id",assetOutput.getId(Asset.ID));
					// The recording's output folder is missing on disk, so asset-install is
					// dispatched for the output asset before the URLs are built.
					ctx.dispatch("asset-install",installReq,new ActionResponse(),true);
	            }
	            
				
				// The recording row takes its name and URL from the sco one source hop away, not
				// from the end of the chain.
				if (sco.contains(Sco.SOURCE_ID) && !sco.isNull(Sco.SOURCE_ID)) {
					sco = ctx.fetch(new Sco().set(Sco.ID,sco.getId(Sco.SOURCE_ID)));
				}
				
				String recName = sco.getString(Sco.NAME);
				cntResRows.add(getContentRespRow(sco,"recording",recName,sco.getString(Sco.URL),sco.getString(Sco.URL) + "?download=true&name=recording.mp4"));		
				File captionsFile = new File(recOutputDir.getPath() + "/captions.json");
	            if (captionsFile.exists()){
            		cntResRows.add(getContentRespRow(sco,"caption","captions.json",sco.getString(Sco.URL) + "output/captions.json",sco.getString(Sco.URL) + "output/captions.json"));
	            }
			}
			else if (("pdf2swf".equals(icon) || "pdf".equals(icon)) && isSourcePresent) {
				// For url ".../x/" and name "my file.pdf", the encoder gives "my+file.pdf", which
				// becomes "my%20file.pdf". The view URL is ".../x/source/my%20file.pdf", and the
				// download URL adds "?download=my%20file.pdf".
				cntResRows.add(getContentRespRow(sco,"pdf",title,url + "source/"+encodedName,url + "source/"+ encodedName +"?download=" + encodedName));		                				
			}
			else if ("producer-hybrid".equals(icon) && isSourcePresent) {
				cntResRows.add(getContentRespRow(sco,"ppt",title,url,url + "source/"+encodedName+"?download=" + encodedName));		
			}
			else if ("image".equals(icon) && isOutputPresent) {
				cntResRows.add(getContentRespRow(sco,"image",title,url,url + "output/"+encodedName+"?download=" + encodedName));		
			}
			else if ("mp4".equals(icon) && isOutputPresent) {
				cntResRows.add(getContentRespRow(sco,"mp4",title,url,url + "output/"+encodedName+"?download=" + encodedName));		
			}
			else {
				// default is to simply add the content 
				if (isOutputPresent)
					cntResRows.add(getContentRespRow(sco,icon,title,url,url + "output/"+encodedName+"?download=" + encodedName));
			}
		}
		
		resp.add("contents", "content",Rows.getRows(cntResRows));
	}
	
	/**
	 * The dates come from the sco passed in, which for recordings is the source sco, not the
	 * linking item.
	 */
	public static Row getContentRespRow(Row sco, String type, String title, String viewURL, String downloadURL) throws Exception {
		Row row =  Row.emptyRow().set(Sco.DATE_MODIFIED, sco.getDate(Sco.DATE_MODIFIED)).
		set(Sco.DATE_CREATED, sco.getDate(Sco.DATE_CREATED)).
		set("type", type).
		set("title", title). 
		set("view-url", viewURL).
		set("download-url", downloadURL);
		return row;
	}

}
