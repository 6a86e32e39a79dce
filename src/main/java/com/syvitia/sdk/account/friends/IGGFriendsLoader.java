package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Loads a paginated list of friends. You can load pages of friends using
 * {@link #loadPage(int, OnLoadPageCallback)} and
 * {@link #loadPreviousPage(OnLoadPageCallback)}&#47{@link #loadNextPage(OnLoadPageCallback)} methods.
 * <p>
 * Use {@link com.syvitia.sdk.account.friends.IGGFriends#makeFriendsLoaderWithPageSize(int)} method to get an object of this class.
 */
public class IGGFriendsLoader {
    private static final String TAG = "IGGFriendsLoader";

    private FriendsService friendsService;
    /**
     * Paging state persists across calls; only successful responses change it.
     */
    private IGGFriendsPaging friendsPaging = new IGGFriendsPaging();


    IGGFriendsLoader(int pageSize, FriendsService friendsService) {
        friendsPaging.setPageSize(pageSize);
        this.friendsService = friendsService;
    }

    /**
     * Loads the specified page, page index should be greater than {@code 0}.
     */
    public void loadPage(int page, final OnLoadPageCallback callback){
        getRelationList(page, friendsPaging.getPageSize(), callback);
    }

    /**
     * Loads the previous page.
     */
    public void loadPreviousPage(final OnLoadPageCallback callback){
        int page = friendsPaging.getCurrent() - 1;
        // Lower bound on the page number; with no page loaded yet, previous resolves to page 1
        // before the upper clamp is applied.
        if(page <= 0){ //No record returns page 1
            page = 1;
        }
        // Never request beyond the last known page.
        if(page > friendsPaging.getPageAmount()){
            page = friendsPaging.getPageAmount();
        }
        getRelationList(page, friendsPaging.getPageSize(), callback);
    }

    /**
     * Loads the next page.
     */
    public void loadNextPage(final OnLoadPageCallback callback){
        int page = friendsPaging.getCurrent()+ 1;
        if(page <= 0){ //No record returns page 1
            page = 1;
        }
        // Never request beyond the last known page.
        if(page > friendsPaging.getPageAmount()){
            page = friendsPaging.getPageAmount();
        }
        getRelationList(page, friendsPaging.getPageSize(), callback);
    }

    /**
     * The 3108xx codes identify friend-list loading; every outcome ends in one onComplete call,
     * with a null list on error.
     */
    private void  getRelationList(final int page, int pageSize, final OnLoadPageCallback callback){
        friendsService.getRelationList(page, pageSize, new DefaultCallback() {
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310803";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310804";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310801";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310802";
            }

            @Override
            public void onError(IGGException error) {
                callback.onComplete(error, friendsPaging, null);
            }

            @Override
            public void onConnectionError(IGGException error) {
                callback.onComplete(error, friendsPaging, null);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {

                // JSON data is null
                if(responseObj.isNull("listData")) {
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),
                            "20", 5000),
                            friendsPaging, null);
                    return;
                }

                try {
                    List<IGGFriend> friends = new ArrayList<>();
                    JSONArray result = responseObj.getJSONArray("listData");
                    for (int index = 0; index < result.length(); index++) {
                        JSONObject value = result.getJSONObject(index);
                        IGGFriend friend = new IGGFriend();
                        friend.parseFromJsonObject(value);
                        friends.add(friend);
                    }

                    // Only a positive requested page becomes the current one.
                    if(page > 0){
                        friendsPaging.setCurrent(page);
                    }
                    int totalCount = responseObj.optInt("totalCount");
                    friendsPaging.setFriendsAmount(totalCount);
                    // Rounds the page count up: 20 friends at size 10 gives 2 pages, and 21 gives
                    // 3. A zero page size throws here.
                    int pageAmount = totalCount / friendsPaging.getPageSize();
                    if(totalCount % friendsPaging.getPageSize() != 0){
                        pageAmount++;
                    }
                    // An empty result keeps the old page amount rather than zeroing it.
                    if(pageAmount > 0) {
                        friendsPaging.setPageAmount(pageAmount);
                    }

                    // A snapshot is given to the caller on success, while error callbacks share
                    // the live paging instance.
                    IGGFriendsPaging currentPaging = new IGGFriendsPaging(friendsPaging);
                    callback.onComplete(IGGException.noneException(), currentPaging, friends);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(),
                            "20", 5001),
                            friendsPaging, null);
                }
            }
        });
    }

    /**
     * Completion callback. Overrides the same method of this interface after a request is invoked.
     *
     */
    public interface OnLoadPageCallback{
        /**
         * Invoked after a request is completed.
         *
         * @param error
         *          Error description. Returns {@link IGGException#noneException()} if no error occurred.
         * @param paging
         *          IGGFriendsPaging instance.
         * @param friends
         *          A paginated list of friends.
         */
        void onComplete(IGGException error, IGGFriendsPaging paging, List<IGGFriend> friends);
    }
}
