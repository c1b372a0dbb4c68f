/*
 * Decides which runtime permissions to ask for and hands them to a CroodsPermissionFragment,
 * together with the allowed, denied and error callbacks. The list is either the caller's override
 * with duplicates dropped, or every manifest permission of exactly dangerous level that is not yet
 * granted. When there is no activity or nothing to ask for, the allowed callback runs at once and
 * no fragment is made.
 */
package com.quavotor.croods;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class PermissionMgr {
	
	/**
	 * The last fragment committed by requestUserPermission, overwritten on each new commit.
	 */
	public static CroodsPermissionFragment CFragment;
	
	public final void requestUserPermission(final Activity activity, final Runnable allowedTask,
                                            final Runnable deniedTask,
                                            final Runnable errorTask,
                                            String[] requestPermissionsOverride)
	{
		
		// With no activity, the request is treated as granted.
		if(activity == null){
			if(allowedTask != null){
				allowedTask.run();
			}
			return;
		}
		
		PackageManager packageMgr = activity.getPackageManager();
		ArrayList<String> permissions = new ArrayList<String>();
		try
		{
			PackageInfo packageInfo = packageMgr.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			
			if(requestedPermissions == null){
				requestedPermissions = new String[0];
				packageInfo.requestedPermissions = requestedPermissions;
			}
			
			//check if we have permissions override
			if(requestPermissionsOverride != null){
				for(String p : requestPermissionsOverride){
					if(!permissions.contains(p)){
						permissions.add(p);
					}
				}
			}
			else{
				for (String permission : requestedPermissions)
				{
					try
					{
						PermissionInfo permissionInfo = packageMgr.getPermissionInfo(permission, PackageManager.GET_META_DATA);
						// Only an exact PROTECTION_DANGEROUS match counts, so normal and signature
						// permissions are skipped.
						if (permissionInfo.protectionLevel != PermissionInfo.PROTECTION_DANGEROUS)
						{
							continue;
						}

						if(activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
							permissions.add(permission);
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						Log.w("---permission", "requestUserPermission: Failed to get permission info for " + permission + ", manifest likely missing custom permission declaration");
						Log.w("---permission", "requestUserPermission: Permission " + permission + " ignored");
					}
				}
			}
			
			if(permissions.isEmpty()){
				if(allowedTask != null){
					allowedTask.run();
				}
				return;
			}
		}
		catch(Exception e){
			// On any other failure the code falls through and starts the fragment with whatever
			// was collected so far, which may be an empty list.
			Log.e("---permission", "requestUserPermission: Unable to query for permission: " + e.getMessage());
		}
			
		

		FragmentManager fm = activity.getFragmentManager();
		String TAG = String.valueOf(96489);
		
		// A fragment already under this tag means a request is in progress. The call then returns
		// without running any callback.
		if (fm.findFragmentByTag(TAG) == null){
			CroodsPermissionFragment fragment = new CroodsPermissionFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("PermissionNames", permissions);
            fragment.setArguments(bundle);
            fragment.SetCallback(allowedTask, deniedTask, errorTask);
            FragmentTransaction transaction = fm.beginTransaction();
            // Container id 0 adds the fragment without a view, so it exists only to run the
            // request.
            transaction.add(0, fragment, TAG);
            transaction.commit();
			CFragment = fragment;
			Tools.SDKLog("Start commit");
		}
		
	}
	
}
