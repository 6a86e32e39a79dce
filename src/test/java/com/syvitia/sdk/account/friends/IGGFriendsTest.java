/*
 * Robolectric tests of the friend features, run with several guest players at once against the
 * backend from UnityTestSupport.initialize(). Each player gets its own IGGFriends whose proxy
 * returns that player's access key, so later guest logins do not change who a service acts as. The
 * tests cover requests, paging, accepting and rejecting, remarks, profiles, friend lists and
 * unfriending, one at a time: each callback stores its values in result and ok reads them back.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGFriendsTest {
    /**
     * Latest callback values, error first; each step reads them back before the next call.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    private void answer(Object... values) {
        result.set(values);
    }

    /**
     * Fails with the error's text unless it is none, and otherwise returns all the callback's
     * values.
     */
    private Object[] ok() throws Exception {
        Object[] r = await(result);
        assertTrue(String.valueOf(r[0]), ((IGGException) r[0]).isNone());
        return r;
    }

    /** A new guest player, and the friends service as that player (through the SDK's proxy for the access key). */
    private static Object[] newPlayer() throws Exception {
        String iggid = UnityTestSupport.loginAsGuest();
        String key = IGGSession.currentSession.getAccesskey();
        IGGFriends friends = new IGGFriends();
        // The key is read right after this guest logs in and kept in the lambda, so this service
        // stays tied to this player.
        friends.setIGGFriendsProxy(() -> key);
        return new Object[]{iggid, friends};
    }

    /**
     * Asks from the "from" player's side only; the relationship can differ between the two
     * directions.
     */
    private boolean related(IGGFriends from, String to) throws Exception {
        from.checkRelationshipWithTarget(to, (e, exist) -> answer(e, exist));
        return (boolean) ok()[1];
    }

    @SuppressWarnings("unchecked")
    private static String ids(Object list) {
        List<String> ids = new ArrayList<>();
        for (Object item : (List<Object>) list) {
            ids.add(item instanceof IGGFriend ? ((IGGFriend) item).getIGGID() : ((IGGFriendRequest) item).getIGGID());
        }
        return String.join(",", ids);
    }

    @Test
    public void requestAcceptRemarkPageAndUnfriend() throws Exception {
        // Three separate guests, A, B and C.
        Object[] a = newPlayer(), b = newPlayer(), c = newPlayer();
        IGGFriends asA = (IGGFriends) a[1], asB = (IGGFriends) b[1], asC = (IGGFriends) c[1];
        String idA = (String) a[0], idB = (String) b[0], idC = (String) c[0];
        // B and C both send A a request; "Bee" and "Cee" are the names they send with it.
        asB.addFriend(idA, "Bee", "hello from B", e -> answer(e));
        ok();
        asC.addFriend(idA, "Cee", "hello from C", e -> answer(e));
        ok();

        // A page size of 1 splits A's two requests into two pages, B's first and then C's.
        IGGFriendRequestsLoader requests = asA.makeFriendRequestsLoaderWithPageSize(1);
        requests.loadNextPage((e, paging, list) -> answer(e, paging, list));
        Object[] page = ok();
        assertEquals(idB, ids(page[2]));
        assertEquals(2, ((IGGFriendsPaging) page[1]).getPageAmount());
        // Each request carries the message its sender gave to addFriend.
        assertEquals("hello from B", ((List<IGGFriendRequest>) page[2]).get(0).getMessage());
        requests.loadNextPage((e, paging, list) -> answer(e, paging, list));
        assertEquals(idC, ids(ok()[2]));

        // Both requests are accepted; the friendship then shows from both sides.
        asA.processFriendRequest(idB, IGGFriendRequestAction.ACCEPT, "Ay", e -> answer(e));
        ok();
        asA.processFriendRequest(idC, IGGFriendRequestAction.ACCEPT, "Ay", e -> answer(e));
        ok();
        assertTrue(related(asA, idB) && related(asB, idA));
        // The remark becomes the friend's nickname, while the alias stays the name B sent with its
        // request.
        asA.updateFriendRemarks(idB, "Bestie", e -> answer(e));
        ok();
        asA.queryFriendProfile(idB, (e, friend) -> answer(e, friend));
        IGGFriend friend = (IGGFriend) ok()[1];
        assertEquals("Bee", friend.getAlias());
        assertEquals("Bestie", friend.getNickname());

        // With a page size of 1 and two friends, loading three times goes one page past the end.
        IGGFriendsLoader loader = asA.makeFriendsLoaderWithPageSize(1);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            loader.loadNextPage((e, paging, list) -> answer(e, paging, list));
            Object[] next = ok();
            pages.append(ids(next[2])).append("@").append(((IGGFriendsPaging) next[1]).getCurrent()).append(" ");
        }
        // The extra load gives back the last page again, C at page 2, rather than an empty one.
        assertEquals(idB + "@1 " + idC + "@2 " + idC + "@2 ", pages.toString());

        // With true the friendship ends on both sides.
        asA.unfriend(idB, true, e -> answer(e));
        ok();
        assertTrue(!related(asA, idB) && !related(asB, idA));
        // With false only A's side ends, and C still counts A as a friend.
        asA.unfriend(idC, false, e -> answer(e));
        ok();
        assertTrue(!related(asA, idC) && related(asC, idA));
    }

    @Test
    public void aRejectedRequestLeavesNoFriendAndCannotBeAnsweredTwice() throws Exception {
        Object[] a = newPlayer(), b = newPlayer();
        IGGFriends asA = (IGGFriends) a[1], asB = (IGGFriends) b[1];
        asB.addFriend((String) a[0], "Bee", "hi", e -> answer(e));
        ok();
        asA.processFriendRequest((String) b[0], IGGFriendRequestAction.REJECT, "", e -> answer(e));
        ok();
        assertTrue(!related(asA, (String) b[0]));
        // A request that was already rejected cannot be accepted, and the call fails with base
        // error code 31002.
        asA.processFriendRequest((String) b[0], IGGFriendRequestAction.ACCEPT, "", e -> answer(e));
        assertEquals("31002", ((IGGException) await(result)[0]).getBaseErrorCode());
        // Once the request is rejected, A's request list is empty.
        asA.makeFriendRequestsLoaderWithPageSize(5).loadNextPage((e, paging, list) -> answer(e, paging, list));
        Object[] page = ok();
        assertEquals("", ids(page[2]));
        // Even an empty list reports one page.
        assertEquals(1, ((IGGFriendsPaging) page[1]).getPageAmount());
    }
}
