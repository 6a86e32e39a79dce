/*
 * Fetches the accounts that the token's owner follows from the Instagram v1 follows endpoint and
 * reports them through a callback. requestFriends passes a runnable to IGGSDKTask, which builds
 * the URL, fetches JSON, maps each entry to an IGGInstagramFriend and calls the listener.
 */
package com.syvitia.sdk.instagram;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.instagram.models.IGGInstagramFriend;
import com.syvitia.sdk.instagram.utils.IGGInstagramJSONParser;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGInstagramApiClient {

	/**
	 * Set only by the constructor and appended to the query string as given.
	 */
	private String accessToken;
	public static final String TAG_DATA      = "data";
	public static final String TAG_USERNAME = "username";
	public static final String TAG_ID = "id";
	public static final String TAG_PROFILE_PICTURE = "profile_picture";
	public static final String TAG_FULL_NAME = "full_name";
    private static final String TAG = "InstagramApiClient";

	private String INSTAGRAM_API_BASE_URL = "https://api.instagram.com/v1";
	private String GET_FOLLOWS_API = "/users/self/follows";
	
	/**
	 * On success e is IGGException.noneException() and the list is filled; on failure the list is
	 * null.
	 */
	public static interface FriendsRequestListener{
		public void onFinished(IGGException e, List<IGGInstagramFriend> friendList);
	}
	
	
	public IGGInstagramApiClient(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/**
	 * Request user friends(follows).
	 * @param listener
	 */
	public void requestFriends(final FriendsRequestListener listener){
		new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
			@Override
			public Void run() throws Exception {
				try {
					List<IGGInstagramFriend> list = new ArrayList<IGGInstagramFriend>();
					IGGInstagramJSONParser parser = new IGGInstagramJSONParser();
					String url = INSTAGRAM_API_BASE_URL + GET_FOLLOWS_API + "?access_token="+accessToken;
					JSONObject jsonObject = parser.getJSONFromUrlByGet(url);
					// getJSONArray throws if "data" is absent, which sends control to the catch
					// block.
					JSONArray  jsonDataArr = jsonObject.getJSONArray(TAG_DATA);
					for(int i = 0;i < jsonDataArr.length(); i++){
						IGGInstagramFriend fr = new IGGInstagramFriend();
						JSONObject jobj = jsonDataArr.getJSONObject(i);
						// getString throws on a missing key, so one incomplete entry fails the
						// whole request instead of being skipped.
						fr.userName = jobj.getString(TAG_USERNAME);
						fr.profilePicture = jobj.getString(TAG_PROFILE_PICTURE);
						fr.fullName  = jobj.getString(TAG_FULL_NAME);
						fr.id = jobj.getString(TAG_ID);
						list.add(fr);
					}
					
					System.out.println("jsonObject::" + jsonObject);
					listener.onFinished(IGGException.noneException(), list);
				}catch (Exception e) {
					LogUtils.e(TAG, "" ,e);
					// Every exception maps to the same code "101".
					listener.onFinished(IGGException.exception("101"), null);
				}
				// The result comes only through the listener.
				return null;
			}
		}, null);
	}

}
