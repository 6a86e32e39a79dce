/*
 * Posts one incident to the incident endpoint of the data centre's collect host. The form fields
 * and the file go in one request. The result is reported to the listener once. A request failure
 * becomes error 270202 with the request's own code. An error_no other than 0 becomes 270201 with
 * that number. A reply that cannot be read as JSON with an int error_no becomes 270203 with 301.
 */
package com.syvitia.sdk.incident;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Sends an incident with its file as a multipart POST to the data centre's collect host, beside
 * loginlog.php and adlog.php (see IGGLoggerHelper). The reply is {"error_no":0} on success.
 */
public class IGGIncidentCollector {
    private static final String TAG = "IGGIncidentCollector";
    /**
     * In milliseconds: the upload may take up to 60 seconds.
     */
    private static final int UPLOAD_TIMEOUT = 60000;

    public void saveIncident(IGGIncident incident, final IncidentListener listener) {
        // The host is worked out on each call from the data centre in force at that moment.
        String url = IGGURLHelper.idcHost("collect", IGGSDKFundamental.sharedInstance().getDataCenter()) + "/incident.php";
        HashMap<String, File> files = new HashMap<String, File>();
        // Sent under the form field "file". A null post file is still put in the map.
        files.put("file", incident.getPostFile());

        Factory.serviceFactory().createService().postRequest(url, incident.toParams(), files, UPLOAD_TIMEOUT,
                new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String response) {
                        // A request that did not complete never reaches the reply parsing. The
                        // listener gets success false and whatever response came back.
                        if (exception.isOccurred()) {
                            IGGException ex = IGGExceptionUtils.instantiatedIGGException("270202", "32", exception.getCode());
                            listener.onFinished(ex, false, response, ex.getReadableUniqueCode());
                            return;
                        }
                        IGGException ex;
                        try {
                            // A null reply is parsed as an empty string, which throws
                            // JSONException and ends in the 270203 branch, as does a reply without
                            // error_no.
                            int errorNo = new JSONObject(response == null ? "" : response).getInt("error_no");
                            ex = errorNo == 0 ? IGGException.noneException()
                                    : IGGExceptionUtils.instantiatedIGGException("270201", "10", errorNo);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            ex = IGGExceptionUtils.instantiatedIGGException("270203", "20", 301);
                        }
                        // success is true exactly when error_no was 0. Only then is the
                        // description empty.
                        listener.onFinished(ex, ex.isNone(), response, ex.isNone() ? "" : ex.getReadableUniqueCode());
                    }
                });
    }

    /**
     * onFinished is called once per saveIncident, from inside the request listener.
     */
    public interface IncidentListener {
        /**
         * @param extra       the raw reply, if any
         * @param description empty on success, else the readable error code
         */
        void onFinished(IGGException ex, boolean success, String extra, String description);
    }
}
