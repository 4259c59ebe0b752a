/*
 * Receives purchase SDK callbacks and turns their result codes into stored outcomes, native
 * notifications and toasts. The last billing outcome is kept twice: in the static mSmsResult and
 * under key smsresult in the smsResult preferences, with -1 before any result, 1 after success and
 * 0 after failure. Construction resets the stored preference values, and each onBillingFinish call
 * resets the outcome to -1 before deciding. Success passes the pay code to JniHelper.sendSmsOk and
 * failure to JniHelper.sendSmsFailed. Lightning.getQueryResult reads the preference copy back.
 */
package com.sytadex.lightning;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public  class IAPListener implements  OnPurchaseListener {
	private Lightning context;
	private IAPHandler iapHandler = null;
	private final String TAG = "IAPListener";
	/**
	 * Static, so every listener instance shares it; getQueryResult returns it.
	 */
	private static int mSmsResult = -1;
	private String mTradeID  = "00000000000000000000000000000000" ; 
	
	public IAPListener(Context context,IAPHandler iapHandler)
	{
		// The cast requires the context to be a Lightning, else ClassCastException.
		this.context = (Lightning)context;
		this.iapHandler = iapHandler;
		saveSmsResult(-1);	
		saveTradeID("");
	}
	
	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {
		
	}

	@Override
	public void onBeforeApply() {
		
	}

	@Override
	public void onBeforeDownload() {
		
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		String sReason = "订购结果：";
		Message msg = iapHandler.obtainMessage(10001);
		saveSmsResult(-1);
		mSmsResult = -1;
		// Codes 102 and 1001 both take the success branch and any other code is a failure; on
		// success, the outcome is saved and native code notified only when arg1 is non-null.
		if (code == 102 || code == 1001) {
			sReason += "订购成功";
			if(arg1 != null) {
				String LeftDay = (String)arg1.get("LeftDay");
				if (LeftDay != null && LeftDay.trim().length() != 0) {
					sReason += ",剩余时间 " + LeftDay;
				} 

				String OrderID = (String)arg1.get("OrderId");
				if (OrderID != null && OrderID.trim().length() != 0) {
					sReason += ",OrderID " + OrderID;
				} 

				String PayCode = (String)arg1.get("Paycode");
				if (PayCode != null && PayCode.trim().length() != 0) {
					sReason += ",Paycode:" + PayCode;
				}
				String tradeID = (String)arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					sReason += ",tradeID:" + tradeID;
					// Persisted in the saveInfo preferences used by Lightning, not in the
					// smsResult file.
					saveTradeID(tradeID);
				}  
				String ordertype = (String)arg1.get("OrderType");
				if (tradeID != null && tradeID.trim().length() != 0) {
					sReason  += ",ORDERTYPE:" + ordertype;
				}
				saveSmsResult(1);
				mSmsResult = 1;
				JniHelper.sendSmsOk(PayCode);
				Toast.makeText(context, "支付成功!", Toast.LENGTH_SHORT).show();
			}
		} else {
		   // Replaces, rather than extends, the reason text built so far.
		   sReason = "订购结果"+ Purchase.getReason(code);
		   saveSmsResult(0);
		   mSmsResult = 0;
		   if(arg1 != null) {
			   String payCode = (String) arg1.get("Paycode");
			   if (payCode != null && payCode.trim().length() != 0) {
				   // The native failure notice is skipped when the map has no non-blank Paycode.
				   JniHelper.sendSmsFailed(payCode);
			  }	   
		   }
		   Toast.makeText(context, "支付失败!", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void saveTradeID(String info) {
		// Mode 0 is private access; commit writes synchronously and its boolean result is ignored.
		SharedPreferences pfs = context.getSharedPreferences(Lightning.PREFERENCE_NAME, 0);
		SharedPreferences.Editor sharedata = pfs.edit();
		sharedata.putString("tradeID", info);
		sharedata.commit();
	}

	private void saveSmsResult(int info) {
		SharedPreferences pfs = context.getSharedPreferences("smsResult", 0);
		SharedPreferences.Editor sharedata = pfs.edit();
		sharedata.putInt("smsresult", info);
		sharedata.commit();
	}
	
	public String getTradeID()
	{
		return mTradeID;
	}
	@Override
	public void onInitFinish(int code) {
		
        // The reason text travels in obj to iapHandler under what code 10000.
        Message msg1 = iapHandler.obtainMessage(10000);
		String sReason1 = "初始化结果：";
		sReason1 += Purchase.getReason(code);
		msg1.obj = sReason1;
		msg1.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		 Message msg = iapHandler.obtainMessage(10002);
         String sReason = "查询成功,该商品已购买";
         // Only code 101 reads the map, so arg1 must then be non-null or get throws
         // NullPointerException.
         if (code != 101) {
        	 sReason = "查询结果" + Purchase.getReason(code);
         } else {
			String LeftDay = (String)arg1.get("LeftDay");
			if (LeftDay != null && LeftDay.trim().length() != 0) {
				sReason += ",剩余时间 " + LeftDay;
			} 

			String OrderID = (String)arg1.get("OrderId");
			if (OrderID != null && OrderID.trim().length() != 0) {
				sReason += ",OrderID " + OrderID;
			}
			
			String PayCode = (String)arg1.get("Paycode");
			if (PayCode != null && PayCode.trim().length() != 0) {
				sReason += ",Paycode:" + PayCode;
			}
         }
	}
	
	@Override
	public void onUnsubscribeFinish(int code) {
				
	}
	
	/**
	 * Returns the in-memory outcome, which does not survive a restart, unlike the preference copy
	 * read by Lightning.getQueryResult.
	 */
	public static int getQueryResult()
	{
		return mSmsResult;
	}
}
