package com.lanvadex.breeze.meeting;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * What content and meeting pages need of the meeting shell: the SWF of a presentation, its
 * content viewer, and the live user count of a running room.
 */
public class MeetingShell
{
	private static final Logger logger = LogManager.getLogger(MeetingShell.class);

	private static final String SWF_MIME_TYPE = "application/x-shockwave-flash";

	/**
	 * Reads the header of the SWF the sco's output asset opens with. Null when the output has no
	 * SWF entry.
	 */
	public static SwfFileParser.SWFFileInfo processSwfFile(Context ctx, Row sco) throws Exception
	{
		Id scoId = sco.getId(Sco.ID);
		Map<String, Row> entries = ScoDAL.getAssetEntries(ctx, scoId, ScoAsset.TYPE_OUTPUT);
		// The entries are keyed by mime type, so only one SWF entry of the output is considered.
		Row swfEntry = entries.get(SWF_MIME_TYPE);
		if (swfEntry == null)
		{
			return null;
		}
		// The file lies at contentPath/physical-path/filename, e.g. "/content", "7/output",
		// "a.swf" give "/content/7/output/a.swf".
		Row asset = ScoDAL.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
		File swf = new File(new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH)),
				swfEntry.getString(AssetEntry.FILENAME));
		return SwfFileParser.parse(swf);
	}

	/**
	 * Brings the content viewer of the output asset up to the viewer version this server
	 * serves (asset-convert on this host). True when the viewer is current or was patched.
	 */
	public static boolean patchContentViewer(Context ctx, Row assetRow) throws Exception
	{
		ActionRequest req = new ActionRequest(new HashMap<String, Object>(), ctx);
		req.set(Asset.ID, assetRow.getId(Asset.ID));
		ActionResponse resp = new ActionResponse();
		// Success is judged only by the response status being OK.
		ctx.dispatch("asset-convert", req, resp, false);
		return ActionResponse.OK == resp.getStatus();
	}

	/**
	 * One user fewer in the room, when the room runs on this host (otherwise no user of it is
	 * counted here).
	 */
	public static void decreaseLiveUserQuota(Context ctx, Row sco) throws Exception
	{
		Id scoId = sco.getId(Sco.ID);
		// Checked first so the count of a room that is not running on this host is never changed
		// here.
		if (QuotaManager.getRunningRoomDetails(scoId) == null)
		{
			logger.debug("decreaseLiveUserQuota: room " + scoId.getDatabaseId() + " is not running on this host");
			return;
		}
		// -1 removes exactly one user per call.
		QuotaManager.addLiveUser(ctx, sco.getId(Sco.ACCOUNT_ID), scoId, -1L, null, sco.getString(Sco.ICON));
	}
}
