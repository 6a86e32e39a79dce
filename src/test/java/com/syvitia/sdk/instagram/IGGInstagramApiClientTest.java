package com.syvitia.sdk.instagram;

import com.syvitia.sdk.instagram.models.IGGInstagramFriend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;
import standin.MiscRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IGGInstagramApiClientTest {
    @Before
    public void start() throws Exception {
        BackendServer.startAndProxy();
    }

    /**
     * Turns the callback API into a blocking call. The callback packs the error code and the list
     * into a two-element array and completes the future. get waits at most 20 seconds, so a
     * callback that never comes fails the test with a timeout instead of hanging it.
     */
    private Object[] requestFriends(String token) throws Exception {
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        new IGGInstagramApiClient(token).requestFriends((e, list) -> result.complete(new Object[]{e.getCode(), list}));
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void friendsAreTheFollowsOfTheToken() throws Exception {
        MiscRoutes.INSTAGRAM_FOLLOWS.put("ig-token-1", new JSONArray().put(new JSONObject().put("username", "ann")
                .put("id", "17").put("profile_picture", "https://cdn.example/ann.jpg").put("full_name", "Jos\u00e9 N\u00fa\u00f1ez")));
        Object[] result = requestFriends("ig-token-1");
        @SuppressWarnings("unchecked")
        IGGInstagramFriend friend = ((List<IGGInstagramFriend>) result[1]).get(0);
        // Joins the code and every friend field into one string so a single assertion checks them
        // all, including an accented full name.
        assertEquals("0 ann 17 https://cdn.example/ann.jpg Jos\u00e9 N\u00fa\u00f1ez",
                result[0] + " " + friend.userName + " " + friend.id + " " + friend.profilePicture + " " + friend.fullName);
    }

    @Test
    public void aRefusedTokenAnswers101AndNoList() throws Exception {
        Object[] result = requestFriends("ig-unknown");
        assertEquals("101", result[0]);
        assertNull(result[1]);
    }
}
