/*
 * Registers five handlers when the class loads, covering curriculum contents, external-event
 * updates, a parent check, and a curriculum's resource folder. external-event-update reuses the
 * shared request across three dispatches: sco-update, then acl-field-update for the URL, then
 * learning-path-update, overwriting request keys between them. resource-folder-info returns the
 * curriculum's resource folder and, when none exists, dispatches resource-folder-update with the
 * same request, which creates it. resource-folder-update renames an existing folder or creates a
 * new folder beside the curriculum.
 */
package com.lanvadex.breeze.training;

import com.adobe.connect.dal.TrainingDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.LearningPath;
import com.lanvadex.breeze.model.Sco;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Curriculum Manager is the controller for curriculums. It provides the following operations:
 *
 *  - contents
 *  - external-event-update
 *  - check-curriculum-item-parent
 *  - resource-folder-info
 *  - resource-folder-update
 */
public class CurriculumManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(CurriculumManager.class);

    private static class CurriculumContents extends ActionHandler {
        public String getName() { return "curriculum-contents"; }
        public int    getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRAINING"; }        
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
        throws Exception {
            Sco curriculum = new Sco(req);
            // The permission check comes before the DAL read, so a caller without rights gets an
            // exception instead of contents.
            ctx.checkPermissions(2L, curriculum);
            resp.add("curriculum-contents", "sco", TrainingDAL.getCurriculumContents(ctx, curriculum));
        }

    }


    private static class ExternalEventUpdate extends ActionHandler {
        public String getName() { return "external-event-update"; }
        public int    getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "SCO"; }        
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
        throws Exception {
            // When an id is given, the stored object is fetched. If it is not an external event,
            // the handler returns without changing anything. Otherwise its stored folder replaces
            // any folder id in the request.
            if (req.contains(Sco.ID)) {
                Sco sco = new Sco();
                sco.set(Sco.ID, req.getString(Sco.ID));
                Row scoInfo = ctx.fetch(sco);
                
                if (!scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EXT_EVENT)) {
                    return;
                }
                
                req.set(Sco.FOLDER_ID, scoInfo.getString(Sco.FOLDER_ID));
            }

            String folderId = req.getString(Sco.FOLDER_ID);
            // The id stays null for a new event until the sco-update response supplies one.
            String updatedScoId = (req.contains(Sco.ID)) ? req.getString(Sco.ID) : null;
            
            
            req.set(Sco.TYPE,      Sco.TYPE_EXT_EVENT);
            req.set(Sco.FOLDER_ID, folderId);
            ctx.dispatch("sco-update", req, resp);
            HashMap extEventSco = (HashMap) resp.getResultMap().get("sco");

            // When sco-update returns a sco map, its id is used for the URL and learning-path
            // steps, so a newly created event is addressed by its new id.
            if (extEventSco != null) {
                updatedScoId = (String)extEventSco.get(Sco.ID);
            }
            
            String extEventUrl = req.contains(FieldName.AF_EXTERNAL_URL) ? req.getString(FieldName.AF_EXTERNAL_URL) : null;
            
            if (extEventUrl != null) {
                String[] proto = extEventUrl.split("://");
                if (!extEventUrl.equals("") && !(proto[0].equals("http")) && (!proto[0].equals("https")))
                {
                    throw new StatusException.Invalid.Format(FieldName.AF_EXTERNAL_URL, 0);
                }
                
                if (!extEventUrl.equals("") && 
                        !(extEventUrl.startsWith("http://") || extEventUrl.startsWith("https://")))
                {
                    extEventUrl = "http://".concat(extEventUrl);
                }
                // The URL is saved as a field on the event object. This request is reused, so
                // these keys stay set for any later dispatch.
                req.set(AclField.ID,        updatedScoId);
                req.set(AclField.FIELD_ID,  FieldName.AF_EXTERNAL_URL);
                req.set(AclField.VALUE,     extEventUrl);
                req.set("optional",         "true");
                req.set(Field.OBJECT_TYPE,  Field.OBJECT_TYPE_CONTENT);
                ctx.dispatch("acl-field-update", req, resp);
            }
            
            if (req.contains(FieldName.AF_MAX_SCORE)) {
                // A max score key that is present but null is rejected with format code 1. If the
                // key is absent, no check is made.
                if (req.isNull(FieldName.AF_MAX_SCORE)) {
                    throw new StatusException.Invalid.Format(FieldName.AF_MAX_SCORE, 1);
                }
            }
            
            if (req.contains(LearningPath.PATH_TYPE)) {
                // Any supplied path type is replaced with COMPLETION_REQUIRED. The path runs from
                // the folder to the event, so the event becomes required within that folder.
                req.set(LearningPath.CURRENT_SCO_ID,   folderId);
                req.set(LearningPath.TARGET_SCO_ID,    updatedScoId);
                req.set(LearningPath.PATH_TYPE,        LearningPath.COMPLETION_REQUIRED);

                ctx.dispatch("learning-path-update", req, resp);
            }
        }
    }
    
    private static class CheckCurriculumItemParent extends ActionHandler {
        public String getName() { return "check-curriculum-item-parent"; }
        public int    getUpdate() { return 1; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRAINING"; }        
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
        throws Exception {    
            // The permission check on the curriculum always runs. Without a folder id in the
            // request, it is the only check.
            ctx.checkPermissions(8L, new Sco(req.getId(LearningPath.CURRICULUM_ID)));
            
            if (req.contains(Sco.FOLDER_ID)) {
                Sco container = new Sco(req.getId(Sco.FOLDER_ID));
                Row containerFolder = ctx.fetch(container);
                
                // Only a curriculum or a plain folder may be the parent. Any other type raises
                // IllegalParent with code 4.
                if (!containerFolder.getString(Sco.TYPE).equals(Sco.TYPE_CURRICULUM) && !containerFolder.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER)) {
                    throw new StatusException.Invalid.IllegalParent(LearningPath.CURRICULUM_ID, 4);    
                }
            }
        }
    }
    
    private static class ResourceFolderInfo extends ActionHandler {
        public String getName() { return "resource-folder-info"; }
        public int    getUpdate() { return 1; }
        public long getAccess() { return 4L; }
        public String getModuleId() { return "TRAINING"; }        
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
        throws Exception {    
            Sco curriculum = new Sco(req.getId(LearningPath.CURRICULUM_ID));
            ctx.checkPermissions(8L, curriculum);
            
            try{
                Row resourceFolder = TrainingDAL.getCurriculumResourceFolder(ctx, curriculum);
                
                resp.add("resource-folder", resourceFolder);    
            }
            catch(StatusException.NoData e){
                // When no folder exists, the same request, including its curriculum id, is handed
                // to resource-folder-update, which creates the folder and adds it to the response.
                ctx.dispatch("resource-folder-update", req, resp);
            }
        }
    }
    
    private static class ResourceFolderUpdate extends ActionHandler {
        public String getName() { return "resource-folder-update"; }
        public int    getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRAINING"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
        throws Exception {    
            Sco curriculum = new Sco(req.getId(LearningPath.CURRICULUM_ID));
            ctx.checkPermissions(8L, curriculum);
            Row curriculumInfo = ctx.fetch(curriculum);
            
            String ellipsis = "... ";
            // The localized folder name is built from the curriculum's name in the context's
            // language.
            String resourceFolderMsg = (String)XSLTExtensions.getMessage(ctx.getLanguage(), 
                                                                         "resource-folder-name", true, 
                                                                         curriculumInfo.getString(Sco.NAME),
                                                                         "",
                                                                         "",
                                                                         "");
            String resourceFolderName = resourceFolderMsg;
            
            // truncate long names to 60 characters, ending in an ellipsis
            if(resourceFolderName.length() >= 60){
                int idx = 60 - ellipsis.length();
                resourceFolderName = resourceFolderMsg.substring(0, idx) + ellipsis;
            }
            
            Sco resourceFolder =  new Sco();
            
            try{
                Row resourceFolderInfo = TrainingDAL.getCurriculumResourceFolder(ctx, curriculum);
                // The folder is built from the request fields, and then the name, the existing id,
                // the type and the icon override them, so an existing folder is renamed.
                resourceFolder = new Sco(req);
                resourceFolder.set(Sco.NAME,   resourceFolderName);
                resourceFolder.set(Sco.ID,     resourceFolderInfo.getId(Sco.ID));
                resourceFolder.set(Sco.TYPE,   Sco.TYPE_FOLDER);
                resourceFolder.set(Sco.ICON,   Sco.ICON_FOLDER);
        
                ctx.update(resourceFolder);
            }
            catch(StatusException.NoData e){
                //create new resource folder
                Row acl = new Acl();
                // The ACL is saved first so that its generated id can become the new folder's id.
                // The folder's parent is the curriculum's own folder, which places the two side by
                // side.
                acl.set(Acl.PARENT_ID, curriculumInfo.getId(Sco.FOLDER_ID));
                ctx.update(acl);
                
                //set the values for the new resource folder
                resourceFolder = new Sco();
                resourceFolder.set(Sco.ID,          acl.getId(Acl.ID));
                resourceFolder.set(Sco.ACCOUNT_ID,  curriculumInfo.getId(Sco.ACCOUNT_ID));
                resourceFolder.set(Sco.FOLDER_ID,   curriculumInfo.getId(Sco.FOLDER_ID));
                resourceFolder.set(Sco.NAME,        resourceFolderName);
                resourceFolder.set(Sco.VERSION,     0L);
                resourceFolder.set(Sco.TYPE,        Sco.TYPE_FOLDER);
                resourceFolder.set(Sco.ICON,        Sco.ICON_FOLDER);
                // The source id links the new folder back to its curriculum.
                resourceFolder.set(Sco.SOURCE_ID,   curriculumInfo.getId(Sco.ID));
                resourceFolder.set(Sco.LANG,        curriculumInfo.getId(Sco.LANG));
                resourceFolder.setURL();
                
                //update
                ctx.update(resourceFolder);
            }
            
            // The response carries either the updated folder or the newly created one, under the
            // same name.
            resp.add("resource-folder", resourceFolder);
        }
    }

    static{
        new CurriculumContents();
        new ExternalEventUpdate();
        new CheckCurriculumItemParent();
        new ResourceFolderInfo();
        new ResourceFolderUpdate();
    }
}
