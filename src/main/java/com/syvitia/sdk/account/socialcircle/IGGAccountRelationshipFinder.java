/*
 * Resolves third-party account ids on one network to the SDK's own account ids through a POST to
 * the UMS batch endpoint. Both find methods funnel into findInternal, and the list form first
 * joins the ids with commas. findInternal checks the session, builds the parameters and request,
 * and hands them to an IGGServiceCall. The response callback parses shortErrCode and either lists
 * relationships or reports an error, while exceptionWithError maps transport failures to SDK error
 * codes. The listener receives findings only on success, and null together with an error
 * otherwise.
 */
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the IGG account IDs that belong to third-party platform account IDs.
 *
 */
public class IGGAccountRelationshipFinder {

    /**
     * Third-party platform account relationship matching the API callback interface
     *
     */
    public interface IGGAccountRelationshipFinderListener {
        void onFindingFinished(IGGException error, List<IGGAccountRelationship> findings);
    }

    /**
     * The session supplies the access key, and the network supplies the s_type name and is copied
     * into every returned relationship.
     */
    private IGGSession session;
    private IGGAcceptedNetwork network;

    private static final String TAG = "RelationshipFinder";

    public IGGAccountRelationshipFinder(IGGSession session, final IGGAcceptedNetwork network) {
        this.session = session;
        this.network = network;
    }

    /**
     * By {@link IGGAcceptedNetwork} and {@code uniqueId} for find you friends igg account id.
     *
     * @param uniqueId the third party platform unique account id.
     * @param listener {@link IGGAccountRelationshipFinderListener}
     */
    public void find(String uniqueId, final IGGAccountRelationshipFinderListener listener) {
        findInternal(uniqueId, listener);
    }

    /**
     * Looks up several third-party account ids at once; they are sent comma separated.
     */
    public void find(List<String> uniqueIds, final IGGAccountRelationshipFinderListener listener) {
        // A null or empty list fails at once with the 111119 code, and no request is made.
        if (null == uniqueIds || uniqueIds.size() == 0) {
            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111119", "20", 301), null);
            return;
        }
        StringBuilder builder = new StringBuilder("");
        for (String str : uniqueIds) {
            builder.append(str);
            builder.append(",");
        }
        // Removes the trailing comma, so ["a","b"] becomes "a,b". The list is non-empty here, so
        // there is always a comma to remove.
        builder.deleteCharAt(builder.length() - 1);
        findInternal(builder.toString(), listener);
    }

    private void findInternal(String uniqueId, final IGGAccountRelationshipFinderListener listener) {
        // Without a session, login type or access key no request is made, and the listener gets
        // the 111119 error synchronously.
        if (session == null || session.getLoginType() == null || session.getAccesskey() == null) {
            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111119", "20", 301), null);
            return;
        }

        String snType = network.name;

        // No extra headers are sent.
        HashMap<String, String> header = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", session.getAccesskey());
        parameters.put("m_game_id", IGGSDKFundamental.sharedInstance().getGameId());
        parameters.put("s_type", snType);
        // b_key carries either one id or the comma-joined list.
        parameters.put("b_key", uniqueId);

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
                        .getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/GetMIDBy3rdIdBatch?short_code=1"))
                .heads(header)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // On a transport-level failure the response is only logged, and the error
                        // is remapped by exceptionWithError.
                        if (error.isOccurred()) {
                            LogUtils.w(TAG, "find thirdPlatformAccountIds request failed: " + response);
                            listener.onFindingFinished(exceptionWithError(error), null);
                            return;
                        }
                        LogUtils.i(TAG, "find thirdPlatformAccountIds request : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String shortCode = jsonObject.getString("shortErrCode");
                            LogUtils.i(TAG, "shortErrCode:" + shortCode);
                            int shortCodeInt = com.syvitia.util.safelang.Integer.parseIntSafety(shortCode);

                            // Zero means success. Any other value is passed on as the third
                            // argument of a 111114 error.
                            if (shortCodeInt == 0) {
                                List<IGGAccountRelationship> relationships = new ArrayList<IGGAccountRelationship>();
                                // Matches sit under result."0": each key is a submitted
                                // third-party id and its value is the matching account id. For
                                // example, {"abc":"123"} yields one relationship with
                                // relationshipId abc and IGGId 123.
                                JSONObject result = new JSONObject(response).getJSONObject("result").getJSONObject("0");
                                Iterator<String> iterator = result.keys();
                                while (iterator.hasNext()) {
                                    IGGAccountRelationship relationship = IGGAccountRelationship.relationship(network, iterator.next());
                                    relationship.setIGGId(result.getString(relationship.getRelationshipId()));
                                    relationships.add(relationship);
                                }
                                listener.onFindingFinished(IGGException.noneException(), relationships);
                            } else {
                                listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111114",
                                        "20", shortCodeInt), null);
                            }
                        } catch (JSONException e) {
                            // A response that is not JSON, or that lacks shortErrCode, result or
                            // "0", ends here and reports 111113.
                            LogUtils.e(TAG, "find thirdPlatformAccountIds JSONException: " + e.getMessage(), e);
                            LogUtils.e("", "", e);
                            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111113",
                                    "20", 301), null);

                        }
                    }
                });


        // The call is built from the application, game id and secret key, and runs the request
        // through the legacy CGI request type. Results arrive only through the listener above.
        IGGServiceCall getRequest = new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(),
                IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey());
        getRequest.call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Keeps the original code as the underlying exception and picks a public code from its integer
     * value: 4000 or 6000 give 111702 with "32", 5000 or 5001 give 111703 with "20", and anything
     * else gives 111701 with "10".
     */
    private IGGException exceptionWithError(IGGException error) {
        IGGException ex = IGGException.exception(error.getCode());

        int errorCode = error.getCodeInteger();
        IGGException refErr;
        switch (errorCode) {
            case 4000:
            case 6000:
                refErr = IGGException.exception("111702", "32").underlyingException(ex);
                break;
            case 5000:
                refErr = IGGException.exception("111703", "20").underlyingException(ex);
                break;
            case 5001:
                refErr = IGGException.exception("111703", "20").underlyingException(ex);
                break;
            default:
                refErr = IGGException.exception("111701", "10").underlyingException(ex);
                break;
        }

        return refErr;
    }

}
