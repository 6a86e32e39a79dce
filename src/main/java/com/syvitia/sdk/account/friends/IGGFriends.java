package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsDefaultCompatProxy;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the functions that manage player's friends.
 *
 */
public class IGGFriends {

    private static final String TAG = "IGGFriends";
    /**
     * Shared by every loader created here, so a proxy set later also applies to loaders made
     * before it.
     */
    private FriendsService friendsService;

    public IGGFriends(){
        friendsService = new FriendsService(new FriendsDefaultCompatProxy());
    }

    /**
     *
     * Sets sdk proxy used when sending requests.
     */
    public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy){
        friendsService.setIGGFriendsProxy(proxy);
    }

    /**
     * Returns an {@link IGGFriendsLoader} instance which loads pages of friends.
     */
    public IGGFriendsLoader makeFriendsLoaderWithPageSize(int pageSize){
        return new IGGFriendsLoader(pageSize, friendsService);
    }

    /**
     * Returns an {@link IGGFriendRequestsLoader} instance which loads pages of friend requests.
     */
    public IGGFriendRequestsLoader makeFriendRequestsLoaderWithPageSize(int pageSize){
        return new IGGFriendRequestsLoader(pageSize, friendsService);
    }

    /**
     * Checks if you are friends with the specified user.
     *
     * @param targetId
     *          The unique id used to identify the player or other user.
     * @param callback
     *          Completion callback.
     */
    public void checkRelationshipWithTarget(String targetId, final OnCheckRelationshipWithTargetCallback callback){
        // Codes 3101xx identify the relationship check; the final digit gives the error kind, as
        // in the other operations.
        friendsService.isRelationExist(targetId, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310103";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310104";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310101";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310102";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error, false);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error, false);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {

                // JSON data is null
                if(responseObj.isNull("exist")) {
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),
                            "20", 5000),
                            false);
                    return;
                }

                try {
                    int result = responseObj.getInt("exist");
                    // Any non-zero value, not only 1, counts as an existing relationship.
                    if (result == 0) {
                        callback.onComplete(IGGException.noneException(), false);
                    } else {
                        callback.onComplete(IGGException.noneException(), true);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),
                            "20", 5001),
                            false);
                }
            }
        });
    }

    /**
     * Queries information of the specified friend.
     *
     * @param friendId
     *          Unique id (IGG ID) of the user.
     * @param callback
     *          Completion callback.
     */
    public void queryFriendProfile(String friendId, final OnQueryFriendProfileCallback callback){
        friendsService.getFriendInfo(friendId, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310203";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310204";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310201";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310202";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error, null);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error, null);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {

                IGGFriend friend = new IGGFriend();
                // JSON data is null
                if(responseObj.toString().length() == 0) {
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),
                            "20", 5000),
                            null);
                    return;
                }

                try {
                    // The friend is passed to the callback only if parsing finishes; otherwise the
                    // callback gets null.
                    friend.parseFromJsonObject(responseObj);
                    callback.onComplete(IGGException.noneException(), friend);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),
                            "20", 5001),
                            null);
                }
            }
        });

    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnQueryFriendProfileCallback{
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         * @param myFriend
         *          A {@link IGGFriend} instance that wraps information of the specified friend. Returns {@code null} if an error occurred.
         */
        void onComplete(IGGException error, IGGFriend myFriend);
    }

    /**
     * Updates nick name of the specified friend.
     *
     * @param friendId
     *          Unique id (IGG ID) of the friend.
     * @param nickname
     *          Nickname of the friend.
     * @param callback
     *          Completion callback.
     */
    public void updateFriendRemarks(String friendId, String nickname, final OnUpdateFriendRemarksCallback callback){
        // Success is reported no matter what the response body contains.
        friendsService.updateFriendInfo(friendId, nickname, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310303";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310304";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310301";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310302";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {
                callback.onComplete(IGGException.noneException());
            }
        });
    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnUpdateFriendRemarksCallback {
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         */
        void onComplete(IGGException error);
    }

    /**
     * Sends request to add the specified user as a friend.
     *
     * @param friendId
     *          Unique id (IGG ID) of the player.
     * @param alias
     *          Alias of the player.
     * @param message
     *          Message to send to the player.
     * @param callback
     *          Completion callback.
     */
    public void addFriend(String friendId, String alias, String message, final OnAddFriendCallback callback){
        // The service takes message before alias, which is the reverse of this method's parameter
        // order.
        friendsService.createRequest(friendId, message, alias, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310403";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310404";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310401";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310402";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {
                callback.onComplete(IGGException.noneException());
            }
        });
    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnAddFriendCallback{
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         */
        void onComplete(IGGException error);
    }

    /**
     * Accepts or rejects the invite from the specified user.
     *
     * @param userId
     *          Unique id (IGG ID) of the user.
     * @param action
     *          Acceptance of a friend request. can be any value in {@link IGGFriendRequestAction}.
     * @param alias
     *          Alias of the player.
     * @param callback
     *          Completion callback.
     */
    public void processFriendRequest(String userId, IGGFriendRequestAction action, String alias, final OnProcessFriendRequestCallback callback){
        // Passes action's underlying value, so a null action throws before any request is sent.
        friendsService.dealRequest(userId, action.getAction(), alias, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310503";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310504";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310501";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310502";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {
                callback.onComplete(IGGException.noneException());
            }
        });
    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnProcessFriendRequestCallback{
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         */
        void onComplete(IGGException error);
    }

    /**
     * Removes the specified friend.
     *
     * @param friendId
     *          Unique id (IGG ID) of the player.
     * @param isBothWay
     *          Sent as delete type {@code 1} if {@code true}, otherwise {@code 0}.
     * @param callback
     *          Completion callback.
     */
    public void unfriend(String friendId, boolean isBothWay, final OnUnfriendCallback callback){
        // The service receives bothWay as 1 and one-way as 0.
        int deleteType = isBothWay ? 1 : 0;
        friendsService.deleteRelation(friendId, deleteType, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310603";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310604";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310601";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310602";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {
                callback.onComplete(IGGException.noneException());
            }
        });
    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnUnfriendCallback{
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         */
        void onComplete(IGGException error);
    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnCheckRelationshipWithTargetCallback {
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         * @param exist
         *          Whether your are friend with the specified user. Returns {@code false} if an error occurred.
         */
        void onComplete(IGGException error, boolean exist);
    }
}
