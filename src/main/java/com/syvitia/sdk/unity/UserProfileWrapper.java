/*
 * Turns account state into JSON messages for Unity. Login types map to small integers, used both
 * for the basic profile and for each binding in a loaded user profile. LoadUser requires a valid
 * session. It first installs a compatibility proxy that exposes the current session and four
 * supported login types, then loads the profile. HandleUserProfile routes the result to
 * NotifyUserProfileUpdate, which sends either the bindings plus a current-device flag, or an error
 * code.
 */
package com.syvitia.sdk.unity;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineCompatProxy;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileWrapper
{
    public static int PlatformStringToInt(String platformStr)
    {
        // The name is lowercased before lookup, so "Guest" and "guest" map the same way.
        IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(platformStr.toLowerCase());
        return PlatformToInt(loginType);
    }

    /**
     * For example, FACEBOOK gives 3. Any type without a case returns 0, and no type maps to 4.
     */
    public static int PlatformToInt(IGGSDKConstant.IGGLoginType loginType)
    {
        switch (loginType)
        {
            case GUEST:
                return 1;
            case GOOGLE_PLAY:
                return 2;
            case FACEBOOK:
                return 3;
            case IGG_PASSPORT:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Sends {"IggId", "LoginType"} directly through UnityPlayer as UpdateBasicProfile.
     */
    public static void UpdateBasicProfile(IGGSession iggSession)
    {
        JSONObject retObj = new JSONObject();
        try
        {
            retObj.put("IggId", iggSession.getIGGId());
            retObj.put("LoginType", PlatformToInt(iggSession.getLoginType()));
        }
        catch (JSONException ignore)
        {

        }

        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "UpdateBasicProfile", retObj.toString());
    }

    public static void LoadUser()
    {
        // Without a valid session nothing is sent, so the caller receives no LoadUser message at
        // all.
        if (!IGGSession.currentSession.isValid())
        {
            return;
        }

        // The proxy is installed before loadUser so the load sees the current session and the
        // supported types. It is replaced on every call.
        IGGAccountManagementGuideline.sharedInstance().setCompatProxy(new IGGAccountManagerGuidelineCompatProxy()
        {
            @Override
            public IGGSession getIGGSession()
            {
                return IGGSession.currentSession;
            }

            @Override
            public List<String> getSupportedLoginTypes()
            {
                // The empty braces create an anonymous ArrayList subclass, which behaves as a
                // plain list here.
                List<String> loginTypes = new ArrayList<String>()
                {
                };
                loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GUEST));
                loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY));
                loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.FACEBOOK));
                loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT));
                return loginTypes;
            }
        });

        IGGAccountManagementGuideline.sharedInstance().loadUser(new IGGAccountManagementGuideline.IGGAccountManagementGuidelineListener()
        {
            @Override
            public void onComplete(IGGException e, IGGUserProfile userProfile)
            {
                HandleUserProfile(e, userProfile);
            }
        });
    }

    /**
     * Success passes the profile with a null error. Failure passes only the error code, which
     * NotifyUserProfileUpdate uses to choose its branch.
     */
    static void HandleUserProfile(IGGException e, IGGUserProfile userProfile)
    {
        if (e.isNone())
        {
            NotifyUserProfileUpdate(userProfile, null);
        } else
        {
            NotifyUserProfileUpdate(null, e.getCode());
        }
    }

    public static void NotifyUserProfileUpdate(IGGUserProfile userProfile, String error)
    {
        JSONObject retObj = new JSONObject();
        try
        {
            // The branch depends on error alone. A null or empty error counts as success even when
            // userProfile is null, which sends an empty Platforms array and CurrentDevice 0.
            if (TextUtils.isEmpty(error))
            {
                IGGSDKFundamental.IGGDeviceIdInfo deviceIdInfo = IGGSDKFundamental.sharedInstance().getDeviceRegisterId();

                // Becomes 1 when any guest binding matches this device, and stays 0 otherwise.
                int currentDevice = 0;
                JSONArray platformsArray = new JSONArray();
                if (userProfile != null)
                {
                    List<IGGUserBindingProfile> iggUserBindingProfileList = userProfile.getBindingProfiles();
                    for (int i = 0; i < iggUserBindingProfileList.size(); ++i)
                    {
                        IGGUserBindingProfile profile = iggUserBindingProfileList.get(i);

                        JSONObject profileObj = new JSONObject();
                        profileObj.put("Platform", PlatformStringToInt(profile.getType()));
                        profileObj.put("DisplayName", profile.getDisplayName());
                        // Only guest bindings are checked against device IDs, and this comparison
                        // is case-sensitive, unlike PlatformStringToInt.
                        if (profile.getType().equals("guest"))
                        {
                            String key = profile.getKey();
                            // A match is an exact equal to the gaid field or a key containing the
                            // uuid field. Either test sets the flag, and OR keeps it set; for
                            // example, if only the second of two guest bindings contains the uuid,
                            // CurrentDevice is still 1.
                            currentDevice |= (deviceIdInfo.gaid != null && key.equals(deviceIdInfo.gaid)) ? 1 : 0;
                            currentDevice |= (deviceIdInfo.uuid != null && key.contains(deviceIdInfo.uuid)) ? 1 : 0;
                        }

                        platformsArray.put(profileObj);
                    }
                }

                retObj.put("Platforms", platformsArray);
                retObj.put("CurrentDevice", currentDevice);
            } else
            {
                // On error only {"Error": code} is sent, with no Platforms or CurrentDevice keys.
                retObj.put("Error", error);
            }
        }
        catch (JSONException ignore)
        {
        }

        // Sent as LoadUser for both the success and the error shape.
        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "LoadUser", retObj.toString());
    }
}
