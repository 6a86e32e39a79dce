/*
 * Wraps IGGPaymentService for MyCard: loadItems turns the service's items JSON into IGGGameItem
 * objects, and getOrderNumber requests an order serial and reports it as a string. loadItems
 * creates the IGGPaymentService and keeps it in a field that getOrderNumber reuses, so loadItems
 * must have been called on the same instance first.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表/订单信息模块
 *
 */
public class IGGMycardOrderInfoService {

	 private static final String TAG = "IGGMycardOrderInfoService";
	 private IGGPaymentService paymentService;

	/***
	 * 加载游戏商品列表
	 *
	 * @param storeId 商店id
	 * @param channelId 渠道id
	 * @param listener
	 */
     public void loadItems(String storeId,String channelId, final PaymentItemsListener listener){
		// Every call replaces the previous service instance.
		paymentService=new IGGPaymentService();
		paymentService.loadItems(storeId, channelId, new IGGPaymentService.PaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException e, String itemsJson) {
				// The service's exception object is dereferenced without a null test; isOccurred
				// decides whether the load failed.
				if(e.isOccurred()){
					listener.onPaymentItemsLoadFinished(e, null);
					return;
				}

				List<IGGGameItem> itemList = new ArrayList<>();
				try{
					JSONObject jsonObject = new JSONObject(itemsJson);
					JSONObject jsonObjectError = jsonObject.getJSONObject("error");
					int errorCode = jsonObjectError.getInt("code");
					// A nonzero error.code becomes the exception code, so code 5 gives an
					// exception built from "5", and no item list is passed.
					if (errorCode != 0) {
						e = IGGException.exception(errorCode + "");
						listener.onPaymentItemsLoadFinished(e,null);
						return;
					}
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					// card_data is read as a string and then parsed again as a JSON array; a
					// missing key or malformed JSON goes to the catch below, which reports a fixed
					// error and a null list.
					JSONArray jsonArray = new JSONArray(jsonObjectData.getString("card_data"));

					for(int i= 0;i<jsonArray.length();i++){
						itemList.add(IGGGameItem.createFromJSON(jsonArray.getJSONObject(i)));
					}
				}catch (JSONException ex){
					LogUtils.e(TAG, "", ex);
					e = IGGExceptionUtils.instantiatedIGGException("120101", "10", 301);
					listener.onPaymentItemsLoadFinished(e,null);
					return;
				}
				// On success the service's own exception object is passed on with the list, which
				// may be empty.
				listener.onPaymentItemsLoadFinished(e,itemList);
			}
		});
	}
	/***
	 * ***
	 * 加载游戏商品列表监听器
	 *
	 */
	public interface PaymentItemsListener {

        /**
         * 加载完成时调用
         *
         * @param e             加载结果的错误信息
         *
         * @param itemList
         */
        void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> itemList);
    }

	/***
	 * 生成MyCard订单编号(帐单银行条形码)
	 *
	 * @param skuId
	 * @param playerId
	 * @param quantity
	 * @param currency
	 * @param cardCode
	 * @param listener
	 */
	public void getOrderNumber(String skuId, String playerId, int quantity, int currency, String cardCode, final PaymentItemsOrdersSerialListener listener){
		getOrderNumber(skuId,playerId,quantity,currency,"","",cardCode,listener);
	}

	/***
	 * 生成MyCard订单编号(帐单银行条形码)
	 *
	 *
	 * @param skuId
	 * @param playerId
	 * @param quantity
	 * @param currency
	 * @param playerName
	 * @param roleId
	 * @param serverId
	 * @param listener
	 */
	public void getOrderNumber(String skuId, String playerId, int quantity, int currency, String playerName,String roleId,String serverId, final PaymentItemsOrdersSerialListener listener){
		paymentService.getOrdersSerialNumber(skuId, playerId, quantity, currency, "", playerName, roleId, serverId, new IGGPaymentService.PaymentItemsOrdersSerialListener() {
			@Override
			public void onPaymentItemsOrdersSerialFinished(IGGException e, String ordersSerial) {
                // The error object is not passed on; a null serial becomes an empty string, so
                // listeners receive "" when no serial came back.
                if (ordersSerial == null) {
                    ordersSerial = "";
                }
			    listener.onPaymentItemsOrdersSerialFinished(ordersSerial);
			}
		});
	}
	/***
	 * 生成订单编号（帐单银行条形码）监听器
	 *
	 */
	public interface PaymentItemsOrdersSerialListener {

        /**
         * 加载完成时调用
         *
         * @param ordersSerial            订单编号
         */
	    void onPaymentItemsOrdersSerialFinished(String ordersSerial);
    }

 }
