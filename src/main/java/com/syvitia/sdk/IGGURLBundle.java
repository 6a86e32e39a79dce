/*
 * Builds web addresses for the forum, live chat, payment live chat and service center pages, each
 * of which can carry a single sign-on token. A lazily created singleton picks the regional host
 * once, in its constructor. Each public method wraps one private URL builder in an anonymous
 * UrlFetcher, whose fetchUrl asks the current session for a token and then calls buildUrl. The
 * account id is read from IGGSession.currentSession when the URL is built, and with no session the
 * listener is called at once with a URL that has no token.
 */
package com.syvitia.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 提供游戏服务的 URL 地址，比如论坛、客服等。
 */

public class IGGURLBundle {

	// region Interfaces

	/**
	 * IGGURLBundle 内部使用的错误码
	 */
	interface ErrorCodes {

		String sessionErrorCode = "340101";
		/**
		 * sso_token request failed
		 */
		String ssoTokenErrorCode = "340102";

	}

	/**
	 * 获取 URL 的请求回调接口。
	 */
	public interface IGGURLBundleListener {

		/**
		 * 请求 URL 地址完成后回调;
		 *
		 * @param e 如果 {@link IGGException#isOccurred()} 为 <code>true</code>，
		 * 				表示获取 sso_token 失败，但仍返回不带 sso_token 的 URL。
		 * @param url 可直接打开的 URL 地址。
		 */
		void onComplete(IGGException e, String url);

	}

	/**
	 * 任意一个 URL 的抽象请求结构，避免重复的处理方式。
	 */
	abstract class UrlFetcher {

		public UrlFetcher() {
		}

		/**
		 * With no current session the listener runs synchronously, before fetchUrl returns;
		 * otherwise it runs from the session's token callback.
		 */
		protected void fetchUrl(final IGGURLBundleListener listener) {
			if (IGGSession.currentSession == null) {
				listener.onComplete(IGGException.noneException(), buildUrl(""));
			} else {
				IGGSession.currentSession.requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {

					@Override
					public void onComplete(IGGException e, String ssoToken) {
						// A failed token request still yields a usable URL: the caller gets code
						// 340102 wrapping the session's error together with buildUrl(""), so a
						// listener must handle an exception and a non-null url together.
						if (e.isOccurred()) {
							// 去掉了 sso_token，但 URL 有效
							listener.onComplete(IGGException.exception(ErrorCodes.ssoTokenErrorCode,
									null, "20", e), buildUrl(""));
						} else {
							// sso_token 获取成功
							listener.onComplete(IGGException.noneException(), buildUrl(ssoToken));
						}
					}

				});
			}
		}

		/**
		 * 根据 sso_token 构造 URL 地址，sso_token 可能为空。
		 */
		protected abstract String buildUrl(String ssoToken);

	} // endregion Interfaces

	// region Member Variables

	private static IGGURLBundle instance;

	/**
	 * Host prefix shared by all four builders, fixed when the singleton is constructed.
	 */
	private String dnsUrl;

	// endregion Member Variables

	// region Lifecycle

	private IGGURLBundle() {
		// The center is read only once, so changing it after the first sharedInstance call does
		// not move the host; for TW the family chooses between two hosts, and SND and any unlisted
		// center use the same default host.
		switch (IGGSDKFundamental.sharedInstance().getRegionalCenter()) {
			case SND:
				dnsUrl = IGGURLHelper.getHttpHead() + "goto.syvitia.com";
				break;
			case TW:
				if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
					dnsUrl = IGGURLHelper.getHttpHead() + "goto.fantasyplus.game.tw";
				} else {
					dnsUrl = IGGURLHelper.getHttpHead() + "goto-tw.syvitia.com";
				}
				break;
			case SG:
				dnsUrl = IGGURLHelper.getHttpHead() + "goto-sg.syvitia.com";
				break;
			case EU:
				dnsUrl = IGGURLHelper.getHttpHead() + "goto-eu.syvitia.com";
				break;
			default:
				dnsUrl = IGGURLHelper.getHttpHead() + "goto.syvitia.com";
				break;
		}
	}

	/**
	 * Creates the instance on first call; later calls return the same object and therefore the
	 * same host.
	 */
	public static IGGURLBundle sharedInstance()
	{
		if( instance == null )
			instance = new IGGURLBundle();

		return instance;
	}

	// endregion Lifecycle

	// region Private Methods

	private String forumURL(String ssoToken) {
		String url = dnsUrl + "/game/forum/" + IGGSDKFundamental.sharedInstance().getGameId();
		// With no session readIGGId returns "", so uid is sent empty; e.g. game 1001, user 42 and
		// token t give host + "/game/forum/1001?uid=42&sso_token=t".
		url += "?uid=" + readIGGId();
		// A null or empty token drops the parameter entirely instead of sending it empty.
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}
		return url;
	}

	private String livechatURL(String ssoToken) {
		String url = dnsUrl + "/game/livechat/" + IGGSDKFundamental.sharedInstance().getGameId();
		url += "?uid=" + readIGGId();
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}
		// username repeats the account id; game_info arrives already URL-encoded from getGameInfo,
		// while the id and token are appended as they are.
		url += "&username=" + readIGGId();
		url += "&game_info=" + getGameInfo();
		return url;
	}

	private String paymentLivechatURL(String ssoToken) {
		String url = dnsUrl + "/game/livechat/" + IGGSDKFundamental.sharedInstance().getGameId() + "/payment";
		url += "?uid=" + readIGGId();
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}

		url += "&username=" + readIGGId();
		url += "&game_info=" + getGameInfo();
		return url;
	}

	private String serviceURL(String ssoToken) {
		String url = dnsUrl + "/game/service/" + IGGSDKFundamental.sharedInstance().getGameId();
		// No uid is sent here; the token, device model, app version name and game info describe
		// the caller, and the query ends with an empty l parameter.
		url += "?mobile=1";
		url += "&login=1";
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}
		url += "&dev_ver=" + Build.MODEL;
		url += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDKFundamental.sharedInstance().getApplication());
		url += "&game_info=" + getGameInfo();
		url += "&l=";
		return url;
	}

	private String readIGGId() {
		if (IGGSession.currentSession == null) {
			return "";
		}
		return IGGSession.currentSession.getIGGId();
	}

	private String readAccessKey() {
		if (IGGSession.currentSession == null) {
			return "";
		}
		return IGGSession.currentSession.getAccesskey();
	}

	/**
	 * URL 编码后的版本、设备、系统及网络信息，用于 game_info 参数。
	 */
	private String getGameInfo() {
		// Before encoding the text looks like
		// "version:1.0#5;device:M,X,D;os:android,11;network:N,", and it is logged in that plain
		// form before being encoded.
		String info = "";
		info += "version:" + DeviceUtil.getAppVersionName(IGGSDKFundamental.sharedInstance().getApplication()) + "#" + DeviceUtil.getAppVersionCode(IGGSDKFundamental.sharedInstance().getApplication()) + ";";
		info += "device:" + Build.MANUFACTURER + "," + Build.MODEL + "," + DeviceUtil.getDeviceDisplay(IGGSDKFundamental.sharedInstance().getApplication()) + ";";
		info += "os:" + "android," + Build.VERSION.RELEASE + ";";
		info += "network:" + DeviceUtil.getNetworkState(IGGSDKFundamental.sharedInstance().getApplication()) + ",";
		LogUtils.e("getGameInfo", "info:" + info);
		try {
			// The UTF-8 charset is always available in Java, so the catch is not expected to run;
			// if it did, game_info would be sent empty.
			info = URLEncoder.encode(info, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.err.println(e);
			info = "";
		}
		return info;
	}

	// endregion Private Methods

	// region Public Methods

	/**
	 * 返回 <i>IGG 论坛</i> 的 URL；
	 *
	 * @param listener 获取完成后回调用户；
	 */
	public void forumURL(IGGURLBundleListener listener) {
		// Each call makes a fresh anonymous fetcher, so separate requests share no fetch state;
		// the inner class reaches the outer private builder once the token is known.
		new UrlFetcher() {
			@Override
			protected String buildUrl(String ssoToken) {
				return forumURL(ssoToken);
			}
		}.fetchUrl(listener);
	}

	/**
	 * 返回 <i>在线客服</i> 的 URL；
	 *
	 * @param listener 获取完成后回调用户；
	 */
	public void livechatURL(IGGURLBundleListener listener) {
		new UrlFetcher() {
			@Override
			protected String buildUrl(String ssoToken) {
				return livechatURL(ssoToken);
			}
		}.fetchUrl(listener);
	}

	/**
	 * 返回 <i>充值客服</i> 的 URL；
	 *
	 * @param listener 获取完成后回调用户；
	 */
	public void paymentLivechatURL(IGGURLBundleListener listener) {
		new UrlFetcher() {
			@Override
			protected String buildUrl(String ssoToken) {
				return paymentLivechatURL(ssoToken);
			}
		}.fetchUrl(listener);
	}

	/**
	 * 返回 <i>服务中心</i> 的 URL；
	 *
	 * @param listener 获取完成后回调用户；
	 */
	public void serviceURL(IGGURLBundleListener listener) {
		new UrlFetcher() {
			@Override
			protected String buildUrl(String ssoToken) {
				return serviceURL(ssoToken);
			}
		}.fetchUrl(listener);
	}

	// endregion Public Methods

}
