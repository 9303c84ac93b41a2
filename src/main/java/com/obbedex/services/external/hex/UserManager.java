package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The player's accounts and the device's identity, kept in the SDK database (SdkAccountDao,
 * DeviceInfoDao, ClientIdDao) and the per-user files (UidItemStore, MessageStore). The current
 * account is the one flagged prior-login; it stays current after logout (isLoggedIn turns false).
 * The screens call the same operations under several names; each synonym is a one-line alias.
 */
public class UserManager {
    private static volatile UserManager instance;
    private static boolean debug;
    private static String appId;
    private static String appKey;

    private Context context;
    private SdkAccountDao accountDao;
    private DeviceInfoDao deviceDao;
    private ClientIdDao clientIdDao;
    private final ArrayList<LoginResult> accounts = new ArrayList<>();
    private LoginResult current;
    private StringPair device;
    private String clientId;
    private final HashMap<Integer, UserProfile> profiles = new HashMap<>();

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public static void init(boolean isDebug, String id, String key) {
        debug = isDebug;
        appId = id;
        appKey = key;
        RequestSigner.setDefaultKey(key);
        getInstance().open();
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Key of the per-app settings and caches (footer help, customer service, online interval). */
    public static String getUserKey() {
        return appId == null ? "" : appId;
    }

    public StringPair getAppCredentials() {
        return appId == null ? null : new StringPair(appId, appKey);
    }

    /** Opens the stores once an application is known; until then everything stays in memory. */
    private synchronized boolean open() {
        if (context != null) {
            return true;
        }
        try {
            context = MuMuApiImpl.getApplication();
        } catch (IllegalAccessError e) {
            return false;
        }
        accountDao = new SdkAccountDao(context);
        deviceDao = new DeviceInfoDao(context);
        clientIdDao = new ClientIdDao(context);
        loadAccounts();
        device = deviceDao.load();
        clientId = clientIdDao.getClientId();
        return true;
    }

    private synchronized void loadAccounts() {
        accounts.clear();
        accounts.addAll(accountDao.loadAll());
        current = null;
        for (LoginResult account : accounts) {
            if (account.isPriorLogin()) {
                current = account;
                break;
            }
        }
    }

    // ---- current account ----

    public synchronized LoginResult getLoginResult() {
        open();
        return current;
    }

    public LoginResult getCurrentAccount() {
        return getLoginResult();
    }

    public LoginResult getAccountResult() {
        return getLoginResult();
    }

    public LoginResult getLoginInfo() {
        return getLoginResult();
    }

    public LoginResult getLoginAccount() {
        return getLoginResult();
    }

    public LoginResult getCurrentLogin() {
        return getLoginResult();
    }

    public LoginResult getGameLogin() {
        return getLoginResult();
    }

    public LoginResult getAccount() {
        return getLoginResult();
    }

    public LoginResult getLastLoginResult() {
        return getLoginResult();
    }

    public boolean isLoggedIn() {
        LoginResult login = getLoginResult();
        return login != null && login.isLogin();
    }

    /** The device session (id and key from device_init), or null before there is one. */
    public StringPair getSession() {
        return getCachedDeviceInfo();
    }

    public int getUid() {
        LoginResult login = getLoginResult();
        return login == null ? 0 : login.getUid();
    }

    public int getCurrentUid() {
        return getUid();
    }

    public int currentUid() {
        return getUid();
    }

    public int getCurrentUserId() {
        return getUid();
    }

    public int currentUserId() {
        return getUid();
    }

    public int getUserId() {
        return getUid();
    }

    public String getToken() {
        LoginResult login = getLoginResult();
        return login == null ? null : login.getToken();
    }

    public String userToken() {
        return getToken();
    }

    public String getUserToken() {
        return getToken();
    }

    public String getSdkToken() {
        return getToken();
    }

    /** The current account's mobile, else the one in its profile. */
    public String getMobile() {
        LoginResult login = getLoginResult();
        if (login == null) {
            return null;
        }
        if (!TextUtils.isEmpty(login.getMobile())) {
            return login.getMobile();
        }
        UserProfile profile = getUserProfile(login.getUid());
        return profile == null ? null : profile.getMobile();
    }

    public String getPhone() {
        return getMobile();
    }

    // ---- saved accounts ----

    /**
     * Makes the account the current one (the only prior-login account) and stores it; a logged-in
     * account with a platform token also goes to the device's share store, for the share login.
     */
    public synchronized void setCurrentAccount(LoginResult account) {
        if (account == null) {
            return;
        }
        open();
        for (LoginResult other : new ArrayList<>(accounts)) {
            if (other.getUid() != account.getUid() && other.isPriorLogin()) {
                other.setPriorLogin(false);
                store(other);
            }
        }
        account.setPriorLogin(true);
        store(account);
        current = account;
        ShareLoginStore.instance.save(account);
    }

    public void setLoginResult(LoginResult account) {
        setCurrentAccount(account);
    }

    /** Stores the account (replacing the one with the same uid). */
    public synchronized void saveAccount(LoginResult account) {
        if (account == null) {
            return;
        }
        open();
        store(account);
        if (account.isPriorLogin() || (current != null && current.getUid() == account.getUid())) {
            current = account;
        }
    }

    public void saveLoginResult(LoginResult account) {
        saveAccount(account);
    }

    public void updateAccount(LoginResult account) {
        saveAccount(account);
    }

    public void saveLogin(LoginResult account) {
        saveAccount(account);
    }

    public void updateLogin(LoginResult account) {
        saveAccount(account);
    }

    public void saveLoginHistory(LoginResult account) {
        saveAccount(account);
    }

    public void addAccount(LoginResult account) {
        saveAccount(account);
    }

    public synchronized void removeAccount(LoginResult account) {
        if (account == null) {
            return;
        }
        open();
        removeFromList(account.getUid());
        if (accountDao != null) {
            accountDao.deleteAccount(account);
        }
        if (current != null && current.getUid() == account.getUid()) {
            current = null;
        }
    }

    /** Logs the account out and leaves no current account; it stays in the history. */
    public synchronized void clearCurrentLogin(LoginResult account) {
        if (account == null) {
            return;
        }
        account.setLogin(false);
        account.setPriorLogin(false);
        saveAccount(account);
        if (current != null && current.getUid() == account.getUid()) {
            current = null;
        }
    }

    /** The saved accounts, current first; the live list. */
    public synchronized ArrayList<LoginResult> getLoginHistory() {
        open();
        return accounts;
    }

    public ArrayList<LoginResult> getAccountList() {
        return getLoginHistory();
    }

    private void store(LoginResult account) {
        removeFromList(account.getUid());
        if (account.isPriorLogin()) {
            accounts.add(0, account);
        } else {
            accounts.add(account);
        }
        if (accountDao != null) {
            accountDao.saveAccount(account);
        }
    }

    private void removeFromList(int uid) {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getUid() == uid) {
                accounts.remove(i);
            }
        }
    }

    /** Re-reads the accounts (tokens) from the store. */
    public synchronized void refreshToken() {
        if (open()) {
            loadAccounts();
        }
    }

    /** Re-reads the device id and key from the store. */
    public synchronized void refreshSession() {
        if (open()) {
            device = deviceDao.load();
        }
    }

    /** Drops the cached profiles, so they are read again. */
    public synchronized void refreshConfig() {
        profiles.clear();
    }

    /** Gives this install a new client id ("ci"). */
    public synchronized void refreshChannel() {
        clientId = UUID.randomUUID().toString().replace("-", "");
        if (open()) {
            clientIdDao.clearClientId();
            clientIdDao.saveClientId(clientId);
        }
    }

    /** The install's client id ("ci"), made on first use. */
    public synchronized String getChannelId() {
        open();
        if (TextUtils.isEmpty(clientId)) {
            refreshChannel();
        }
        return clientId;
    }

    // ---- device ----

    private synchronized StringPair getCachedDeviceInfo() {
        open();
        return device;
    }

    /** The device id from device_init, or null before there is one. */
    public String getDeviceId() {
        StringPair pair = getCachedDeviceInfo();
        return pair == null ? null : pair.key;
    }

    public String getCachedDeviceId() {
        return getDeviceId();
    }

    public String getDeviceKey() {
        StringPair pair = getCachedDeviceInfo();
        return pair == null ? null : pair.value;
    }

    public synchronized void setDeviceInfo(String deviceId, String deviceKey) {
        device = new StringPair(deviceId, deviceKey);
        if (open()) {
            deviceDao.clear();
            deviceDao.save(device);
        }
    }

    public void saveDeviceInfo(String deviceId, String deviceKey) {
        setDeviceInfo(deviceId, deviceKey);
    }

    public void saveDevice(String deviceId, String deviceKey) {
        setDeviceInfo(deviceId, deviceKey);
    }

    /** This device's own hash (not the server's device id). */
    public String getUdid() {
        return open() ? DeviceInfo.getDeviceId(context) : "";
    }

    // ---- profiles and notices ----

    public synchronized UserProfile getUserProfile(int uid) {
        UserProfile profile = profiles.get(uid);
        if (profile == null && open()) {
            profile = new UidItemStore(context, String.valueOf(uid)).find(String.valueOf(uid));
            if (profile != null) {
                profiles.put(uid, profile);
            }
        }
        return profile;
    }

    public UserProfile getUserProfile(LoginResult account) {
        return account == null ? null : getUserProfile(account.getUid());
    }

    public UserProfile getProfile(LoginResult account) {
        return getUserProfile(account);
    }

    public UserProfile findUserProfile(int uid) {
        return getUserProfile(uid);
    }

    public synchronized void saveUserProfile(UserProfile profile) {
        if (profile == null) {
            return;
        }
        profiles.put(profile.getUid(), profile);
        if (open()) {
            new UidItemStore(context, String.valueOf(profile.getUid())).save(profile);
        }
    }

    public void setUserProfile(UserProfile profile) {
        saveUserProfile(profile);
    }

    public void saveProfile(UserProfile profile) {
        saveUserProfile(profile);
    }

    public NoticeList loadNotice(int uid) {
        return open() ? new MessageStore(context, getUserKey()).find(String.valueOf(uid)) : null;
    }

    public void saveNotices(NoticeList notices) {
        if (notices != null && open()) {
            new MessageStore(context, getUserKey()).save(notices);
        }
    }
}
