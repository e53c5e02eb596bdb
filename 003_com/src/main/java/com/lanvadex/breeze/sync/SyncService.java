package com.lanvadex.breeze.sync;

import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Directory service synchronization. The settings of the "main" config section name an LDAP
 * directory, the user and group branches to read (settings ending in "_N", one N per branch) and
 * which directory attribute fills which principal field. A run makes each directory user an
 * external user of the account (matched by login) and each directory group an external group
 * (matched by name) with the synced users among its members as its members (a user the directory
 * no longer lists stays a user of the account). A preview run only writes what it would do to the log.
 */
public class SyncService {

	private static final Logger logger = LogManager.getLogger(SyncService.class);

	public static final String SETTINGS_SECTION = "main";

	private static final String USER_MAPPING = "directory-service-mapping-user-";
	private static final String GROUP_MAPPING = "directory-service-mapping-group-";
	private static final String BRANCH = "branch-";
	private static final String BRANCH_DN = "branch-dn";
	private static final String BRANCH_FILTER = "branch-filter";
	private static final String BRANCH_SUBTREE_SEARCH = "branch-subtree-search";
	private static final String PASSWORD = "directory-service-password";

	/** principal fields principal-update takes by their own name; other mapped fields are custom fields */
	private static final Set<String> PRINCIPAL_FIELDS = new LinkedHashSet<String>(Arrays.asList(
			Principal.LOGIN, "first-name", "last-name", FieldName.AF_EMAIL));

	private final Map<String, String> settings;
	private final Id accountId;

	private SyncService(Map<String, String> settings, Id accountId) {
		this.settings = settings;
		this.accountId = accountId;
	}

	public static SyncService getSyncService(Context ctx) throws SyncException {
		Map<String, String> settings = new HashMap<String, String>();
		try {
			Iterator<Row> rows = getConfigSettings(SETTINGS_SECTION, ctx).iterator();
			while (rows.hasNext()) {
				Row setting = rows.next();
				// A setting without a value is kept as null. Mappings and branches skip it, and
				// setting() returns null for it.
				settings.put(setting.getString("name"), setting.contains("value") ? setting.getString("value") : null);
			}
			// The account is taken once here, and every later lookup and update of this service is
			// limited to it.
			return new SyncService(settings, ctx.getAccount());
		} catch (SyncException e) {
			throw e;
		} catch (Exception e) {
			throw new SyncException(e);
		}
	}

	/**
	 * The settings rows (name, value) of one config section.
	 */
	public static Rows getConfigSettings(String section, Context ctx) throws SyncException {
		try {
			return CoreDAL.listConfigsBySection(ctx, section);
		} catch (Exception e) {
			throw new SyncException(e);
		}
	}

	/**
	 * The principal fields the directory fills (and so manages): every mapped user field but the
	 * branch settings.
	 */
	public Set<String> getUserSyncFields() {
		// A copy, so callers cannot change the mappings. The order is by field name, from the
		// TreeMap.
		return new LinkedHashSet<String>(getMappings(USER_MAPPING).keySet());
	}

	/** field -> directory attribute, for the mapping settings with this prefix that have a value */
	private Map<String, String> getMappings(String prefix) {
		// Sorted by field name, so the fields of a user are always sent in the same order.
		Map<String, String> mappings = new TreeMap<String, String>();
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			String name = setting.getKey();
			// Branch settings share the prefix and are left out. Example:
			// "directory-service-mapping-user-login" = " uid " maps login to "uid".
			if (name.startsWith(prefix) && !name.startsWith(prefix + BRANCH) && StringUtils.isNotBlank(setting.getValue())) {
				mappings.put(name.substring(prefix.length()), setting.getValue().trim());
			}
		}
		return mappings;
	}

	/** the branches of this prefix that have a dn, in the order of their index */
	private List<String[]> getBranches(String prefix) {
		Map<Integer, String[]> branches = new TreeMap<Integer, String[]>();
		String dnSetting = prefix + BRANCH_DN;
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			String name = setting.getKey();
			if (name.startsWith(dnSetting) && StringUtils.isNotBlank(setting.getValue())) {
				String suffix = name.substring(dnSetting.length());
				// Only "branch-dn" or "branch-dn_N" count. The unsuffixed branch gets index -1, so
				// it is read before every numbered one.
				if (suffix.isEmpty() || suffix.matches("_\\d+")) {
					String filter = settings.get(prefix + BRANCH_FILTER + suffix);
					String subtree = settings.get(prefix + BRANCH_SUBTREE_SEARCH + suffix);
					// Layout {dn, filter, subtree}. A blank filter matches every entry. The
					// subtree flag is kept raw and may be null.
					branches.put(suffix.isEmpty() ? -1 : Integer.valueOf(suffix.substring(1)), new String[] { setting.getValue().trim(),
							StringUtils.isBlank(filter) ? "(objectClass=*)" : filter.trim(), subtree });
				}
			}
		}
		return new ArrayList<String[]>(branches.values());
	}

	private String setting(String name) {
		String value = settings.get(name);
		return value == null ? null : value.trim();
	}

	/**
	 * Reads the directory and brings the account's external users and groups in line with it.
	 * The log goes to logDir; skipped entries are also listed in a warning log.
	 */
	public SyncResult sync(Context ctx, File logDir, boolean preview) throws SyncException {
		List<String[]> userBranches = getBranches(USER_MAPPING);
		Map<String, String> userMappings = getMappings(USER_MAPPING);
		String loginAttribute = userMappings.get(Principal.LOGIN);
		// Without a login mapping no user could be matched, so the run stops before any log is
		// written.
		if (userBranches.isEmpty() || loginAttribute == null) {
			throw new SyncException("UserBranchError: the directory service needs a user branch and a login mapping");
		}
		File logFile = new File(logDir, "sync.log");
		File warningFile = new File(logDir, "sync-warnings.log");
		List<String> warnings = new ArrayList<String>();
		// Each run overwrites sync.log, written in UTF-8.
		try (PrintWriter log = new PrintWriter(logFile, StandardCharsets.UTF_8.name())) {
			log.println((preview ? "Preview of directory synchronization " : "Directory synchronization ") + new Date());
			// The connection is closed in the finally below, even when users or groups fail.
			LdapContext ldap = connect(ctx);
			try {
				// directory name -> principal id (or login in a preview) of the synced users
				Map<LdapName, String> syncedUsers = new HashMap<LdapName, String>();
				for (String[] branch : userBranches) {
					for (SearchResult entry : search(ldap, branch, userMappings.values())) {
						Map<String, String> fields = new LinkedHashMap<String, String>();
						for (Map.Entry<String, String> mapping : userMappings.entrySet()) {
							// Only the first value of a multi-valued attribute is used.
							String value = firstValue(entry.getAttributes(), mapping.getValue());
							if (value != null) {
								fields.put(mapping.getKey(), value);
							}
						}
						String login = fields.get(Principal.LOGIN);
						// A user skipped here is not in syncedUsers, so each group listing it also
						// gets a warning.
						if (login == null) {
							warnings.add("user " + entry.getNameInNamespace() + " skipped: no " + loginAttribute);
							continue;
						}
						try {
							// A preview writes nothing and keys the user by login.
							String userId = preview ? login : updateUser(ctx, fields);
							// An entry name that does not parse throws NamingException, which ends
							// the run instead of skipping the entry.
							syncedUsers.put(new LdapName(entry.getNameInNamespace()), userId);
							log.println("user " + login + " " + fields);
						} catch (StatusException e) {
							warnings.add("user " + login + " skipped: " + e);
						}
					}
				}
				// Groups come after all user branches, so members from any branch are found.
				syncGroups(ctx, ldap, syncedUsers, preview, log, warnings);
			} finally {
				ldap.close();
			}
			log.println("Done, " + warnings.size() + " warning(s)");
		} catch (IOException | NamingException e) {
			throw new SyncException("directory synchronization failed", e);
		}

		// Without warnings no warning log is written, and an earlier sync-warnings.log in logDir
		// is left as it was.
		if (warnings.isEmpty()) {
			return new SyncResult(logFile.getPath(), null);
		}
		try (PrintWriter warningLog = new PrintWriter(warningFile, StandardCharsets.UTF_8.name())) {
			for (String warning : warnings) {
				warningLog.println(warning);
			}
		} catch (IOException e) {
			throw new SyncException("could not write " + warningFile, e);
		}
		return new SyncResult(logFile.getPath(), warningFile.getPath());
	}

	private void syncGroups(Context ctx, LdapContext ldap, Map<LdapName, String> syncedUsers, boolean preview, PrintWriter log,
			List<String> warnings) throws NamingException, SyncException {
		String nameAttribute = setting(GROUP_MAPPING + "group-name");
		String memberAttribute = setting(GROUP_MAPPING + "membership-attribute");
		// Both settings are needed. Without them groups are not synced, and nothing says so.
		if (StringUtils.isBlank(nameAttribute) || StringUtils.isBlank(memberAttribute)) {
			return;
		}
		for (String[] branch : getBranches(GROUP_MAPPING)) {
			for (SearchResult entry : search(ldap, branch, Arrays.asList(nameAttribute, memberAttribute))) {
				String name = firstValue(entry.getAttributes(), nameAttribute);
				if (name == null) {
					warnings.add("group " + entry.getNameInNamespace() + " skipped: no " + nameAttribute);
					continue;
				}
				List<String> members = new ArrayList<String>();
				Attribute memberValues = entry.getAttributes().get(memberAttribute);
				// A group without member values gets an empty list, which removes all its users
				// below.
				for (int i = 0; memberValues != null && i < memberValues.size(); i++) {
					String memberDn = String.valueOf(memberValues.get(i));
					String memberId = null;
					try {
						memberId = syncedUsers.get(new LdapName(memberDn));
					} catch (NamingException e) {
						// not a directory name, so not one of the synced users
					}
					if (memberId != null) {
						members.add(memberId);
					} else {
						// This also covers nested groups, and users of branches not read or
						// skipped above.
						warnings.add("group " + name + ": member " + memberDn + " is not a synced user");
					}
				}
				try {
					// A preview only logs the members it would set.
					if (!preview) {
						updateGroup(ctx, name, members);
					}
					log.println("group " + name + " members " + members);
				} catch (StatusException e) {
					warnings.add("group " + name + " skipped: " + e);
				}
			}
		}
	}

	/** creates or updates the external user; returns its principal id */
	private String updateUser(Context ctx, Map<String, String> fields) throws StatusException, SyncException {
		Map<String, String[]> params = new HashMap<String, String[]>();
		String login = fields.get(Principal.LOGIN);
		String userId = null;
		try {
			// Matched by login within the account. A match is updated by id, and NoData makes a
			// new external user.
			userId = PrincipalDAL.getUserByLoginNoPass(ctx, login, accountId).getString(User.ID);
			params.put(Principal.ID, new String[] { userId });
		} catch (StatusException.NoData e) {
			params.put(Principal.TYPE, new String[] { Principal.TYPE_EXTERNAL_USER });
			params.put(Principal.HAS_CHILDREN, new String[] { "false" });
		} catch (Exception e) {
			throw new SyncException(e);
		}
		// The external login is sent on every update, new or existing.
		params.put(Principal.EXT_LOGIN, new String[] { login });
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Fields principal-update knows go by name. Others become custom fields, for example
			// "department" becomes "field-id=department,value".
			String name = PRINCIPAL_FIELDS.contains(field.getKey()) ? field.getKey() : "field-id=" + field.getKey() + ",value";
			params.put(name, new String[] { field.getValue() });
		}
		// principal-update answers the principal it makes, and nothing when it updates one
		if (userId != null) {
			SyncServiceSupport.invokeAction(ctx, "principal-update", params);
			return userId;
		}
		return principalId(SyncServiceSupport.invokeAction(ctx, "principal-update", params, "principal"));
	}

	/** creates the external group if the account has none of this name; its members become these */
	private void updateGroup(Context ctx, String name, List<String> memberIds) throws StatusException, SyncException {
		String groupId = null;
		try {
			// Matched by exact, case-sensitive name. The first group of that name wins.
			Iterator<Row> groups = PrincipalDAL.getGroupsByType(ctx, Principal.TYPE_EXTERNAL_GROUP, accountId).iterator();
			while (groupId == null && groups.hasNext()) {
				Row group = groups.next();
				if (name.equals(group.getString(Principal.NAME))) {
					groupId = group.getString(Principal.ID);
				}
			}
		} catch (Exception e) {
			throw new SyncException(e);
		}
		if (groupId == null) {
			Map<String, String[]> params = new HashMap<String, String[]>();
			params.put(Principal.TYPE, new String[] { Principal.TYPE_EXTERNAL_GROUP });
			params.put(Principal.HAS_CHILDREN, new String[] { "true" });
			params.put(Principal.NAME, new String[] { name });
			groupId = principalId(SyncServiceSupport.invokeAction(ctx, "principal-update", params, "principal"));
		}
		Set<String> formerIds = new HashSet<String>();
		try {
			Principal group = new Principal();
			group.set(Principal.ID, groupId);
			// Every user member counts, including users added by hand, so those are removed when
			// the directory does not list them.
			for (Iterator<Row> users = PrincipalDAL.getUserMembers(ctx, group).iterator(); users.hasNext();) {
				formerIds.add(users.next().getString(Principal.ID));
			}
		} catch (Exception e) {
			throw new SyncException(e);
		}
		// What is left are the users to remove. Current members are added again on every run.
		formerIds.removeAll(memberIds);
		for (String memberId : memberIds) {
			updateMember(ctx, groupId, memberId, true);
		}
		for (String formerId : formerIds) {
			updateMember(ctx, groupId, formerId, false);
		}
	}

	private static void updateMember(Context ctx, String groupId, String memberId, boolean isMember) throws StatusException, SyncException {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put(GroupMember.GROUP_ID, new String[] { groupId });
		params.put(Principal.ID, new String[] { memberId });
		params.put("is-member", new String[] { String.valueOf(isMember) });
		SyncServiceSupport.invokeAction(ctx, "group-membership-update", params);
	}

	private static String principalId(Object principal) throws SyncException {
		try {
			return ((Row) principal).getString(Principal.ID);
		} catch (Exception e) {
			throw new SyncException("principal-update returned no principal", e);
		}
	}

	private LdapContext connect(Context ctx) throws NamingException, SyncException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(javax.naming.Context.PROVIDER_URL, setting("directory-service-url"));
		String username = setting("directory-service-username");
		// A blank username or authentication "none" gives an anonymous bind.
		if (StringUtils.isNotBlank(username) && !"none".equalsIgnoreCase(setting("directory-service-authentication"))) {
			env.put(javax.naming.Context.SECURITY_AUTHENTICATION, "simple");
			env.put(javax.naming.Context.SECURITY_PRINCIPAL, username);
			env.put(javax.naming.Context.SECURITY_CREDENTIALS, getPassword(ctx));
		}
		int timeout = intSetting("directory-service-query-timeout");
		if (timeout > 0) {
			// The setting is in seconds. Example: 30 gives "30000" ms. The long keeps large values
			// from overflowing.
			env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(timeout * 1000L));
			env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(timeout * 1000L));
		}
		return new InitialLdapContext(env, null);
	}

	/** the directory password is stored encrypted with its row's init vector */
	private String getPassword(Context ctx) throws SyncException {
		String value = setting(PASSWORD);
		if (StringUtils.isEmpty(value)) {
			// An empty setting gives an empty password, and nothing is decrypted.
			return "";
		}
		try {
			String initVector = CoreDAL.getConfigByName(ctx, PASSWORD).getString(Config.INIT_VECTOR);
			if (StringUtils.isBlank(initVector)) {
				// Rows stored without their own init vector use the default one.
				initVector = CryptoUtil.defaultInitializationVector;
			}
			return CryptoUtil.decryptAESString(value, initVector);
		} catch (Exception e) {
			throw new SyncException("could not read the directory service password", e);
		}
	}

	private int intSetting(String name) {
		try {
			// A missing or non-numeric setting gives 0, which callers read as off.
			return Integer.parseInt(setting(name));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** all entries of a branch {dn, filter, subtree}, read in pages of the configured size */
	private List<SearchResult> search(LdapContext ldap, String[] branch, Collection<String> attributes)
			throws NamingException {
		SearchControls controls = new SearchControls();
		// Only "true" searches the whole subtree. Anything else, or null, searches one level.
		controls.setSearchScope("true".equalsIgnoreCase(branch[2]) ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE);
		controls.setReturningAttributes(attributes.toArray(new String[0]));
		int timeout = intSetting("directory-service-query-timeout");
		// 0 means no time limit for the search.
		controls.setTimeLimit(timeout > 0 ? timeout * 1000 : 0);
		int pageSize = intSetting("directory-service-entry-page-size");

		List<SearchResult> entries = new ArrayList<SearchResult>();
		byte[] cookie = null;
		do {
			// With no page size the loop runs once, as a single unpaged search.
			if (pageSize > 0) {
				try {
					// Marked critical, so a server without paging fails the search instead of
					// returning a partial result.
					ldap.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie, Control.CRITICAL) });
				} catch (IOException e) {
					throw new NamingException("paged search: " + e.getMessage());
				}
			}
			NamingEnumeration<SearchResult> results = ldap.search(branch[0], branch[1], controls);
			while (results.hasMore()) {
				entries.add(results.next());
			}
			// Reset first, so a reply without a paging control ends the loop.
			cookie = null;
			Control[] responseControls = pageSize > 0 ? ldap.getResponseControls() : null;
			for (int i = 0; responseControls != null && i < responseControls.length; i++) {
				if (responseControls[i] instanceof PagedResultsResponseControl) {
					cookie = ((PagedResultsResponseControl) responseControls[i]).getCookie();
				}
			}
		} while (cookie != null && cookie.length > 0);
		logger.info("directory branch " + branch[0] + ": " + entries.size() + " entries");
		return entries;
	}

	private static String firstValue(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes.get(name);
		if (attribute == null || attribute.size() == 0 || attribute.get() == null) {
			return null;
		}
		String value = String.valueOf(attribute.get()).trim();
		// A value of only whitespace counts as missing.
		return value.isEmpty() ? null : value;
	}
}
