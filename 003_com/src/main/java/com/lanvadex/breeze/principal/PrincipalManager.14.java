package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.TelephonyDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.cache.key.MeetingUserKey;
import com.lanvadex.breeze.cache.vo.MeetingUserInfo;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclMultiField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.lanvadex.breeze.model.User;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {

  private static final Logger   logger = LogManager.getLogger(PrincipalManager.class);

  private static class CSVImport extends ActionHandler {

    @Override
    @SuppressWarnings("unchecked")
    public void execute(final Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      if (!ctx.isLoggedIn()) {
        logger.error("csv-import can only be called with a valid login session");
        throw new StatusException.NoAccess.NoLogin();
      }
      if (ctx.isLimitedAdmin()) {
        ctx.checkPermissions(274877906944L, ctx.getAccount());
      }
      List<Row> badData = new ArrayList<Row>();
      boolean usersAlreadyExist = false;
      int maxErrorsReported = 10;

      if (!req.contains("tempfile") || !req.contains("import-task")) {
        throw new StatusException.Invalid.Missing("file", 0);
      }

      String importTask = req.getString("import-task");

      // we are enrolling users so check if there is sufficient quota else notify accordingly
      if (importTask.equals("enroll-existing-users-to-training")) {
        String aclId = req.getString(Acl.ID);
        Sco sco = new Sco();
        sco.set(Sco.ID, aclId);
        Row scoInfo = ctx.fetch(sco);
        boolean isFeatureDisabledWithNewSKU= ctx.isSku23() && !AccountUtils.isConcurrentLearner(ctx,ctx.getAccount());
        try {
          Row aclQuota = ACLDAL.getQuota(ctx, ctx.getAccount(), AclQuota.TYPE_TRAINING_USER);
          if (isFeatureDisabledWithNewSKU || aclQuota.getLong(AclQuota.LIMIT) == 0) {
            if (scoInfo.getString("icon").equals("course")) {
              throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
            } else if (scoInfo.getString("icon").equals("curriculum")) {
              resp.add("quota-limit-infos", Row.emptyRow().set("concurrent-learners-quota", true));
            }
          }
        } catch (StatusException.NoData d) {
          // record is not available meaning there is no quota set on this account for 'concurrent-learner'
        }
      }

      String filename = req.getString("tempfile");
      if (!ConfigProperty.inContentPath(filename)) {
        logger.warn("csv-import called with invalid filename=" + filename);
        throw new StatusException.Invalid.IllegalValue("filename", 0);
      }
      File csvFile = new File(filename);

      // try to figure out charset from BOM marks in the file
      byte[] bom = new byte[4];
      FileInputStream fis = new FileInputStream(csvFile);
      fis.read(bom);
      String charset = null;
      boolean bomSkip = false;
      if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
        // UTF-16LE BOM
        charset = "UTF-16LE";
        bomSkip = true;
      } else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
        // UTF8 BOM
        charset = "UTF-8";
        bomSkip = true;
      } else if (req.contains("encoding")) {
        // didn't find BOM, but encoding passed in in parameter
        charset = req.getString("encoding");
      }

      LineNumberReader reader = new LineNumberReader(
              charset == null ? new InputStreamReader(new FileInputStream(csvFile), "UTF-8") : new InputStreamReader(new FileInputStream(csvFile), charset));

      // get heading info
      String line = reader.readLine();
      if (bomSkip) {
        // break off BOM  
        char[] bomLine = line.toCharArray();
        line = new String(bomLine, 1, (bomLine.length - 1));
      }
      List<String> fieldNames = null;
      try {
        fieldNames = TextUtil.csvParse(line);
      } catch (Exception e) {
        logger.info("Exception thrown", e);
        throw new StatusException.Invalid.Format("fileformat", 0);
      }
      if (importTask.startsWith("import-users")) {
        // import-users or import-users-add-to-group
        if (!fieldNames.contains(FieldName.AF_FIRST_NAME) || !fieldNames.contains(FieldName.AF_LAST_NAME) || !fieldNames.contains(Principal.LOGIN) || !fieldNames.contains(FieldName.AF_EMAIL)
                || !fieldNames.contains(User.PASSWORD)) {
          throw new StatusException.Invalid.Format("csv-headings", 0);
        }
      } else if (importTask.equals("import-groups")) {
        if (!fieldNames.contains(Principal.NAME) || !fieldNames.contains(Principal.DESCRIPTION)) {
          throw new StatusException.Invalid.Format("csv-headings-group", 0);
        }
      } else if (importTask.equals("add-existing-users-to-group") || importTask.equals("enroll-existing-users-to-training")) {
        if (!fieldNames.contains(Principal.LOGIN)) {
          throw new StatusException.Invalid.Format("csv-headings-existing-users", 0);
        }
      } else if (importTask.equals("import-training-groups")) {
        if ((!fieldNames.contains(Principal.LOGIN)) || (!fieldNames.contains(Principal.NAME))) {
          throw new StatusException.Invalid.Format("csv-headings-training-groups", 0);
        }
      }
      if (!importTask.equals("import-training-groups")) {
        if (importTask.startsWith("import-users") && ctx.isTrainingManager()) {
          if (ctx.isLimitedAdmin()) {
            ctx.checkPermissions(274877906944L, ctx.getAccount());
          } else {
            throw new StatusException.NoAccess.Denied();
          }
        }
        // in case of update training permissions, let's cache users having permissions.
        Map<MeetingUserKey, MeetingUserInfo> cache = null;
        if (importTask.equals("enroll-existing-users-to-training")) {
          cache = new HashMap<MeetingUserKey, MeetingUserInfo>();
          cachePermissions(ctx, cache, req.getLong(Acl.ID));
        }

        // reading stops at the end of the file or at the first blank line
        while ((line = reader.readLine()) != null && line.trim().length() > 0) {

          boolean foundError = false;
          List<String> tokens = null;
          try {
            // tokenize string
            tokens = TextUtil.csvParse(line);
          } catch (Exception e) {
            logger.info("Exception thrown", e);
            badData.add(Row.emptyRow().set("data", line));
            if (badData.size() >= maxErrorsReported) {
              break;
            } else {
              continue;
            }
          }

          if (tokens.size() != fieldNames.size()) {
            // number of fields doesn't match number of headers
            badData.add(Row.emptyRow().set("data", line));
            if (badData.size() >= maxErrorsReported) {
              break;
            } else {
              continue;
            }
          } else {

            Map<String, String> customFields = new HashMap<String, String>();
            Map<String, String[]> updateParams = new HashMap<String, String[]>();
            String principalId = null;
            String password = null;
            boolean createTelephonyProfile = false;
            boolean telephonyFieldInputError = false;
            Map<String, String[]> telephonyProfileParameters = new HashMap<String, String[]>();
            List<String> telephonyProfileFields = new ArrayList<String>();
            List<String> telephonyProfileValues = new ArrayList<String>();

            Iterator<String> fieldNameIter = fieldNames.iterator();
            Iterator<String> tokenIter = tokens.iterator();
            while (fieldNameIter.hasNext()) {
              String nextField = fieldNameIter.next();
              String nextToken = tokenIter.next();
              if (nextField.equals(FieldName.AF_FIRST_NAME) || nextField.equals(FieldName.AF_LAST_NAME) || nextField.equals(Principal.LOGIN) || nextField.equals(FieldName.AF_EMAIL)
                      || nextField.equals(User.PASSWORD) || nextField.equals(Principal.NAME) || nextField.equals(Principal.DESCRIPTION)) {
                updateParams.put(nextField, new String[] {nextToken});
              } else if (isTelephonyProfileField(nextField)) {
                // treat the field as part of telephony profile and create it later
                createTelephonyProfile = true;
                if (nextField.toLowerCase().startsWith("telephony-field-")) {
                  // the value holds a field-id=value pair
                  String[] teleFieldValue = nextToken.split("=");
                  if (teleFieldValue.length == 2) {
                    telephonyProfileFields.add(teleFieldValue[0].trim());
                    telephonyProfileValues.add(teleFieldValue[1].trim());
                  } else {
                    logger.info("Error: CVS-IMPORT: Invalid telephony-field value: " + nextToken + " Only one = delimeter is expected in the value. " + "\nLine:" + line);
                    telephonyFieldInputError = true;
                    break;
                  }
                } else {
                  telephonyProfileParameters.put(nextField, new String[] {nextToken});
                }
              } else if (nextField.equals(Principal.ID)) {
                // a principal-id column gives the principal directly
                principalId = nextToken;
              } else {
                customFields.put(nextField, nextToken);
              }
              if (nextField.equals(User.PASSWORD)) {
                // remember password, it is sent again as password-verify
                password = nextToken;
              }
            }
            if (telephonyFieldInputError) {
              // error found in the telephony attribute parsing
              badData.add(Row.emptyRow().set("data", line));
              if (badData.size() >= maxErrorsReported) {
                break;
              }

              // skipping the next steps
              continue;
            }

            if (importTask.startsWith("import-users")) {
              updateParams.put("has-children", new String[] {"false"});
              updateParams.put(Principal.TYPE, new String[] {Principal.TYPE_USER});
            } else if (!importTask.equals("add-existing-users-to-group") && !importTask.equals("enroll-existing-users-to-training")) {
              updateParams.put("has-children", new String[] {"true"});
              updateParams.put(Principal.TYPE, new String[] {Principal.TYPE_GROUP});
            }
            updateParams.put("password-verify", new String[] {password});
            ActionRequest actionReq = new ActionRequest(updateParams, ctx);

            // existing users are only looked up; new users get their password validated before they are created
            if (importTask.equals("add-existing-users-to-group") || importTask.equals("enroll-existing-users-to-training")) {
              try {
                principalId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), actionReq.getString(Principal.LOGIN));
              } catch (Exception e) {
                logger.info("Exception thrown", e);
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }

              // we are still in loop so if this enroll then let's check cache for duplicate entry
              if (importTask.equals("enroll-existing-users-to-training") && cache != null && isPermissionCached(cache, Long.parseLong(principalId), req.getLong(Acl.ID))) {
                logger.info("Principal with " + principalId + " is already enrolled.");
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }
            } else {
              // some logic is not required based on import-task
              try {
                if (importTask.equals("import-groups")) {
                  String groupId = null;
                  boolean existingGroup = false;
                  // check if group exists at this account
                  try {
                    groupId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), actionReq.getString(Principal.NAME));
                    existingGroup = true;
                  } catch (Exception e) {
                    // otherwise check the primary groups of the account
                    Set<String> primaryGroups = PrincipalDAL.getPrimaryGroupsByPrincipalAccount(ctx, ctx.getUser());
                    for (String id : primaryGroups) {
                      Row pInfo = ctx.fetch(new Principal(Row.emptyRow().set("principal-id", id)));
                      Principal p = new Principal(ctx, pInfo);
                      String ln = p.getString("login");
                      String group = actionReq.getString(Principal.NAME);
                      if (group.equals(ln)) {
                        existingGroup = true;
                        break;
                      }
                      // we try to translate getMessage returns in case it's a group like {admins}
                      if ((ln != null) && (ln.contains("{")) && (ln.contains("}"))) {
                        try {
                          String xlateName = (String) XSLTExtensions.getMessage(ctx.getLanguage(), ln.substring(1, ln.length() - 1), true);
                          if (group.equals(xlateName)) {
                            existingGroup = true;
                          }
                        } catch (Exception xe) {
                          logger.info("Import: Couldn't translate group name " + group);
                        }
                      }
                    }
                  }
                  if (existingGroup) {
                    badData.add(Row.emptyRow().set("data", line));
                    continue;
                  }
                } else {
                  Row rules = PrincipalDAL.getPasswordRules(ctx, ctx.getAccount());
                  validatePassword(ctx, actionReq, rules);
                }

                // optional flags passed on to principal-update
                ActionResponse principalUpdateResp = new ActionResponse();
                if (req.contains("force-expire-password") && req.getBoolean("force-expire-password")) {
                  GregorianCalendar gc = new GregorianCalendar();
                  gc.setTime(ctx.getDate());
                  actionReq.set("password-expires", gc.getTime());
                }
                if (req.contains("training") && req.getBoolean("training")) {
                  actionReq.set("training", true);
                }
                if (req.contains("send-email") && req.getBoolean("send-email")) {
                  actionReq.set("send-email", true);
                }

                ctx.dispatch("principal-update", actionReq, principalUpdateResp);
                principalId = ((Row) principalUpdateResp.getResponse("principal")).getString("principal-id");
              } catch (StatusException.Invalid.Duplicate d) {
                logger.info(d);
                // remember that users already exist and report it
                // after the whole file has been processed
                usersAlreadyExist = true;
                // User was already on system, we want to update it with fields we have imported
                principalId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), actionReq.getString(Principal.LOGIN));
              } catch (Exception e) {
                logger.info("Exception thrown", e);
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }
            }

            // If the user has the telephony profile fields, we will add the telephony profile.
            if (createTelephonyProfile) {
              telephonyProfileParameters.put(TeleUserProfile.PRINCIPAL_ID, new String[] {principalId});
              telephonyProfileParameters.put(AclField.FIELD_ID, telephonyProfileFields.toArray(new String[telephonyProfileFields.size()]));
              telephonyProfileParameters.put(AclField.VALUE, telephonyProfileValues.toArray(new String[telephonyProfileFields.size()]));
              try {
                createTelephonyProfileForUser(telephonyProfileParameters, ctx);
              } catch (Exception e) {
                logger.info("Exception thrown", e);
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }
            }

            // Add principal to a group.
            if (importTask.equals("import-users-add-to-group") || importTask.equals("add-existing-users-to-group")) {
              String groupId = null;
              if (importTask.equals("add-existing-users-to-group")) {
                groupId = req.getString("existing-user-group-id");
              } else {
                groupId = req.getString("new-user-group-id");
              }
              foundError = foundError || !addToGroup(ctx, principalId, groupId);
            } else if (importTask.equals("enroll-existing-users-to-training")) {
              String aclId = req.getString(Acl.ID);
              boolean sendNotifications = req.contains("send-email") && req.getBoolean("send-email");
              foundError = foundError || !updatePermissions(ctx, principalId, aclId, "view", sendNotifications);
            }

            if (customFields.size() > 0) {
              // some custom field values specified
              Iterator<String> fieldsIter = customFields.keySet().iterator();
              while (fieldsIter.hasNext()) {
                String fieldId = fieldsIter.next();
                ActionRequest fieldReq = new ActionRequest(new HashMap(), ctx);
                fieldReq.set(AclField.FIELD_ID, fieldId);
                fieldReq.set(AclField.ID, principalId);
                fieldReq.set(AclField.VALUE, customFields.get(fieldId));
                ActionResponse fieldUpdateResp = new ActionResponse();
                try {
                  if ("cost-center".equals(fieldId)) {
                    logger.info("Getting cost center " + customFields.get(fieldId));
                    // try first to match the existing multi field with the appropriate field id
                    // value pair. if found execute acl-field-update
                    // if not execute acl-multi-field-update and forward its acl-multi-field-id to
                    // task acl-field-update
                    try {
                      ActionResponse resp2 = new ActionResponse();
                      ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
                      req2.set("filter-acl-id", ctx.getAccount());
                      req2.set("filter-field-id", "cost-center");
                      req2.set("filter-value", customFields.get(fieldId));
                      ctx.dispatch("acl-multi-field-list", req2, resp2);
                      Map info = resp2.getResultMap();
                      String cc = null; // acl-multi-field id
                      if (info.size() == 1 && ((Object[]) info.get("acl-multi-field-list")).length != 0 && ((Object[]) info.get("acl-multi-field-list"))[0] != null) {
                        cc = (String) ((Map) ((Object[]) info.get("acl-multi-field-list"))[0]).get("df-id"); // reference
                                                                                                             // the
                                                                                                             // acl-multi-field-id
                                                                                                             // returned
                      } else {
                        ActionRequest req3 = new ActionRequest(new HashMap(), ctx);
                        ActionResponse resp3 = new ActionResponse();
                        req3.set(AclMultiField.FIELD_ID, "cost-center");
                        req3.set(AclMultiField.VALUE, customFields.get(fieldId));
                        ctx.dispatch("acl-multi-field-update", req3, resp3);
                        cc = (String) ((Map) resp3.getResultMap().get("acl-multi-field")).get(AclMultiField.ID);
                      }
                      fieldReq.set(AclField.VALUE, cc);
                    } catch (Exception e) {
                      logger.error("Could not find the cost center", e);
                      badData.add(Row.emptyRow().set("data", line));
                      continue;
                    }
                  } else if ("x-manager".equals(fieldId)) {
                    ActionResponse mgrResp = new ActionResponse();
                    ActionRequest mgrReq = new ActionRequest(new HashMap(), ctx);
                    mgrReq.set("principal-id", principalId);
                    String mgrId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), customFields.get(fieldId));
                    mgrReq.set("manager-id", mgrId);
                    ctx.dispatch("user-manager-update", mgrReq, mgrResp);
                    fieldReq.set(AclField.VALUE, mgrId);
                  }
                  ctx.dispatch("acl-field-update", fieldReq, fieldUpdateResp);
                } catch (StatusException e) {
                  // couldnt set custom field
                  logger.info(e);
                  logger.info("CSV IMPORT Cannot set field " + fieldId + " for principal " + fieldReq.getString(AclField.ID));
                  foundError = true;
                }
              }
            }
            if (foundError) {
              badData.add(Row.emptyRow().set("data", line));
              if (badData.size() >= maxErrorsReported) {
                break;
              }
            }

          } // end if tokens match headers
        } // end while loop
      } else {
        importTrainingGroups(ctx, resp, reader, badData, maxErrorsReported, fieldNames, (req.contains("create-new-training-groups")) ? req.getBoolean("create-new-training-groups") : false);
      }

      if (badData.size() == maxErrorsReported) {
        resp.add("invalid-data", "row", Rows.getRows(badData));
        throw new StatusException.Invalid.Format("maxerrorsinfile", 0);
      }

      if (badData.size() > 0) {
        resp.add("invalid-data", "row", Rows.getRows(badData));
        throw new StatusException.Invalid.Format("errorsinfile", 0);
      }

      // no bad rows, but report users that already existed
      if (usersAlreadyExist) {
        throw new StatusException.Invalid.Format("duplicate", 0);
      }

    }

    /**
     * Creates a telephony profile for an imported user. When no provider-id is given,
     * it is looked up from adaptor-id and provider-name.
     */
    private void createTelephonyProfileForUser(Map<String, String[]> telephonyProfileParameters, Context ctx) throws Exception {
      //register field based on provider-id or provider (AdaptorId and name)
      if (!telephonyProfileParameters.containsKey(TeleUserProfile.PROVIDER_ID)) {
        if (telephonyProfileParameters.containsKey(TeleProvider.ADAPTOR_ID) && telephonyProfileParameters.containsKey("provider-name")) {
          String adaptorId = telephonyProfileParameters.get(TeleProvider.ADAPTOR_ID)[0];
          String providerName = telephonyProfileParameters.get("provider-name")[0];
          String providerId = TelephonyDAL.getProviderByAdaptorIdAndName(ctx, adaptorId, providerName).getString(TeleProvider.PROVIDER_ID);
          logger.info("CSV-IMPORT: Fetched provider-id=" + providerId + " from adaptor-id=" + adaptorId + " name=" + providerName);
          // Adding the fetched provider-id to the parameters bag.
          telephonyProfileParameters.put(TeleUserProfile.PROVIDER_ID, new String[] {providerId});
        } else {
          logger.error("Error: CSV-IMPORT: Either provider-id or adaptor-id and name is missing in the entry, it is required to create a telephony profile.");
          throw new Exception("Either provider-id or adaptor-id and name is missing in the entry, it is required to create a telephony profile.");
        }
      }
      ActionRequest teleProfileUpdateReq = new ActionRequest(telephonyProfileParameters, ctx);
      ActionResponse teleProfileUpdateResp = new ActionResponse();
      ctx.dispatch("telephony-profile-update", teleProfileUpdateReq, teleProfileUpdateResp);
    }
  }

}
