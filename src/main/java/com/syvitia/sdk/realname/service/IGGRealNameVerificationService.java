/*
 * Fetches a user's real-name verification state with a GET request and turns the reply into an
 * IGGRealNameVerificationResult or an IGGException, reported once through the listener. A
 * transport failure goes through exceptionWithRequestState, which maps its numeric code to one of
 * several SDK error codes. A JSON reply whose error.code is nonzero becomes a service error, and a
 * reply that cannot be parsed becomes a parse error. On success, the data object's state,
 * is_adult, juveniles_level and extra.today_is_legal_holiday fields fill the result.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal real-name verification service class
 *
 * @hide
 */
public class IGGRealNameVerificationService {
    /**
     * Log tag for JSON parse failures and for transport codes that cannot be read as integers.
     */
    private static final String TAG = "RealNameVerificationService";

    public IGGRealNameVerificationService() {
    }

    /**
     * The three values are used only by IGGURLHelper to build the request URL.
     */
    public void requestState(final String accessKey, final String m_id, final String g_id,
                             final IGGVerificationStateListener listener) {
        new IGGService().getRequest
                (
                        IGGURLHelper.getRealNameVerificationURL(accessKey, m_id, g_id),
                        null,
                        10000,
                        new IGGDefaultRequestHeaders(),
                        new IService.HeadersRequestListener() {
                            @Override
                            public void onHeadersRequestFinished(IGGException e, Map<String, List<String>> headers,
                                                                 String body) {
                                // With no listener the response is dropped without being parsed.
                                if(listener != null){
                                    // Transport errors are checked first, so the body is not read
                                    // when one occurred.
                                    if (e.isOccurred()) {
                                        listener.onResult(exceptionWithRequestState(e), null);
                                        return;
                                    }
                                    try {

                                        // The body must be a JSON object with an error object
                                        // holding an integer code; if either is missing, the
                                        // JSONException is caught below and reported as a parse
                                        // error.
                                        JSONObject json = new JSONObject(body);
                                        IGGRealNameVerificationResult result = new IGGRealNameVerificationResult();

                                        int errorCode = json.getJSONObject("error").getInt("code");
                                        // Code 0 means success, and then a data object with an
                                        // integer state is required.
                                        if (errorCode == 0) {
                                            JSONObject data = json.getJSONObject("data");
                                            IGGRealNameVerificationState state;
                                            // Any value outside -1 to 2, for example 3, maps to
                                            // Unknow instead of failing.
                                            switch (data.getInt("state")) {// 申请结果，-1为未提交；0为待审核；1为已认证；2为已拒绝
                                                case -1:
                                                    state = IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized;
                                                    break;
                                                case 0:
                                                    state = IGGRealNameVerificationState.IGGRealNameVerificationSumbitted;
                                                    break;
                                                case 1:
                                                    state = IGGRealNameVerificationState.IGGRealNameVerificationAuthorized;
                                                    break;
                                                case 2:
                                                    state = IGGRealNameVerificationState.IGGRealNameVerificationDenied;
                                                    break;
                                                default:
                                                    state = IGGRealNameVerificationState.IGGRealNameVerificationUnknow;
                                                    break;
                                            }
                                            result.setState(state);

                                            // A missing is_adult leaves isMinor false; 0 marks a
                                            // minor and any other number, such as 1, an adult. A
                                            // present but null value makes getInt throw, which
                                            // ends in the parse-error path.
                                            if (data.has("is_adult")) {
                                                if (data.getInt("is_adult") == 0) {
                                                    result.setMinor(true);
                                                } else {
                                                    result.setMinor(false);
                                                }
                                            }
                                            // isNull is true for both a missing key and JSON null,
                                            // so in either case the level keeps its default of 0.
                                            if (!data.isNull("juveniles_level")) {
                                                result.setJuvenilesLevel(data.getInt("juveniles_level"));
                                            }

                                            // When present and not null, extra must be an object;
                                            // a holiday flag of 0 clears isHoliday, any other
                                            // number such as 1 sets it, and a missing flag leaves
                                            // it false.
                                            if (!data.isNull("extra")) {
                                                JSONObject extra = data.getJSONObject("extra");
                                                if (!extra.isNull("today_is_legal_holiday")) {
                                                    if (extra.getInt("today_is_legal_holiday") == 0) {
                                                        result.setHoliday(false);
                                                    } else {
                                                        result.setHoliday(true);
                                                    }
                                                }
                                            }
                                            if (!data.isNull("juveniles_level")) {
                                                result.setJuvenilesLevel(data.getInt("juveniles_level"));
                                            }

                                            if (!data.isNull("extra")) {
                                                JSONObject extra = data.getJSONObject("extra");
                                                if (!extra.isNull("today_is_legal_holiday")) {
                                                    if (extra.getInt("today_is_legal_holiday") == 0) {
                                                        result.setHoliday(false);
                                                    } else {
                                                        result.setHoliday(true);
                                                    }
                                                }
                                            }

                                            if (!data.isNull("juveniles_level")) {
                                                result.setJuvenilesLevel(data.getInt("juveniles_level"));
                                            }

                                            if (!data.isNull("extra")) {
                                                JSONObject extra = data.getJSONObject("extra");
                                                if (!extra.isNull("today_is_legal_holiday")) {
                                                    if (extra.getInt("today_is_legal_holiday") == 0) {
                                                        result.setHoliday(false);
                                                    } else {
                                                        result.setHoliday(true);
                                                    }
                                                }
                                            }

                                            // Success is reported with
                                            // IGGException.noneException() and the filled result.
                                            listener.onResult(IGGException.noneException(), result);
                                        } else {
                                            // A nonzero server code, e.g. 1002, is carried into an
                                            // error built from 290101 and "10", and no result is
                                            // passed.
                                            IGGException serviceError = IGGExceptionUtils.
                                                    instantiatedIGGException("290101", "10", errorCode);
                                            listener.onResult(serviceError, null);
                                        }
                                    } catch (JSONException e3) {
                                        // Parse failures are logged, then reported as 290104 with
                                        // "20", with an underlying 301 exception attached.
                                        LogUtils.e(TAG, "", e3);
                                        IGGException underlyingException = IGGException.exception("301");
                                        listener.onResult(IGGException.exception("290104", "20")
                                                .underlyingException(underlyingException), null);
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * Keeps the transport error's own code as the underlying exception and chooses the outer code
     * from its numeric value.
     */
    private IGGException exceptionWithRequestState(IGGException exception) {
        IGGException underlyingException = IGGException.exception(exception.getCode());
        int code = 0;
        // If the code cannot be read as an integer, the failure is logged and code stays 0, which
        // falls to the default branch.
        try {
            code = exception.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Traces: 4000 or 6000 give 290103 with "32"; 5000 or 5001 give 290104 with "20"; anything
        // else, e.g. 404 or 0, gives 290102 with "10".
        switch (code) {
            case 4000:
            case 6000:
                return IGGException.exception("290103", "32").underlyingException(underlyingException);
            case 5000:
                return IGGException.exception("290104", "20").underlyingException(underlyingException);
            case 5001:
                return IGGException.exception("290104", "20").underlyingException(underlyingException);
            default:
                return IGGException.exception("290102", "10").underlyingException(underlyingException);
        }
    }
}
