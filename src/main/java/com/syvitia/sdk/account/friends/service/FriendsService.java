/*
 * Sends friend, friend-request and relation calls to the UMS service and turns each raw reply into
 * one callback on a DefaultCallback. Each public method names a path, an HTTP method and whether
 * the call concerns one user. It builds its parameters through params, which always adds the
 * access key read from the proxy at that moment. request then refuses a user call that names no
 * iggid, sends the rest through IGGServiceCall with the SDK's game id and secret key, and sorts
 * the reply into onConnectionError, onError or onSuccess.
 */
package com.syvitia.sdk.account.friends.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** The friends requests, sent to the UMS /client/friends/* paths with the player's access token. */
public class FriendsService {
    private static final String TAG = "FriendsService";

    /**
     * Read on every params call, so a proxy swapped in by setIGGFriendsProxy takes effect from the
     * next request onward.
     */
    private IGGFriendsCompatProxy proxy;

    public FriendsService(IGGFriendsCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void isRelationExist(String iggid, DefaultCallback callback) {
        request("/client/friends/is_relation_exist", IGGServiceRequest.RequestMethod.GET, true, params("iggid", iggid), callback);
    }

    public void getFriendInfo(String iggid, DefaultCallback callback) {
        request("/client/friends/get_friend_info", IGGServiceRequest.RequestMethod.GET, true, params("iggid", iggid), callback);
    }

    public void updateFriendInfo(String iggid, String nickname, DefaultCallback callback) {
        request("/client/friends/update_friend_info", IGGServiceRequest.RequestMethod.POST, true,
                params("iggid", iggid, "nickname", nickname), callback);
    }

    public void createRequest(String iggid, String message, String alias, DefaultCallback callback) {
        request("/client/friends/create_request", IGGServiceRequest.RequestMethod.POST, true,
                params("iggid", iggid, "message", message, "alias", alias), callback);
    }

    /**
     * action is sent as its decimal string; IGGFriendRequestAction.ACCEPT.getAction() gives 1,
     * which is sent as "1".
     */
    public void dealRequest(String iggid, int action, String alias, DefaultCallback callback) {
        request("/client/friends/deal_request", IGGServiceRequest.RequestMethod.POST, true,
                params("iggid", iggid, "action", String.valueOf(action), "alias", alias), callback);
    }

    public void deleteRelation(String iggid, int type, DefaultCallback callback) {
        request("/client/friends/delete_relation", IGGServiceRequest.RequestMethod.POST, true,
                params("iggid", iggid, "type", String.valueOf(type)), callback);
    }

    /**
     * Passes false for toUser because a list call carries page and page_size instead of an iggid,
     * so the empty-iggid check must not apply.
     */
    public void getRelationList(int page, int pageSize, DefaultCallback callback) {
        request("/client/friends/get_relation_list", IGGServiceRequest.RequestMethod.GET, false,
                params("page", String.valueOf(page), "page_size", String.valueOf(pageSize)), callback);
    }

    public void getRequestList(int page, int pageSize, DefaultCallback callback) {
        request("/client/friends/get_request_list", IGGServiceRequest.RequestMethod.GET, false,
                params("page", String.valueOf(page), "page_size", String.valueOf(pageSize)), callback);
    }

    /** Pairs of key and value; a null value is left out. */
    private HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", proxy.getAccessKey());
        // Walks the arguments as key, value pairs; with an odd count the last key has no value and
        // is dropped. For example params("iggid", "42", "nickname", null) gives access_token plus
        // iggid=42, with no nickname entry.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /** A request about one user (toUser) is refused before sending when it names none. */
    private void request(final String path, IGGServiceRequest.RequestMethod method, boolean toUser,
                         HashMap<String, String> params, final DefaultCallback callback) {
        // A user call whose iggid is null or empty never reaches the network: it fails at once
        // through onError with the illegal-parameter code and 4001.
        if (toUser && TextUtils.isEmpty(params.get("iggid"))) {
            callback.onError(IGGExceptionUtils.instantiatedIGGException(callback.getIllegalRequestParamErrorCode(), "10", 4001));
            return;
        }
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .heads(null).parameters(params).method(method)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(" + path + ")rawResponse:" + rawResponse);
                        // A transport failure goes to onConnectionError rather than onError, so
                        // callers can tell a lost connection from a refused request; the original
                        // error is kept as the underlying exception.
                        if (error.isOccurred()) {
                            callback.onConnectionError(IGGException.exception(callback.getModelSystemNetworkErrorCode(), "32").underlyingException(error));
                            return;
                        }
                        JSONObject data;
                        try {
                            JSONObject obj = new JSONObject(rawResponse);
                            // A reply without an "error" object, or whose code isn't an integer,
                            // throws here and ends in the data-format branch below rather than as
                            // a business error.
                            int code = obj.getJSONObject("error").getInt("code");
                            if (code != 0) {
                                // Any non-zero server code is passed on as the last argument; for
                                // example code 12 gives the operation's business code with 12.
                                callback.onError(IGGExceptionUtils.instantiatedIGGException(callback.getBusinessErrorCode(), "20", code));
                                return;
                            }
                            data = obj.optJSONObject("data");
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            callback.onError(IGGExceptionUtils.instantiatedIGGException(callback.getDataFormatErrorCode(), "20", 5001));
                            return;
                        }
                        // A successful reply with no "data" object still reaches onSuccess, with
                        // an empty object, so callbacks never receive null.
                        callback.onSuccess(data != null ? data : new JSONObject());
                    }
                });
        // A new IGGServiceCall is built for each request from the SDK's current game id and secret
        // key.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }
}
