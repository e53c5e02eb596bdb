package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.model.User;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher
{
  private static final Logger logger = LogManager.getLogger(PrincipalManager.class);

  private static class PrincipalUpdate extends ActionHandler
  {
    public String getName() { return "principal-update"; }
    public int getUpdate() { return 2; }
    public long getAccess() { return 1L; }
    public String getModuleId() { return "PRINCIPAL"; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
      Id everyoneGroupId = null;

      if (ctx.getAccountType() != 1L) {
        // accounts of type 1 get no everyone group id
        Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, ctx.getAccount());
        everyoneGroupId = everyoneGroupInfo.getId(Principal.ID);
      }

      boolean newUser = false;
      Row principalInfo = null;

      try {
        Principal principal = new Principal(req.getId(Principal.ID));
        principalInfo = ctx.fetch(principal);
      } catch (Exception e) {
        newUser = true;
        logger.info("Is new user: "+e.getMessage());
      }

      /**
       * Look up the principal id from the login and account id
       * when no principal id is passed.
       */
      if(!req.contains(Principal.ID) && req.contains(Principal.LOGIN) &&req.contains(Principal.ACCOUNT_ID)){
        try {
          String principalIdStr = getPrincipalIDByLogin(ctx,
                  req.getString(Principal.ACCOUNT_ID),
                  req.getString(Principal.LOGIN));
          if(!principalIdStr.isEmpty())
          {
            req.set(Principal.ID, principalIdStr);
          }
        } catch (Exception e){
          logger.error("Problem when trying to retrieve user based on the LOGIN info: "+e.getMessage());
        }
      }

      try {
        ctx.checkPermissions(8L, ctx.getAccount());

        if (!newUser) {
          Principal prin = new Principal(req);
          principalInfo = ctx.fetch(prin);
          long type = principalInfo.getLong(Principal.TYPE);

          if (type == 2L || type == 7L || type == 19L) {
            throw new StatusException.NoAccess.Denied();
          }
        }

        if (ctx.isLimitedAdmin()) throw new StatusException.NoAccess.Denied();

      } catch (Exception e) {
        // allowing training manager to create training groups.
        if (req.contains("training") && req.getBoolean("training") && ctx.isTrainingManager(false)) {
          if (newUser) {
            logger.info("Allowing training manager "+ctx.getUserDesc()+" to create "+new Principal(req));

          } else if (!newUser && req.contains(Principal.ID) && isTrainingGroup(ctx, req.getString(Principal.ID))) {
            logger.info("Allowing training manager "+ctx.getUserDesc()+" to update "+new Principal(req));

          } else {
            ctx.checkPermissions(8L, ctx.getAccount()); // throw exception
          }

        } else if (ctx.isLimitedAdmin()) {
          if (newUser) {
            // Limited admins allowed to add users/groups through the web UI can add new users/groups
            try {
              ctx.checkPermissions(137438953472L, ctx.getAccount());
            } catch(Exception ex) {
              // Limited admins allowed to add users/groups through the CSV importer can add new users/groups
              ctx.checkPermissions(274877906944L, ctx.getAccount());
            }

          } else {
            // Limited admins with modify current users/groups permission can edit existing users/groups
            //  except principals of the privileged types.
            ctx.checkPermissions(8796093022208L, ctx.getAccount());

            Principal prin = new Principal(req);
            principalInfo = ctx.fetch(prin);
            long type = principalInfo.getLong(Principal.TYPE);

            if (type == 2L || type == 7L || type == 19L) {
              throw(e);
            }
          }
        } else {
          throw(e);
        }
      }

      try {
        ctx.beginTrans();

        if (req.contains("new-marketo-account-id")) {
          updatePrincipal(ctx, req, resp, req.getId("new-marketo-account-id"), everyoneGroupId);

        } else {
          updatePrincipal(ctx, req, resp, ctx.getAccount(), everyoneGroupId);
        }

        ctx.commitTrans();

      } catch (Exception e) {
        ctx.failTrans();
        logger.error("Error updating principal. id="+req.getId(Principal.ID).getDatabaseId(), e);
        throw(e);
      }
    }
  }

  private static class LimitedAdministratorPermissionsInfo extends ActionHandler {
    public String getName() {return "limited-administrator-permissions-info";}
    public int getUpdate() {return 1;}
    public long getAccess() {return 1L;}
    public String getModuleId() {return "PRINCIPAL";}

    /**
     * Lists each known limited administrator right with a flag telling
     *  whether it is granted in the account's limited administrator permissions.
     */
    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

      // Only administrators and limited admins should access this action.
      // Training requests from other users return without a result.

      if ((!ctx.isAdmin()) && (!ctx.isLimitedAdmin())) {
        if (req.contains("training") && req.getBoolean("training")) {
          return;
        } else {
          logger.error("A valid administrator is required for this call.");
          throw (new StatusException.NoAccess.Denied());
        }
      }

      Row perms = PrincipalDAL.getLimitedAdminPermissions(ctx);
      List<Row> rows = new ArrayList<Row>();
      long bits = perms.getLong("permissions-granted");

      /* hard code name map */
      Map<Long,String> map = new HashMap<Long,String>();
      map.put(new Long(8L),"edit-account-info");
      map.put(new Long(0x00000400),"view-disk-usage-and-reports");
      map.put(new Long(0x00010000),"reset-password");
      map.put(new Long(0x00200000),"bit-override-bit");
      map.put(new Long(68719476736L),"view-user-data");
      map.put(new Long(137438953472L),"add-users-groups-webui");
      map.put(new Long(274877906944L),"add-users-groups-csv");
      map.put(new Long(549755813888L),"set-content-meeting-permissions");
      map.put(new Long(1099511627776L),"user-profile-fields");
      map.put(new Long(2199023255552L),"change-login-pw-policy");
      map.put(new Long(4398046511104L),"delete-users-groups");
      map.put(new Long(8796093022208L),"modify-current-users-groups");
      map.put(new Long(17592186044416L),"customization");
      map.put(new Long(35184372088832L),"compliance");
      map.put(new Long(70368744177664L),"chargebacks");
      map.put(new Long(140737488355328L),"view-system-usage-reports");
      map.put(new Long(281474976710656L),"quota-threshold-notifications");

      for (int startBit = 1; startBit <= 62; startBit++) {
        boolean enabled = false;
        long bitDec = 1L << startBit;
        if((bits & bitDec) > 0) enabled = true;
        Row row = Row.emptyRow();

        Long key = new Long(1L << startBit);
        if(map.get(key) != null) {
          row.set("name", map.get(new Long(bitDec)));
          row.set("enabled", enabled);
          rows.add(row);
        }
      }

      /**
       * return principal info
       */
      if (!resp.contains("principal") && req.contains("principal-id")) {
        Principal principal = new Principal(req);
        Row principalInfo = ctx.fetch(principal);
        Principal p = new Principal(ctx, principalInfo);
        resp.add("principal", p);
      }

      resp.add("permissions", "permission", Rows.getRows(rows));
    }
  }

  private static class LimitedAdministratorPermissionsUpdate extends ActionHandler {
    public String getName() { return "limited-administrator-permissions-update"; }
    public int getUpdate() { return 2; }
    public long getAccess() { return 1L; }
    public String getModuleId() { return "PRINCIPAL"; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      ctx.checkPermissions(17179869184L, ctx.getAccount());

      Row perms = PrincipalDAL.getLimitedAdminPermissions(ctx);
      long bits = perms.getLong("permissions-granted");

      Map<String,Long> map = new HashMap<String,Long>();
      map.put("edit-account-info", new Long(8L));
      map.put("view-disk-usage-and-reports", new Long(0x00000400));
      map.put("reset-password", new Long(0x00010000));
      map.put("bit-override-bit", new Long(0x00200000));
      map.put("view-user-data", new Long(68719476736L));
      map.put("add-users-groups-webui", new Long(137438953472L));
      map.put("add-users-groups-csv", new Long(274877906944L));
      map.put("set-content-meeting-permissions", new Long(549755813888L));
      map.put("user-profile-fields", new Long(1099511627776L));
      map.put("change-login-pw-policy", new Long(2199023255552L));
      map.put("delete-users-groups", new Long(4398046511104L));
      map.put("modify-current-users-groups", new Long(8796093022208L));
      map.put("customization", new Long(17592186044416L));
      map.put("compliance", new Long(35184372088832L));
      map.put("chargebacks", new Long(70368744177664L));
      map.put("view-system-usage-reports", new Long(140737488355328L));
      map.put("quota-threshold-notifications", new Long(281474976710656L));

      Iterator<String> iter = map.keySet().iterator();

      while(iter.hasNext()) {
        String key = iter.next();

        if (req.contains(key)) {
          if (req.getBoolean(key)) {
            bits = bits | map.get(key).longValue();
          } else {
            bits = ((bits & map.get(key).longValue()) > 0) ? (bits - map.get(key).longValue()) : bits;
          }
        }
      }

      /**
       * Users/groups cap
       * Sanity check for user/groups cap perms:
       * (1) checking for view-user-data permission
       * (2) adding users/groups through the web UI requires reset-password
       */
      if ((req.contains("modify-current-users-groups") || req.contains("add-users-groups-webui") || req.contains("add-users-groups-csv") || req.contains("reset-password") || req.contains("delete-users-groups")) &&
              (req.getBoolean("modify-current-users-groups") || req.getBoolean("add-users-groups-webui") || req.getBoolean("add-users-groups-csv") || req.getBoolean("reset-password") || req.getBoolean("delete-users-groups")) &&
              ((!(req.contains("view-user-data"))) && ((bits & map.get("view-user-data").longValue()) == 0) || (req.contains("view-user-data")) && (!req.getBoolean("view-user-data")) )){
        throw new StatusException.Invalid.Missing("view-user-data", 0);
      }
      if (req.contains("add-users-groups-webui") && req.getBoolean("add-users-groups-webui")){
        if ((!req.contains("reset-password") && (bits & map.get("reset-password").longValue()) == 0) || (req.contains("reset-password") && (!req.getBoolean("reset-password"))))
          throw new StatusException.Invalid.Missing("reset-password", 0);
      }

      if (req.contains("reset-to-default") && req.getBoolean("reset-to-default")) {
        // restore the default permission mask
        bits = 9552211183526L;
      }

      boolean success = true;
      try {
        ctx.beginTrans();
        updateLimitedAdministratorPermissions(ctx, bits);
      } catch (Exception e) {
        success = false;
        throw e;
      } finally {
        if (success) ctx.commitTrans();
        else ctx.failTrans();
      }

      ctx.clearPermissionCache();

      if (req.contains(Principal.ID)) {
        Principal principal = new Principal(req);
        Row principalInfo = ctx.fetch(principal);
        Principal p = new Principal(ctx, principalInfo);
        resp.add("principal", p);
      }
    }
  }

  /**
   * Links an event sco to its event group principal through the my-sco shortcut,
   *  renaming the group or creating it when no shortcut exists yet.
   */
  private static class ScoPrincipalUpdate extends ActionHandler {

    public String getName() {return "sco-principal-update";}
    public int getUpdate() {return 0;}
    public long getAccess() {return 1L;}
    public String getModuleId() {return "PRINCIPAL";}

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      Id sco = req.getId(Sco.ID);
      String name = req.getString(Sco.NAME);
      ctx.checkPermissions(8L, sco);

      ScoShortcut shortcut = new ScoShortcut();
      shortcut.set(ScoShortcut.SCO_ID, sco);
      shortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);

      try {
        Row mysco = ctx.fetch(shortcut);
        Principal existingPrincipal = new Principal(mysco.getId(ScoShortcut.ACL_ID));
        Principal principalInfo = new Principal(ctx, ctx.fetch(existingPrincipal));

        /**
         * don't update name if nothing changed
         */
        if (principalInfo.getString(Principal.NAME).equals(name)) {
          logger.info("Event group already exists for the event with name : "+name);
          Row principalInfoRow = Row.emptyRow();
          principalInfoRow.set(Principal.TYPE, principalInfo.getString(Principal.TYPE));
          principalInfoRow.set(Principal.NAME, principalInfo.getString(Principal.NAME));
          resp.add("principal", principalInfoRow);
          return;
        }

        if(!principalInfo.getString(Principal.NAME).equals(name)) {

          /**
           * rename event groups only
           */
          if(req.contains(Principal.TYPE) && Principal.TYPE_EVENT_GROUP.equalsIgnoreCase(req.getString(Principal.TYPE))) {
            Principal renamedPrincipal = new Principal(principalInfo.getId(Principal.ID));
            renamedPrincipal.set(Principal.NAME, name);
            ctx.update(renamedPrincipal);
          }
        }
      }
      catch (StatusException.NoData e) {
        Principal principal = null;
        try {

          // Make sure the sco is an event before creating a principal for it

          Sco eventSco = new Sco();
          eventSco.set(Sco.ID, sco);
          Row scoInfo = ctx.fetch(eventSco);

          if (!scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
            throw new StatusException.Invalid.InvalidType(Sco.ID);
          }
          
          principal = PrincipalManager.updatePrincipal(ctx, req, resp, ctx.getAccount());

        } catch (StatusException.Invalid.Duplicate ie) {
          // make the name unique by appending the sco id, keeping it under 60 characters
          if (name.length() + req.getString(Sco.ID).length() + 3 >= 60) {
            name = name.substring(0, 59 - (req.getString(Sco.ID).length() + 3)) + " [" + req.getString(Sco.ID) + "]";
          } else {
            name = req.getString(Sco.NAME) + " [" + req.getString(Sco.ID) + "]";
          }
          req.set(Principal.NAME, name);
          req.set(Principal.LOGIN, name);
          principal = PrincipalManager.updatePrincipal(ctx, req, resp, ctx.getAccount());
        }

        if(!principal.getString(Principal.TYPE).equals(Principal.TYPE_EVENT_GROUP))
          throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
        
        shortcut.set(ScoShortcut.ACL_ID, principal.getId(Principal.ID));
        ctx.update(shortcut);
      }
    }
  }

  /**
   * Converts principals between the user and guest types.
   */
  private static class GuestTypeUpdate extends ActionHandler
  {
    public String getName() { return "guest-type-update"; }
    public int getUpdate() { return 0; }
    public long getAccess() { return 4L; }
    public String getModuleId() { return "PRINCIPAL"; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {

      Iterator<Row> iter = req.getRows().iterator();

      while (iter.hasNext()) {
        Row row = iter.next();
        Id principalId = row.getId(Principal.ID);

        if (principalId.getDatabaseId() == ctx.getUser().getDatabaseId()) {
          logger.error("PrincipalManager User account " + ctx.getUser().getDatabaseId() +
              " tried to convert itself to a guest account.");
          throw new StatusException.Invalid.Format(Principal.ID, 4);
        }

        Principal principal = new Principal(ctx, ctx.fetch(new Principal(principalId)));

        try {
          ctx.checkPermissions(8L, principal.getId(Principal.ACCOUNT_ID));
        } catch (Exception e) {
          if (!ctx.isLimitedAdmin()) {
            throw(e);
          } else {
            ctx.checkPermissions(8796093022208L, ctx.getAccount());
          }
        }

        if (principal.getBoolean(Principal.IS_PRIMARY))
          throw new StatusException.Invalid.IllegalOperation(Principal.IS_PRIMARY, 6);

        String currentType = principal.getString(Principal.TYPE);
        String targetType = row.getString("type");

        if ("user".equals(targetType)) {

          if (currentType.equals(Principal.TYPE_USER)) {
            return; // 已经是用户类型的帐号类型了，不需要修改

          } else if (!currentType.equals(Principal.TYPE_GUEST)) {
            /**
             * only converting guest -> user
             */
            throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);

          }

          PrincipalDAL.updatePrincipalType(ctx, principalId, Principal.TYPE_USER);

          // fill in missing first/last names by splitting the name
          if (!principal.contains(FieldName.AF_FIRST_NAME) || !principal.contains(FieldName.AF_LAST_NAME)) {
            Principal updatedGuest = new Principal(principalId);
            String name = principal.getString(Principal.NAME);
            int split = name.indexOf(" ");
            if (split == -1) {
              logger.error("PrincipalManager Guest name migration error for principal " +
                  principalId.getDatabaseId() + " with name " + name);
              updatedGuest.set(FieldName.AF_FIRST_NAME, name);
            } else {
              updatedGuest.set(FieldName.AF_FIRST_NAME, name.substring(0, split).trim());
              updatedGuest.set(FieldName.AF_LAST_NAME, name.substring(split + 1).trim());
            }
            ctx.update(updatedGuest);
          }

        } else if ("guest".equals(targetType)) {

          if (currentType.equals(Principal.TYPE_GUEST)) {
            return; // 已经是访客类型的帐号类型了，不需要修改
          } else if (!currentType.equals(Principal.TYPE_USER)) {

            /**
             * only converting user -> guest
             */
            throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
          }

          PrincipalDAL.updatePrincipalType(ctx, principalId, Principal.TYPE_GUEST);
        }

        try {

          Id accountId = principal.getId(Principal.ACCOUNT_ID);
          Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, accountId);

          GroupMember gm = new GroupMember();
          gm.set(GroupMember.PRINCIPAL_ID, principal);
          gm.set(GroupMember.GROUP_ID, everyoneGroupInfo.getId(Principal.ID));
          ctx.update(gm);
        } catch (StatusException.NoData e) {
          logger.error(e.getMessage(), e);
        }
      }
    }
  }


  /**
   * Updates the account's guest user, if necessary creating a new user.
   */
  private static class GuestUpdate extends ActionHandler
  {
    public String getName() { return "guest-update"; }
    public int getUpdate() { return 0; }
    public long getAccess() { return 5L; }
    public String getModuleId() { return "PRINCIPAL"; }
    public boolean allowsSessionCreation() { return true; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
      PrincipalManager.updateGuestUser(ctx, req, resp);
    }
  }

  public static void updateGuestUser(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
  {
    updateGuestUser(ctx, req, resp, false);
  }

  public static void updateGuestUser(Context ctx, ActionRequest req, ActionResponse resp, boolean isPasswordBypass) throws Exception {

    Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(req.getId(Sco.ID))));
    Id account = scoInfo.getId(Sco.ACCOUNT_ID);

    if (req.contains(AccessKey.ACCESS_KEY)) {
      AccessKeyManager.checkAccessKey(ctx, scoInfo.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
    } else {
      ctx.checkPermissions(16777216L, scoInfo.getId(Sco.ID));
    }

    if(isPasswordBypass) {
      String password = PrincipalManager.generatePassword(ctx, req, resp);
      req.set(User.PASSWORD, password);
      req.set("password-verify", password);
    }

    if (req.contains("optional") && req.getBoolean("optional") &&
        !req.contains(User.PASSWORD)) return;

    if (req.contains("password-verify") &&
        !req.getString(User.PASSWORD).equals(req.getString("password-verify"))) {
      throw new StatusException.Invalid.Format(User.PASSWORD, 0);
    }

    Principal p = new Principal(req);
    p.set(Principal.ACCOUNT_ID, account);

    try {
      Id user = PrincipalDAL.getUsersByLogin(ctx, p, new User(req)).getRow().getId(User.ID);
      resp.add("principal", ctx.fetch(new Principal(user)));
    } catch (StatusException.NoData e) {
      Id userId = null;
      Row rules = PrincipalDAL.getPasswordRules(ctx, account);
      validatePassword(ctx, req, rules);

      /*
       * Look for an existing user with this login and no password,
       * and set its password.
       */
      try {
        User user = new User();
        user.setNull(User.PASSWORD);
        userId = PrincipalDAL.getUsersByLogin(ctx, p, user).getRow().getId(User.ID);
        req.set(Principal.ID, userId);

        User u = new User();
        u.set(User.ID, userId);
        u.set(User.PASSWORD, req.getString(User.PASSWORD));
        ctx.update(u);

      } catch (StatusException.NoData ex ) {
        // Expected case, nothing to do.
      }

      /*
       * Otherwise create a new acl row for the user.
       */
      if (userId == null) {

        Acl acl = new Acl();
        acl.set(Acl.PARENT_ID, account);
        ctx.update(acl);
        userId = acl.getId(Acl.ID);
        req.set(Principal.ID, userId);
      }

      req.set(Principal.HAS_CHILDREN, false);
      String type = PrincipalManager.getUserTypeByPolicy(EventManager.getEventNewRegistrantsPolicy(ctx, scoInfo));
      req.set(Principal.TYPE, type);

      // default the e-mail to the login
      if (!req.contains(FieldName.AF_EMAIL)) {
        req.set(FieldName.AF_EMAIL, req.getString(Principal.LOGIN));
      }

      Principal updatedPrincipal = updatePrincipal(ctx, req, resp, account, null);

      if (!ctx.isLoggedIn()) {
        if(isPasswordBypass)
        {
          loginUser(ctx, updatedPrincipal.getId(Principal.ID), false);
        }
        else
        {
          ctx.dispatch("login", req, resp);
        }
      }
    }
  }

}
