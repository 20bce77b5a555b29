/*
 * Fixes the sixteen buddy roles, each pairing a numeric index from 1 to 16 with a name string
 * resource and a default avatar drawable. The static lookups scan values() for a matching index,
 * so callers turn a stored index back into a role or its localized name; getName and getRoleName
 * resolve the string through TorneNexTool with the caller's Context.
 */
package com.tornenex.tracker.model;

import android.content.Context;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.utils.TorneNexTool;

/**
 * 实体类  - 角色
 *
 */
public enum BuddyRole {
	/**
	 * Avatar drawables do not follow the index order (OLD_BROTHER uses avatar9, UNCLE avatar7), so
	 * an avatar cannot be derived from the index.
	 */
	FATHER(1, R.string.role_name_father_string, R.drawable.contact_avatar1),
	MOTHER(2, R.string.role_name_mother_string, R.drawable.contact_avatar2), 
	GRANDFATHER(3, R.string.role_name_grandfather_string, R.drawable.contact_avatar3), 
	GRANDMOTHER(4, R.string.role_name_grandmother_string, R.drawable.contact_avatar4),
	GRANDPAPA(5, R.string.role_name_grandpapa_string, R.drawable.contact_avatar5),
	GRANDMA(6, R.string.role_name_grandma_string, R.drawable.contact_avatar6),
	OLD_BROTHER(7, R.string.role_name_brother1_string, R.drawable.contact_avatar9),
	OLD_SISTER(8, R.string.role_name_sister1_string, R.drawable.contact_avatar10),
	YOUNG_BROTHER(9, R.string.role_name_brother2_string, R.drawable.contact_avatar11),
	YOUNG_SISTER(10, R.string.role_name_sister2_string, R.drawable.contact_avatar12),
	UNCLE(11, R.string.role_name_uncle_string, R.drawable.contact_avatar7),
	ANT(12, R.string.role_name_ant_string, R.drawable.contact_avatar8),
	FRIEND1(13, R.string.role_name_friend1_string, R.drawable.contact_avatar13),
	FRIEND2(14, R.string.role_name_friend2_string, R.drawable.contact_avatar14),
	FRIEND3(15, R.string.role_name_friend3_string, R.drawable.contact_avatar15),
	FRIEND4(16, R.string.role_name_friend4_string, R.drawable.contact_avatar16);
	
	// 角色名称
	private int roleNameId;
	// 角色 index
	private int roleIndex;
	// 角色默认头像 ID
	private int roleAvatarId;
	
	/**
	 * Fields are filled through the public setters; because each constant is a single shared
	 * instance, calling a setter later changes that role for every user of the enum.
	 */
	private BuddyRole(int index, int roleNameId, int avatarId) {
		setRoleNameId(roleNameId);
		setRoleIndex(index);
		setRoleAvatarId(avatarId);
	}
	
	/**
	 * 根据role index得到角色名称
	 * @param role 角色index
	 * @return 角色名称
	 */
	public static String getName(int role, Context context){
		for(BuddyRole BuddyRole : BuddyRole.values()){
			if(BuddyRole.getRoleIndex() == role){
				return TorneNexTool.getStringFromR(context, BuddyRole.roleNameId);
			}
		}
		
        // Any index outside 1 to 16, such as 0, finds no role and yields null, so callers must
        // check before use.
        return null;
    }
	
	/**
	 * 根据roleIndex返回角色
	 * @param role 角色index
	 * @return 角色
	 */
	public static BuddyRole getRole(int role){
		for(BuddyRole BuddyRole : BuddyRole.values()){
			if(BuddyRole.getRoleIndex() == role){
				return BuddyRole;
			}
		}
		
        return null;
    }
	
	/**
	 * 根据角色Id获取角色名称
	 * @param context
	 * @return roleName角色名称
	 */
	public String getRoleName(Context context) {
		String roleName = TorneNexTool.getStringFromR(context, roleNameId);
		
		return roleName;
	}

	public int getRoleNameId() {
		return roleNameId;
	}

	public void setRoleNameId(int roleNameId) {
		this.roleNameId = roleNameId;
	}

	public int getRoleIndex() {
		return roleIndex;
	}

	public void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
	}

	public int getRoleAvatarId() {
		return roleAvatarId;
	}

	public void setRoleAvatarId(int roleAvatarId) {
		this.roleAvatarId = roleAvatarId;
	}	
}
