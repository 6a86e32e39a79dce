/*
 * Bridges the agreement-signing SDK to Unity. Each public entry point starts an asynchronous
 * request, and its listener turns the result into JSON or an error code sent to
 * IggSdkUtility.IGG_SDK_PLUGIN_OBJECT through UnityPlayer.UnitySendMessage. RequestStatus and
 * RequestAssignedAgreements both refresh the shared sAgreementSigning, and RequestStatus also
 * stores the file to sign in sSigningFile. Accept signs that stored file, so it does something
 * only after a RequestStatus call has produced a file; otherwise it returns without notifying
 * Unity.
 */
package com.syvitia.sdk.unity;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener;
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener;
import com.syvitia.sdk.error.IGGException;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgreementWrapper {
    /**
     * Shared signing handle, reassigned on every RequestStatus or RequestAssignedAgreements call
     * and read by Accept.
     */
    static IGGAgreementSigning sAgreementSigning;

    public static void RequestStatus() {
        sAgreementSigning = IGGSDK.kungfu().getAgreementSigning();
        sAgreementSigning.requestStatus(new IGGStatusRequestListener() {
            @Override
            public void onResponse(@NotNull IGGException ex, @Nullable IGGAgreementSigningStatus agreementSigningStatus) {
                // An error reports only its code under AgreementRequestStatusFail, and the status
                // object is ignored.
                if (ex.isOccurred()) {
                    UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "AgreementRequestStatusFail", ex.getCode());
                } else {
                    HandleSigningStatus(agreementSigningStatus);
                }
            }
        });
    }

    /**
     * Unity receives AgreementRequestStatusSuccess on every path through here: the JSON of the
     * prepared file when there is one, and an empty string when the status or the prepared file is
     * null, so an empty payload means no file was prepared.
     */
    static void HandleSigningStatus(IGGAgreementSigningStatus signingStatus) {
        if (signingStatus != null) {
            // Stores the prepared file for Accept. A null result clears it, while a null status
            // skips this line and leaves the earlier value in place.
            sSigningFile = signingStatus.prepareFileToBeSigned(Arrays.asList(1, 2));
            if (sSigningFile != null) {
                JSONObject signingFileJson = new JSONObject();
                // A JSONException skips the remaining keys, but the partly filled object is still
                // sent below, shaped like
                // {"Title":...,"Caption":...,"Action":...,"AgreementItems":[...]}.
                try {
                    signingFileJson.put("Title", sSigningFile.getLocalizedTitle());
                    signingFileJson.put("Caption", sSigningFile.getLocalizedCaption());
                    signingFileJson.put("Action", sSigningFile.getLocalizedActionSign());
                    signingFileJson.put("AgreementItems", AgreementListToJsonArray(sSigningFile.getAgreements()));
                } catch (JSONException jsone) {
                }
                UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "AgreementRequestStatusSuccess", signingFileJson.toString());
                return;
            }
        }
        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "AgreementRequestStatusSuccess", "");
    }

    /**
     * Returns an empty array for a null or empty list. Each agreement becomes
     * {"Name","Url","AgreementType"}, and a JSONException stops the loop, keeping only the items
     * already added.
     */
    static JSONArray AgreementListToJsonArray(List<IGGAgreement> agreements) {
        JSONArray agreementItems = new JSONArray();
        try {
            if (agreements != null && agreements.size() > 0) {
                for (IGGAgreement agreement : agreements) {
                    JSONObject agreementItem = new JSONObject();
                    agreementItem.put("Name", agreement.getLocalizedName());
                    agreementItem.put("Url", agreement.getUrl());
                    agreementItem.put("AgreementType", agreement.getType());
                    agreementItems.put(agreementItem);
                }
            }
        } catch (JSONException e) {
        }
        return agreementItems;
    }

    static IGGAgreementSigningFile sSigningFile;

    public static void Accept() {
        // Both the handle and the file must come from an earlier RequestStatus; if either is null,
        // no sign call is made and Unity gets no reply.
        if (sAgreementSigning != null && sSigningFile != null) {
            sAgreementSigning.sign(sSigningFile, new IGGSigningListener() {
                @Override
                public void onSigned(@NotNull IGGException ex) {
                    // AgreementAcceptSuccess carries an empty string; any other outcome sends the
                    // error code as AgreementAcceptFail.
                    if (ex.isNone()) {
                        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "AgreementAcceptSuccess", "");
                    } else {
                        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "AgreementAcceptFail", ex.getCode());
                    }
                }
            });
        }
    }

    public static void RequestAssignedAgreements() {
        sAgreementSigning = IGGSDK.kungfu().getAgreementSigning();
        sAgreementSigning.requestAssignedAgreements(new IGGAssignedAgreementsRequestListener() {
            @Override
            public void onResponse(@NotNull IGGException ex, @Nullable IGGAssignedAgreements agreementSigningAssignedAgreements) {
                if (ex.isOccurred()) {
                    UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "RequestAssignedAgreementsFail", ex.getCode());
                } else {
                    HandleAssignedAgreements(agreementSigningAssignedAgreements);
                }
            }
        });
    }

    /**
     * Sends RequestAssignedAgreementsSuccess with {"AgreementItems":[...]}, which holds an empty
     * array when the SDK returns no agreements.
     */
    static void HandleAssignedAgreements(IGGAssignedAgreements assignedAgreements) {
        JSONObject assignedAgreementsJson = new JSONObject();
        try {
            assignedAgreementsJson.put("AgreementItems", AgreementListToJsonArray(assignedAgreements.getAgreements()));
        } catch (JSONException jsone) {
        }
        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "RequestAssignedAgreementsSuccess", assignedAgreementsJson.toString());
    }
}
