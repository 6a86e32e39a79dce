/*
 * Runs Google Sign-In for Unity through a headless fragment added to the current activity.
 * StartSignIn stores the web client ID in a static field read by onStart, which builds a client
 * that asks for an ID token and email, then launches the sign-in intent once. onActivityResult
 * sends {"Success":bool,"IdToken":string} to Unity as GoogleSignIn, signs the client out and
 * removes the fragment.
 */
package com.syvitia.sdk.unity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInFragment extends Fragment {
    final static String Tag = "GoogleSignInFragmentTag";
    final static int SignInRequestCode = 1;
    static String sClientId;
    GoogleSignInClient googleSignInClient = null;
    /**
     * Per-instance flag, so each StartSignIn call, which adds a fresh fragment, launches exactly
     * one sign-in intent.
     */
    boolean signInStarted = false;

    public static void StartSignIn(String webClientId) {
        sClientId = webClientId;
        FragmentTransaction transaction = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
        transaction.add(new GoogleSignInFragment(), GoogleSignInFragment.Tag);
        // commitAllowingStateLoss lets the add go through even if the activity has already saved
        // its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(sClientId)
                .requestEmail()
                .build();

        // The client is rebuilt on every onStart, before the early return, so onActivityResult has
        // one to sign out.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        if (signInStarted) {
            return;
        }
        signInStarted = true;
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Launched only on the first onStart, so a later restart of the activity does not
        // re-prompt.
        startActivityForResult(signInIntent, SignInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.e(Tag, account.getEmail());
                OnComplete(true, account.getIdToken());
            } catch (Exception e) {
                Log.w("", e.toString());
                OnComplete(false, "");
            }
            // Signing out and removing the fragment happen after the reply is sent, for success
            // and failure alike.
            googleSignInClient.signOut();
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(Tag)).commit();
        }
    }

    private void OnComplete(boolean isSuccess, String idToken) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("Success", isSuccess);
            resultJson.put("IdToken", idToken);
        } catch (JSONException e) {
        }
        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "GoogleSignIn", resultJson.toString());
    }
}
