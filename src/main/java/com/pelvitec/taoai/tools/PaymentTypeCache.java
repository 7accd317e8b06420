/*
 * Caches the server's payment type and bonus list in memory and in ObjectStore under
 * paymentTypeKey, stamping each stored copy with the day it was fetched, formatted as yyyy-MM-dd.
 * fetchPayList returns whatever is cached now and always starts a network request.
 * refreshPayTypes(false) requests only when the cache is empty, has no stamp, or is stale by
 * TimeUtils.daysBetween. The caller's handler gets every callback forwarded unchanged.
 */
package com.pelvitec.taoai.tools;

import android.annotation.SuppressLint;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.model.PaymentType;
import com.pelvitec.taoai.model.version21.PayTypeAndBonusUseList;
import com.pelvitec.taoai.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class PaymentTypeCache {
	
	private static PaymentTypeCache instance = null;
	
	private PayTypeAndBonusUseList payTypeAndBonus;
	
	public static PaymentTypeCache getInstance() {
		if (instance == null) {
			instance = new PaymentTypeCache();
		}
		return instance;
	}
	
	public List<PaymentType> fetchPayList(ResponseHandler<PayTypeAndBonusUseList> handler) {
		loadFromCache();
		refreshPayTypes(true, handler);
		// May return null on first use, before anything was saved; the fresh list arrives later
		// through the handler.
		return payTypeAndBonus != null ? payTypeAndBonus.getPayList() : null;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void refreshPayTypes(boolean isRefresh, ResponseHandler<PayTypeAndBonusUseList> handler) {
		if(isRefresh){
			requestPayTypes(handler);
		}else{
			loadFromCache();
			// Requests the list when nothing is cached, when there is no stamp, or when
			// TimeUtils.daysBetween between now and the parsed stamp is not 0. Only a 0 result
			// keeps the cached copy without a request.
			if(CommonUtils.isEmpty3(payTypeAndBonus)){
				requestPayTypes(handler);
			}else{
		    	
		    	if(CommonUtils.isEmpty3((Object) payTypeAndBonus.getLastTime())){
		    		requestPayTypes(handler);
		    	}else{
			    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						//两个日期差如果不为0，那么重新获取数据
						if(TimeUtils.daysBetween(new Date().getTime(), sf.parse(payTypeAndBonus.getLastTime()).getTime())!=0){
							requestPayTypes(handler);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
		    	}
				
			}
		}
		
		
	}
	
	private void requestPayTypes(final ResponseHandler<PayTypeAndBonusUseList> handler) {
		OrdersManager.getInstance().requestAsync("orders_get_payment_list_second", new String[] {}, new ResponseHandler<PayTypeAndBonusUseList>(
				new TypeToken<PayTypeAndBonusUseList>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String message,
					PayTypeAndBonusUseList response) {
				if (handler != null) {
					handler.onFailure(statusCode, headers, error, message, response);
				}
			}

			
	        @SuppressLint("SimpleDateFormat")
			@Override
	        public void onSuccess(int statusCode, Header[] headers,
	                              String stringResult, PayTypeAndBonusUseList response) {
	            // Only a code 0 response replaces the cache and gets today's stamp. The handler is
	            // called for every response, including ones with other codes.
	            if (response != null && response.getCode() == 0) {
	            	payTypeAndBonus = response;
	            	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	            	String lastTime=sf.format(new Date());
	            	payTypeAndBonus.setLastTime(lastTime);
	                saveToCache();
	            }

	            if (handler != null) {
	                handler.onSuccess(statusCode, headers, stringResult, response);
	            }
	        }
	        
	        @Override
	        public void onStart() {
	            if (handler != null) {
	                handler.onStart();
	            }
	        }

			@Override
			public void onCancel() {
				if (handler != null) {
					handler.onCancel();
				}
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				if (handler != null) {
					handler.onSuccess(statusCode, headers, binaryData);
				}
				
			}       
	    });
	}
	
	/**
	 * Writes the whole object, including lastTime, so loadFromCache reads the stamp back with the
	 * list.
	 */
	private void saveToCache() {
		ObjectStore.open(AppConstants.paymentTypeKey).save(payTypeAndBonus);
	}
	
	/**
	 * Reads the store only when memory is empty. Once loaded, later calls return the in-memory
	 * copy even if the store changes.
	 */
	private PayTypeAndBonusUseList loadFromCache() {
		if (payTypeAndBonus == null) {
			payTypeAndBonus = (PayTypeAndBonusUseList) ObjectStore.open(AppConstants.paymentTypeKey).load();
		}
		
		return payTypeAndBonus;
	}

}
