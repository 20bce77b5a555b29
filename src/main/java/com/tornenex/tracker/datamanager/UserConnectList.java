/*
 * Process-wide singleton holding the session token and the active user, whose UserConnect carries
 * that user's buddies. CreateNewUser installs a user, or clears the active user when the ID is
 * invalid. GetActivedBuddy and its nickname helper read through to UserConnect and return null or
 * an empty string when no user is set.
 */
package com.tornenex.tracker.datamanager;

import android.content.Context;

import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.AppUtils;

public class UserConnectList {
    /**
     * token： 存储用户token
     */
    public String token;
    /**
     * activeUserID：存储活跃用户ID
     */
    public String activeUserID;
    public Context context;
    /**
     * activedUser：UserConnect对象，存储活跃用户对应的相关信息（所有手表信息）
     */
    public UserConnect activedUser;

    public static final int TOTAL_ROLE_COUNT = 6;
    public static final int TOTAL_CONTACT_COUNT = 10;
    public static final int TOTAL_BUDDY_COUNT = 6;
    public static final int TOTAL_MASTER_COUNT = 6;
    public static final int TOTAL_FENCE_COUNT = 2;
    /**
     * 6 roles plus 10 contacts gives 16 members.
     */
    public static final int TOTAL_MEMBER_COUNT = TOTAL_ROLE_COUNT + TOTAL_CONTACT_COUNT;
    public static final int YANXIN_TOTAL_MEMBER_COUNT = 30;

    private volatile static UserConnectList sInstance = null;

    private UserConnectList() {
    }

    /**
     * Created lazily on the first call; after clearUsersList, the next call builds a fresh
     * instance with every field null.
     */
    public synchronized static UserConnectList getInstance() {
        if (sInstance == null) {
            synchronized (UserConnectList.class) {
                if (sInstance == null) {
                    sInstance = new UserConnectList();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the instance. Callers still holding the old reference keep using it, while getInstance
     * returns a new, empty one.
     */
    public static void clearUsersList() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    public void SetContext(Context context) {
        this.context = context;
    }

    /**
     * 功能：根据对应的userID和密码标识活跃用户信息
     */
    public void CreateNewUser(Context context, String userID,
                              String password) {
        // The first context set is kept and later calls here do not replace it; only SetContext
        // does.
        if (this.context == null) {
            this.context = context;
        }
        // An invalid ID clears the active user instead of keeping the previous one.
        if (userID == null || !AppUtils.isValidUserID(userID)) {
            this.activeUserID = "";
            this.activedUser = null;
            return;
        }
        this.activeUserID = userID;
        this.activedUser = new UserConnect(this.context, userID, password);
    }

    /**
     * 功能：清除活跃用户信息
     */
    public void ClearActivedUser() {
        this.activeUserID = "";
        this.activedUser = null;
    }

    public Buddy GetActivedBuddy() {
        if (this.activedUser != null) {
            return this.activedUser.getActiveBuddy();
        }
        return null;
    }

    public String GetActivedBuddyNickname() {
        String name = "";
        Buddy buddy = GetActivedBuddy();
        if (buddy != null) {
            name = buddy.getNickName();
        }
        return name;
    }

}
