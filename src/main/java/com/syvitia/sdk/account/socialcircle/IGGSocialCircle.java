/*
 * Uploads a player's third-party friend lists to the social-circle service and fetches players
 * they may know, keeping per-account state in a SharedPreferences file named after the session's
 * IGG id. registerFriends drops friends whose uniqueId is already recorded for that network, signs
 * and posts the rest, and appends their ids to the record only after a response whose error code
 * is 0. findPeoplePlayerMayKnow sends the stored ETag, saves the new ETag and body when the server
 * reports a change, otherwise reparses the cached body, and builds suggestion objects from it.
 * Both request results reach the caller only through the listener, and the proxy supplies the
 * context, session, device id and private key.
 */
package com.syvitia.sdk.account.socialcircle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.syvitia.sdk.account.socialcircle.IGGSocialCircleSuggestion.Connection;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社交圈帐号间的关系抓取。
 * <p>
 * 将第三方平台的好友信息上传至服务器，并根据这些信息找出帐号间的关系。
 */
public class IGGSocialCircle {

	private final static String TAG = "IGGSocialCircle";

	/**
	 * Third argument to IGGExceptionUtils.instantiatedIGGException, telling apart the failure
	 * branches that report the same code pair.
	 */
	private static final int BASE_REGISTER_FRIENDS_ERROR_FOR_TYPE_EMPTY = 100;
	private static final int BASE_REGISTER_FRIENDS_ERROR_FOR_FRIENDS_EMPTY = 101;
	private static final int BASE_REGISTER_FRIENDS_ERROR_FOR_UNKNOW = 102;
	private static final int BASE_REGISTER_FRIENDS_ERROR_FOR_REMOTE_DATA = 103;
	private static final int BASE_FIND_PEOPLE_PLAYER_ERROR_FOR_REMOTE_DATA = 104;

	/**
	 * The preferences file name is this prefix plus the session's IGG id, so each account keeps
	 * its own upload record and suggestion cache.
	 */
	private final static String SOCIAL_CIRCLE_FILE_PREFIX = "social_circle_";
	/**
	 * Suffixed with the network name; the value is a JSON array of the uniqueIds already uploaded
	 * for that network.
	 */
	private final static String LAST_REGISTER_FRIENDS_PREFIX = "last_upload_users_";
	/**
	 * The ETag and the body it belongs to are always written together, so the cached value matches
	 * the ETag sent next time.
	 */
	private final static String FIND_PEOPLE_PLAYER_MAY_KNOW_ETAG = "find_people_player_may_know_etag";
	private final static String FIND_PEOPLE_PLAYER_MAY_KNOW_VALUE = "find_people_player_may_know_value";

	/**
	 * Affects every later call, because the context, session, keys and preference file name are
	 * all read through the proxy; the request service built in the constructor is kept.
	 */
	public void setProxy(IGGSocialCircleCompatProxy proxy) {
		this.proxy = proxy;
	}

	private IGGSocialCircleCompatProxy proxy;
	private IService requestService;
	
	public IGGSocialCircle () {
		proxy = new IGGSocialCircleCompatDefaultProxy();
		requestService= Factory.serviceFactory().createService();
	}

	/**
	 * 将来源网络中尚未上传过的帐号好友信息上传到IGG服务器，上传成功后在本地记录已上传的好友。
	 *
	 * @param sourceNetwork 该好友列表信息来源的第三方网络。
	 * @param users 第三方帐号关系数据集合。
	 * @param listener 正确上传时 exception 为 none ，满足下面的异常除外。
	 *
	********** Exception **********
	<ul>
		<li>112005#10：来源网络为空 </li>
		<li>112006#10：没有需要上传的好友（列表为空或好友均已上传） </li>
		<li>112001#10：服务器返回错误码，或请求失败 </li>
		<li>112003#10：服务器返回的数据无法解析 </li>
		<li>112003#20：服务器发生错误 </li>
		<li>112002#32：请求返回 4000 或 6000 </li>
	</ul>
	*/
	public void registerFriends(IGGAcceptedNetwork sourceNetwork , ArrayList<IGGAcceptedNetworkUser> users, final IGGSocialCircleListener listener) {
		// Fails at once with 112005#10 before any filtering or request; the listener itself must
		// not be null.
		if (sourceNetwork == null || TextUtils.isEmpty(sourceNetwork.name)) {
			listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112005", "10", BASE_REGISTER_FRIENDS_ERROR_FOR_TYPE_EMPTY));
			return;
		}


		// For example, users A, B and C with A already recorded give [B, C], and only those are
		// serialized and sent; if all are recorded the list is empty and 112006#10 is reported.
		final ArrayList<IGGAcceptedNetworkUser> incrementedUsers = calculateIncrementedUsers(sourceNetwork.name, users);
		if (incrementedUsers != null && incrementedUsers.size() != 0) {
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("type", sourceNetwork.name);
			params.put("access_token", proxy.playerSession().getAccesskey());
			// Timestamp in whole seconds; the same string goes into the params and into the
			// signature input.
			String timeStamp = ""+System.currentTimeMillis() / 1000;
			params.put("timestamp", timeStamp);
			params.put("device_id", proxy.getDeviceId());
			String platformFriends = IGGAcceptedNetworkUser.convertArrayToJson(incrementedUsers);
			params.put("platform_friends", platformFriends);
			
			//签名：按参数名顺序拼接后附加私钥再取 MD5
			String rawData = "access_token=" + proxy.playerSession().getAccesskey() + "&device_id=" + proxy.getDeviceId() + "&platform_friends=" + platformFriends + "&timestamp=" + timeStamp + "&type=" + sourceNetwork.name + proxy.getPrivateKey();
			LogUtils.i(TAG, "sign UP:" + new MD5().getMD5ofStr(rawData));
			// Only the lowercased digest is sent as sign, and it is computed before sign is added,
			// so it is not part of its own input.
			String sign =  new MD5().getMD5ofStr(rawData).toLowerCase();
			LogUtils.i(TAG, "sign:" + sign);
			
			params.put("sign", sign);

			// registerFriends returns without a result; the outcome is delivered from this
			// callback.
			requestService.postRequest(IGGURLHelper.getSocialCircleAPI() + "/platform_friend/add", params,
					new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {

				@Override
				public void onGeneralRequestFinished(IGGException e, Integer HttpStatusCode, String ret) {
					// isNone only means the request itself succeeded; the body still carries its
					// own error code, which decides success.
					if (e.isNone()) {
						//请求成功

						try {
							JSONObject jsonObject = new JSONObject(ret);

							// A body without an error object or code throws here and ends up as
							// 112003#10.
							JSONObject errObj = jsonObject.getJSONObject("error");
							int errCode = errObj.getInt("code");

							// Ids are recorded only on code 0, so after any failure the same
							// friends are sent again on the next call.
							if (errCode == 0) {
								// The ids are stored before the listener is told, so a listener
								// that immediately registers again already sees them as uploaded.
								cacheIncrementedUsers(incrementedUsers, sourceNetwork);
								listener.onRegisteringFinished(IGGException.noneException());
							} else {
								// Any nonzero server code becomes 112001#10; the server's code
								// itself is not passed on.
								listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112001", "10", BASE_REGISTER_FRIENDS_ERROR_FOR_UNKNOW));
							}
						} catch (Exception e1) {
							listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112003", "10", BASE_REGISTER_FRIENDS_ERROR_FOR_REMOTE_DATA));
						}
					} else {
						//请求失败
						listener.onRegisteringFinished(registerFriendsExceptionWithError(e));

					}
				}
			});
		} else {
			listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112006", "10", BASE_REGISTER_FRIENDS_ERROR_FOR_FRIENDS_EMPTY));
		}


	}

	/**
	 * Each user is checked against the stored record, rereading preferences per user; if iterating
	 * throws (for example users is null) the error is logged and the users collected so far are
	 * returned, which for null input is an empty list.
	 */
	private ArrayList<IGGAcceptedNetworkUser> calculateIncrementedUsers(String sourceNetworkName,ArrayList<IGGAcceptedNetworkUser> users){

		ArrayList<IGGAcceptedNetworkUser> incrementedUsers = new ArrayList<IGGAcceptedNetworkUser>();
		try {
			for (IGGAcceptedNetworkUser user : users) {
				if (!isUserHasUpload(sourceNetworkName, user.uniqueId)) {
					incrementedUsers.add(user);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return incrementedUsers;

	}

	/**
	 * Linear scan of the stored JSON array, "[]" when nothing is stored; any read or parse failure
	 * is logged and reported as false, so the user is treated as not yet uploaded.
	 */
	private boolean isUserHasUpload(String sourceNetworkName,String uniqueId){
		try {
			Context context=proxy.getContext();
			SharedPreferences socialCircle  = context.getSharedPreferences(SOCIAL_CIRCLE_FILE_PREFIX+proxy.playerSession().getIGGId(),0);
			String previousUpload = socialCircle.getString(LAST_REGISTER_FRIENDS_PREFIX+sourceNetworkName,"[]");

			JSONArray previousUploadJsonArray = new JSONArray(previousUpload);
			int arrLen = previousUploadJsonArray.length();
			for (int i = 0; i < arrLen; i++) {
				String id = previousUploadJsonArray.getString(i);
				if (id.equals(uniqueId))
					return true;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return false;

	}

	/**
	 * Appends the new ids to the existing array without removing duplicates; uniqueness relies on
	 * calculateIncrementedUsers having filtered the list first.
	 */
	private void cacheIncrementedUsers(ArrayList<IGGAcceptedNetworkUser> newUsers,IGGAcceptedNetwork sourceNetwork){
		if (newUsers ==null || newUsers.size() <=0)
			return;

		try {
			Context context=proxy.getContext();
			SharedPreferences socialCircle  = context.getSharedPreferences(SOCIAL_CIRCLE_FILE_PREFIX+proxy.playerSession().getIGGId(),0);
			String previousUpload = socialCircle.getString(LAST_REGISTER_FRIENDS_PREFIX+sourceNetwork.name,"[]");

			JSONArray previousUploadJsonArray = new JSONArray(previousUpload);
			for (IGGAcceptedNetworkUser newUser : newUsers) {
				previousUploadJsonArray.put(newUser.uniqueId);
			}

			// commit writes synchronously, so the record is persisted before the listener hears of
			// success.
			socialCircle.edit().putString(LAST_REGISTER_FRIENDS_PREFIX+sourceNetwork.name, previousUploadJsonArray.toString()).commit();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

	}

	/**
	 * A non-numeric code fails to parse, leaves code at 0 and falls to the default branch; for
	 * example "4000" becomes 112002#32 with an underlying exception carrying "4000".
	 */
	private IGGException registerFriendsExceptionWithError(IGGException e){
		IGGException newE = IGGException.exception(""+e.getCode());

		int code =0;
		try {
			code = Integer.valueOf(e.getCode());
		} catch (Exception e2) {
			LogUtils.e(TAG, "", e2);
		}

		switch (code) {
			case 5000:
				return IGGException.exception("112003","20").underlyingException(newE);
			case 5001:
				return IGGException.exception("112003","20").underlyingException(newE);
			case 4000:
				return IGGException.exception("112002","32").underlyingException(newE);
			case 6000:
				return IGGException.exception("112002","32").underlyingException(newE);			
			default:
				return IGGException.exception("112001","10").underlyingException(newE);
		}
	}

	/**
	 * 通过当前帐号获取可能认识的玩家，每个建议拥有一个或几个社交网络来源。
	 * <p><b>Note:</b>本次发起的请求是否更新了数据，如果更新了则需要存储新的ETag和值，如果没有更新则读取上次缓存中的值。
	 * <p><b>Note:</b>请将IGG Service Server回应的值缓存在本地，下次发送请求仍然附带ETag。
	 *
	 * @param listener 正确获取时 exception 为 none ，满足下面的异常除外。
	 *
	 * *********** Exception ******************
	 * <ul>
		<li>112007#10：服务器返回错误码，或请求失败 </li>
		<li>112009#10：服务器返回的数据无法解析 </li>
		<li>112009#20：服务器发生错误 </li>
		<li>112008#32：请求返回 4000 或 6000 </li>
	 * </ul>
	*/
	public void findPeoplePlayerMayKnow(final IGGSocialCircleListener listener) {
		// With no stored ETag the empty string is sent, as on the first call for this account.
		final Context context=proxy.getContext();
		SharedPreferences socialCircle  = context.getSharedPreferences(SOCIAL_CIRCLE_FILE_PREFIX+proxy.playerSession().getIGGId(),0);
		String valueETag = socialCircle.getString(FIND_PEOPLE_PLAYER_MAY_KNOW_ETAG,"");
		LogUtils.i(TAG,"valueETag:"+valueETag);

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("access_token", proxy.playerSession().getAccesskey());
		String timeStamp = ""+System.currentTimeMillis() / 1000;
		params.put("timestamp", timeStamp);
		params.put("device_id", proxy.getDeviceId());
		// Same scheme as registerFriends but over three parameters only, in key order
		// access_token, device_id, timestamp, followed by the private key.
		String rawData = "access_token=" + proxy.playerSession().getAccesskey() + "&device_id=" + proxy.getDeviceId() +"&timestamp=" + timeStamp + proxy.getPrivateKey();
		LogUtils.i(TAG, "sign UP:" + new MD5().getMD5ofStr(rawData));
		String sign =  new MD5().getMD5ofStr(rawData).toLowerCase();
		LogUtils.i(TAG, "sign:" + sign);
		params.put("sign", sign);

		requestService.getRequest(IGGURLHelper.getSocialCircleAPI()+"/suggest/get", params, valueETag, new IGGDefaultRequestHeaders(), new IService.GetRequestWithETagListener() {

			@Override
			public void onFinished(IGGException e, boolean isModified, String newETag, String responseValue) {
				LogUtils.i(TAG,"retETag:"+newETag);
				if (e.isNone()) {
					//请求成功
					try {
						LogUtils.i(TAG,"isSourceUpdate:" + isModified);
						// The body is cached before its error code is checked, so an error
						// response with a new ETag replaces the cached value too.
						if (isModified) {
							//local need update
							Context context=proxy.getContext();
							SharedPreferences socialCircle  = context.getSharedPreferences(SOCIAL_CIRCLE_FILE_PREFIX+ proxy.playerSession().getIGGId(),0);
							Editor editCahce = socialCircle.edit();
							editCahce.putString(FIND_PEOPLE_PLAYER_MAY_KNOW_ETAG, newETag);
							editCahce.putString(FIND_PEOPLE_PLAYER_MAY_KNOW_VALUE, responseValue);
							editCahce.commit();
						} else {
							//load localCache
							responseValue = proxy.getContext().getSharedPreferences(SOCIAL_CIRCLE_FILE_PREFIX + proxy.playerSession().getIGGId(),
									0).getString(FIND_PEOPLE_PLAYER_MAY_KNOW_VALUE, "");
						}

						LogUtils.i(TAG,"ret:" + responseValue);

						JSONObject jsonObject = new JSONObject(responseValue);

						JSONObject errObj = jsonObject.getJSONObject("error");
						int errCode = errObj.getInt("code");

						if (errCode == 0) {
							List<IGGSocialCircleSuggestion> suggestions = new ArrayList<IGGSocialCircleSuggestion>();

							// Only data version 1 is parsed; any other version reports success
							// with an empty list.
							if (jsonObject.getJSONObject("data").getInt("_version") == 1) {
								JSONArray jsonSuggestions =jsonObject.getJSONObject("data").getJSONArray("suggest_list");

								int arrLen = jsonSuggestions.length();
								for (int i = 0; i < arrLen; i++) {
									JSONObject  suggestionJson = jsonSuggestions.getJSONObject(i);
									IGGSocialCircleSuggestion suggestion = new IGGSocialCircleSuggestion();
									// A missing iggid, connection, type or nickname throws and
									// abandons the whole list, giving 112009#10 instead of partial
									// results.
									suggestion.setIggId(suggestionJson.getString("iggid"));

									List<Connection> connections = new ArrayList<IGGSocialCircleSuggestion.Connection>();

									JSONArray jsonConnections = suggestionJson.getJSONArray("connection");

									int connectionsArrLen = jsonConnections.length();
									for (int j = 0; j < connectionsArrLen; j++) {
										JSONObject  connectionJson = jsonConnections.getJSONObject(j);
										// The network object carries only its name, taken from the
										// connection's type field.
										IGGAcceptedNetwork network = new IGGAcceptedNetwork();
										network.name = connectionJson.getString("type");
										connections.add(new Connection(network, connectionJson.getString("nickname")));
									}

									suggestion.setConnections(connections);
									suggestions.add(suggestion);
								}
							}

							listener.onFindingFinished(IGGException.noneException(), suggestions);
						} else {
							// Unlike registerFriends, the server's own error code is passed
							// through as the third argument.
							listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("112007", "10", errCode),null);
						}
					} catch (Exception e1) {
						LogUtils.e(TAG, "", e1);
						listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("112009", "10", BASE_FIND_PEOPLE_PLAYER_ERROR_FOR_REMOTE_DATA),null);
					}
				} else {
					listener.onFindingFinished(findPeoplePlayerMayKnowExceptionWithError(e), null);
				}
			}
		});
	}

	/**
	 * Same mapping as registerFriendsExceptionWithError but with the 112009, 112008 and 112007
	 * codes; unparseable codes fall to the default.
	 */
	private IGGException findPeoplePlayerMayKnowExceptionWithError(IGGException e){
		IGGException newE = IGGException.exception(""+e.getCode());
		int code =0;
		try {
			code = Integer.valueOf(e.getCode());
		} catch (Exception e2) {
			LogUtils.e(TAG, "", e2);
		}
		switch (code) {
			case 5000:
				return IGGException.exception("112009","20").underlyingException(newE);
			case 5001:
				return IGGException.exception("112009","20").underlyingException(newE);
			case 4000:
				return IGGException.exception("112008","32").underlyingException(newE);
			case 6000:
				return IGGException.exception("112008","32").underlyingException(newE);
			default:
				return IGGException.exception("112007","10").underlyingException(newE);
		}

	}

	/**
	 * 根据指定的帐号关系来源网络，查找社交网络中存在的帐号。
	 * @param sourceNetwork 具体的社交网络
	 * @return 对应来源网络的关系查找器
	 */
	public IGGAccountRelationshipFinder findFriendsComeFrom (final IGGAcceptedNetwork sourceNetwork)
	{
		// No request is made here; the finder is bound to the session the proxy returns at this
		// moment.
		return new IGGAccountRelationshipFinder(proxy.playerSession(),sourceNetwork);
	}
}
