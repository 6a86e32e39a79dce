/*
 * Exercises the social-circle flow end to end against the test backend under Robolectric. A player
 * created through a third-party authorization with a unique token becomes the friend, then a guest
 * registers that token as a contact and finds the friend again in three ways. Every callback
 * writes into the one shared `result` slot, and the test awaits each answer before making the next
 * call, because the next callback overwrites it.
 */
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGSocialCircleTest {
    /**
     * Single slot shared by every callback in this class; holding only the latest answer is why
     * each call must be awaited before the next starts.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = UnityTestSupport.initialize();
    }

    /**
     * Both callbacks put the error at index 0, so await(result)[0] is always the IGGException;
     * finding also puts the suggestion list at index 1.
     */
    private final IGGSocialCircleListener listener = new IGGSocialCircleListener() {
        public void onRegisteringFinished(IGGException e) {
            result.set(new Object[]{e});
        }

        public void onFindingFinished(IGGException e, List<IGGSocialCircleSuggestion> suggestions) {
            result.set(new Object[]{e, suggestions});
        }
    };

    /**
     * Fails with the error's text unless it is none, then flattens each suggestion into "iggid
     * network nickname" using only its first source network. With one suggestion this gives e.g.
     * "<friendId> facebook Fay".
     */
    @SuppressWarnings("unchecked")
    private String found() throws Exception {
        Object[] r = await(result);
        assertTrue(String.valueOf(r[0]), ((IGGException) r[0]).isNone());
        StringBuilder out = new StringBuilder();
        for (IGGSocialCircleSuggestion s : (List<IGGSocialCircleSuggestion>) r[1]) {
            IGGAcceptedNetwork network = s.sourceNetworks().get(0);
            out.append(s.getIggId()).append(' ').append(network.name).append(' ').append(s.getConnectionByNetwork(network).getNickname());
        }
        return out.toString();
    }

    @Test
    public void registerFriendsThenFindThem() throws Exception {
        // nanoTime makes the token unique per run, so the created account is new and is the only
        // one the lookups can match.
        String token = "fb" + System.nanoTime();
        IGGThirdPartyAuthorizationProfile facebook = new IGGThirdPartyAuthorizationProfile();
        facebook.setPlatform("facebook");
        facebook.setToken(token);
        IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(facebook, (e, s) -> result.set(new Object[]{e, s}));
        // The friend's id is kept before switching to a guest, so the registering player differs
        // from the friend.
        String friendId = ((IGGSession) await(result)[1]).getIGGId();
        UnityTestSupport.loginAsGuest();

        IGGAcceptedNetwork network = new IGGAcceptedNetwork();
        network.name = "facebook";
        ArrayList<IGGAcceptedNetworkUser> users = new ArrayList<>();
        users.add(IGGAcceptedNetworkUser.mobileContactUser("Fay", token));
        IGGSocialCircle circle = new IGGSocialCircle();
        circle.registerFriends(network, users, listener);
        assertTrue(((IGGException) await(result)[0]).isNone());
        // Registering the same user list a second time is expected to fail with code 112006
        // instead of succeeding twice.
        circle.registerFriends(network, users, listener);
        assertEquals("112006", ((IGGException) await(result)[0]).getCode());

        circle.findPeoplePlayerMayKnow(listener);
        assertEquals(friendId + " facebook Fay", found());
        // The repeated lookup must give the same answer, and the last request must be /suggest/get
        // with an If-None-Match header longer than two characters, showing a validator from the
        // first answer was sent back.
        circle.findPeoplePlayerMayKnow(listener);
        assertEquals(friendId + " facebook Fay", found());
        BackendServer.Request last = backend.requests.get(backend.requests.size() - 1);
        assertTrue(last.path.endsWith("/suggest/get") && last.header("If-None-Match").length() > 2);

        // Looking up the token through the network-specific finder yields exactly one
        // relationship, the friend's.
        circle.findFriendsComeFrom(network).find(token, (e, findings) -> result.set(new Object[]{e, findings}));
        @SuppressWarnings("unchecked")
        List<IGGAccountRelationship> findings = (List<IGGAccountRelationship>) await(result)[1];
        assertEquals(1, findings.size());
        assertEquals(friendId, findings.get(0).getIGGId());
    }
}
