/*
 * Lets callers post UI and billing requests to Lightning's handler, and declares the native game
 * callbacks. Each posting method packs its arguments into a small payload object, tags the Message
 * with one of Lightning's what constants and sends it, so the work runs later on the handler's
 * thread. init must run first; until then mHandler is null and every posting method throws
 * NullPointerException.
 */
package com.sytadex.lightning;

import android.os.Handler;
import android.os.Message;

public class JniHelper
{
	private static Handler mHandler; // 由 Lightning.java 进行初始化
	
	public static void init(Handler handler)
	{
		mHandler = handler;
	}
	
	private static void showTipDialog(String title,String msg)
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.SHOW_DIALOG;
		DialogMessage dialogMessage = new DialogMessage();
		dialogMessage.title = title;
		dialogMessage.msg = msg;
		message.obj = dialogMessage;
		message.sendToTarget();
	}
	
	/**
	 * title and msg are not forwarded; only the EXIT_LAYER code reaches the handler.
	 */
	private static void showExitLayer(String title,String msg)
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.EXIT_LAYER;
		message.sendToTarget();
	}
	
	private static void sendMessage(String id,String name,String des,String restxt,String feecode,String repay)
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.SEND_MESSAGE;

		SmsInfo si = new SmsInfo();
		si.id = id;
		si.name = name;
		si.des = des;
		si.restxt = restxt;
		si.feecode = feecode;
		// repay is false only for exactly "0"; null, "1" or any other text gives true.
		if("0".equals(repay))
			si.repay = false;
		else
			si.repay = true;
		message.obj = si;
		message.sendToTarget();
	}
	
	private static void initMobileSDK(String appid,String appkey)
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.INIT_CHINAMOBILE_MM;
		InitConfig config  = new InitConfig();
		config.appid = appid;
		config.appkey = appkey;
		message.obj = config;
		message.sendToTarget();
	}
	
	private static void sendMobile(String code)
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.SEND_CHINAMOBILE_MM;
		PayCode paycode = new PayCode();
		paycode.paycode = code;
		message.obj = paycode;
		message.sendToTarget();
	}
	
	private static void queryMobile(String code)
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.QUERY_CHINAMOBILE_MM;
		PayCode paycode = new PayCode();
		paycode.paycode = code;
		message.obj = paycode;
		message.sendToTarget();
	}
	
	public static void openUrl()
	{
		Message message = mHandler.obtainMessage();
		message.what = Lightning.OPEN_URL;
		message.sendToTarget();
	}
	
	private static void sendBillingSMS(String isrepeated, String billingcode)
	 {
	 	  Message message = mHandler.obtainMessage();
	 	  message.what = Lightning.SEND_CM;
	 	  BillingCode code = new BillingCode();
	 	  code.isRepeated = isrepeated;
	 	  code.billingCode = billingcode;
	 	  message.obj = code;
	 	  message.sendToTarget();
	 }
	
	 //=======================内部接口=========================
	 public native static void gameOver(int gameIndex,int levelIndex);
	 /**
	  * These natives run in native code, so calling one before its library is loaded throws
	  * UnsatisfiedLinkError.
	  */
	 public native static void exitApp();
	 public native static void cancelExit();
     public native static void activeGameOk();
     public native static void activeGameFailed();
     public native static void sendSmsOk(String num);
     public native static void sendSmsFailed(String num);
     public native static void setPackageName(String msg);
}
