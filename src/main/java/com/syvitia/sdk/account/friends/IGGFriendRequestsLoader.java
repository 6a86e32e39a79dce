package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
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
 * Loads a paginated list of friend requests. Load pages of friend requests using {@link #loadPage(int, OnLoadPageCallback)}
 * and {@link #loadPreviousPage(OnLoadPageCallback)}&#47{@link #loadNextPage(OnLoadPageCallback)} methods.
 * <p>
 * Use {@link com.syvitia.sdk.account.friends.IGGFriends#makeFriendRequestsLoaderWithPageSize(int)} method to get an object of this class.
 */
public class IGGFriendRequestsLoader {
    private static final String TAG = "IGGFriendRequestsLoader";

    private FriendsService friendsService;
    /**
     * Shared paging state across all loads; each successful page updates it, and failed requests
     * hand back this same live instance.
     */
    private IGGFriendsPaging friendsPaging = new IGGFriendsPaging();

    IGGFriendRequestsLoader(int pageSize, FriendsService friendsService) {
        friendsPaging.setPageSize(pageSize);
        this.friendsService = friendsService;
    }

    /**
     * Loads the specified page, page index should be greater than {@code 0}.
     */
    public void loadPage(int page, final OnLoadPageCallback callback){
        getRequestList(page, friendsPaging.getPageSize(), callback);
    }

    /**
     * Loads the previous page.
     */
    public void loadPreviousPage(final OnLoadPageCallback callback){
        int page = friendsPaging.getCurrent() - 1;
        // Keeps the request at page 1 or above, even when no page has been loaded yet.
        if(page <= 0){ //No record returns page 1
            page = 1;
        }
        // Never request beyond the last known page.
        if(page > friendsPaging.getPageAmount()){
            page = friendsPaging.getPageAmount();
        }

        getRequestList(page, friendsPaging.getPageSize(), callback);
    }

    /**
     * Loads the next page.
     */
    public void loadNextPage(final OnLoadPageCallback callback){
        // The first call with no prior load asks for page 1, assuming current starts at 0.
        int page = friendsPaging.getCurrent() + 1;
        if(page <= 0){ //No record returns page 1
            page = 1;
        }
        // Never request beyond the last known page.
        if(page > friendsPaging.getPageAmount()){
            page = friendsPaging.getPageAmount();
        }
        getRequestList(page, friendsPaging.getPageSize(), callback);
    }

    /**
     * Maps service results to the callback; every path calls onComplete exactly once, with a null
     * list on any error.
     */
    private void getRequestList(final int page, int pageSize, final OnLoadPageCallback callback){
        friendsService.getRequestList(page, pageSize, new DefaultCallback() {
            // The 3107xx codes identify this operation; the last digit separates data format (1),
            // business (2), network (3) and illegal parameter (4) errors.
            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310703";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310704";
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310701";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310702";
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
                    List<IGGFriendRequest> requests = new ArrayList<>();
                    JSONArray result = responseObj.getJSONArray("listData");
                    for (int index = 0; index < result.length(); index++) {
                        JSONObject value = result.getJSONObject(index);
                        IGGFriendRequest request = new IGGFriendRequest();
                        request.parseFromJsonObject(value);
                        requests.add(request);
                    }

                    // Page 0 or negative requests still return data but do not move the current
                    // page.
                    if(page > 0){
                        friendsPaging.setCurrent(page);
                    }
                    int totalCount = responseObj.optInt("totalCount");
                    friendsPaging.setFriendsAmount(totalCount);
                    // Ceiling division: for example, 23 requests with page size 10 gives 2 full
                    // pages plus a remainder, so 3 pages. A page size of 0 throws
                    // ArithmeticException here.
                    int pageAmount = totalCount / friendsPaging.getPageSize();
                    if(totalCount % friendsPaging.getPageSize() != 0){
                        pageAmount++;
                    }
                    // A total count of 0 keeps the previous page amount instead of setting it to
                    // 0.
                    if(pageAmount > 0) {
                        friendsPaging.setPageAmount(pageAmount);
                    }

                    // On success the caller gets a copy, so later loads do not change the paging
                    // object it already holds; error paths pass the live one.
                    IGGFriendsPaging currentPaging = new IGGFriendsPaging(friendsPaging);
                    callback.onComplete(IGGException.noneException(), currentPaging, requests);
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
         * @param requests
         *          A paginated list of friend requests.
         */
        void onComplete(IGGException error, IGGFriendsPaging paging, List<IGGFriendRequest> requests);
    }
}
