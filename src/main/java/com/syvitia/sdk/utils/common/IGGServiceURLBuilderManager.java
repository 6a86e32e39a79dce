/*
 * Process-wide singleton that keeps one server list model per rule type and hands out URL builders
 * preset with that type's ordered prefixes. Models come from the primary app config notification:
 * onCreate registers for it, and onNotification parses the config's metadata JSON with one parser
 * per rule type. Until a model exists for a type, its builders get an empty prefix list and
 * setPickPrefix does nothing for it.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class IGGServiceURLBuilderManager implements IGGNotificationCenter.Observer, Module {
    private static final String TAG = "URLBuilderManager";

    private static IGGServiceURLBuilderManager instance;

    /**
     * Only UMS and PMS have parsers, so only those two types can ever get a model. HashMap
     * iteration order between them is unspecified.
     */
    private Map<IGGRuleType, IGGRuleParse> parses = new HashMap<IGGRuleType, IGGRuleParse>();
    /**
     * Written by onNotification and read by setPickPrefix and getServiceURLBuilder.
     */
    private Map<IGGRuleType, IGGServerListModel> serverListModels;

    private IGGServiceURLBuilderManager() {
        parses.put(IGGRuleType.UMS, new IGGCGIRuleParse());
        parses.put(IGGRuleType.PMS, new IGGPaymentRuleParse());

        serverListModels = new HashMap<IGGRuleType, IGGServerListModel>();
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized IGGServiceURLBuilderManager sharedInstance() {
        if (null == instance) {
            instance = new IGGServiceURLBuilderManager();
        }
        return instance;
    }

    @Override
    public void onCreate(Context context) {
    	// The observer key must match the one removed in onDestroy.
    	IGGNotificationCenter.sharedInstance().addObserver("primary_app_config_notification", this);
    }

    @Override
    public void onDestroy() {
    	IGGNotificationCenter.sharedInstance().removeObserver("primary_app_config_notification", this);
    }

    @Override
    public void onInitSDKFinish() {
    }

	@Override
	public void onIGGIdChange(String oldIGGId, String newIGGId) {
	}
	
	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {
	}
	
	@Override
	public void processAsync() {
		
	}

    /**
     * An unknown rule type, or one with no parsed model yet, is silently ignored.
     */
    public void setPickPrefix(Context context, IGGRuleType ruleType, String pickPrefix) {
        IGGServerListModel model = serverListModels.get(ruleType);
        if (model != null) {
            model.setPickPrefix(context, pickPrefix);
        }
    }

    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType ruleType, String path) {
        IGGServiceURLBuilder UrlBuilder;
        // Any type other than UMS or PMS gets the CGI builder, but no model exists for it, so its
        // prefix list stays empty.
        switch (ruleType) {
            case UMS:
                UrlBuilder = new IGGCGIServiceURLBuilder();
                break;
            case PMS:
                UrlBuilder = new IGGPaymentServiceURLBuilder();
                break;
            default:
                UrlBuilder = new IGGCGIServiceURLBuilder();
                break;
        }

        // Each call reruns the model's ordering, so a pick set since the previous call is
        // reflected in the new builder.
        List<String> prefixes = new ArrayList<String>();
        IGGServerListModel model = serverListModels.get(ruleType);
        if (model != null) {
            prefixes.addAll(model.getPickPrefix(context));
        }

        UrlBuilder.setPrefixes(prefixes);
        UrlBuilder.setPath(path);
        return UrlBuilder;
    }

	@Override
	public void onNotification(IGGNotification notification) {		
		if (notification == null) {
			return;
		}
		Object obj = notification.getObject();
		IGGPrimaryAppConfig cc = (IGGPrimaryAppConfig) obj;
		String metaData = cc.getMetaData();

		// Missing or empty metadata keeps all current models unchanged.
		if (TextUtils.isEmpty(metaData)) {
			return;
		}
		
		try {
			JSONObject dataObj = new JSONObject(metaData);
			Set<Map.Entry<IGGRuleType, IGGRuleParse>> entrySet = parses.entrySet();
			for (Iterator<Map.Entry<IGGRuleType, IGGRuleParse>> it = entrySet.iterator(); it.hasNext(); ) {
				Map.Entry<IGGRuleType, IGGRuleParse> entry = it.next();
				// Every parser reads its own section from the same JSON object.
				IGGServerListModel model = entry.getValue().parse(dataObj);
				if (model == null) continue; // no section for this rule type: keep its previous model
                LogUtils.i(TAG, "IGGServiceRule-mode:" + model.getSalRuleMode());
                serverListModels.put(entry.getKey(), model);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
	}	
}
