/*
 * Hosts the Cocos2d-x game, checks for OpenGL ES 2.0, and connects native code to Android UI and
 * the in-app purchase SDK. Native code posts requests through JniHelper into mHandler, which runs
 * them on the activity's thread: dialogs, URL opening, exit and purchase orders. onCreate must run
 * before the other methods, since it sets actInstance, fills the static sms_result slots and,
 * because CHANNEL_GAME is CHANNEL_CM_MM, calls initSMSCM to create the listener and initialise the
 * SDK. Static getters expose the sms_result slots, and getQueryResult reads the billing outcome
 * that IAPListener stores in preferences.
 */
package com.sytadex.lightning;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Lightning extends Cocos2dxActivity
{
	public final static int CHANNEL_CM_MM = 1;
	public final static int CHANNEL_CM = 2;
	public final static int CHANNEL_CT = 0;
	
	/**
	 * Compile-time channel choice; the switches in onCreate and openURL branch on it.
	 */
	public final static int CHANNEL_GAME= CHANNEL_CM_MM;
	
	public static final boolean debug = false;
	
	public static final int SEND_MESSAGE = 1;
	public static final int SHOW_DIALOG = 2;
	public static final int OPEN_URL = 3;
	public static final int INIT_CHINAMOBILE_MM = 4;
	public static final int SEND_CHINAMOBILE_MM = 5;
	public static final int QUERY_CHINAMOBILE_MM = 6;
	public static final int EXIT_LAYER = 7;	
	public static final int SEND_CM = 8;

    public  static Lightning actInstance;

    public static final String PREFERENCE_NAME = "saveInfo";

	/**
	 * One slot per billing point, 15 in all, set to -100 in onCreate and by clearSmsResult; it is
	 * null until onCreate runs, so static getters called earlier throw NullPointerException.
	 */
	private static int[] sms_result;
	private static final String APPID = "YOUR_MM_APPID";
	private static final String APPKEY = "YOUR_MM_APPKEY";
	private static final String LEASE_PAYCODE = "";
	private static final String PAYCODE = "Paycode";
	private static final String PRODUCTNUM = "ProductNUM";
	private static final int PRODUCT_NUM = 1;
	/**
	 * Static, assigned in initSMSCM; if that never ran, order hits a NullPointerException, which
	 * its catch prints.
	 */
	public static  Purchase purchase;
	private IAPListener mListener;
	private Context context;
	private String mPaycode;
	/**
	 * Starts at 1, then initSMSCM replaces it with the stored value; every order passes it to
	 * purchase.order.
	 */
	private int mProductNum = PRODUCT_NUM;

	static {
		// The game library loads when the class loads, so JniHelper natives called from onCreate
		// can resolve.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// finish() does not return early, so the rest of onCreate still runs on devices without ES
		// 2.0.
		if(this.detectOpenGLES20()) {
			Log.d("activity", "this support gles2.0");
        } else {
			Log.d("activity", "don't support gles2.0");
            finish();
        }
		
		// The handler must be in place before native code posts any request through JniHelper.
		JniHelper.init(mHandler);
		JniHelper.setPackageName(getPackageName());
		
        actInstance = this;
		// sms_result_length is a compile-time constant of 15, so its later declaration still gives
		// the value here.
		sms_result = new int [sms_result_length];
		for(int tmp=0;tmp<sms_result.length;tmp++)
		{
			sms_result[tmp] = -100;
		}
		
		switch(CHANNEL_GAME)
		{
		case CHANNEL_CM_MM:
			initSMSCM();
			break;
		case CHANNEL_CM:
			initCM();
			break;
		case CHANNEL_CT:			
			break;
		}			
	}
	
	private void initCM()
	 {
	 }
	private void initSMSCM()
    {
    	    this.context = this;
    	    // This handler receives the SDK callbacks. The mHandler field serves JniHelper.
    	    IAPHandler iapHandler = new IAPHandler(this);
    	    // Stored paycode and product number load before the listener and SDK are set up;
    	    // defaults apply on first run.
    	    mPaycode = readPaycode();
    	    mProductNum = readProductNUM();
	        mListener = new IAPListener(this,iapHandler);
	        purchase = Purchase.getInstance();
	         // Each SDK step has its own try, so a failing setAppInfo still lets init run; errors
	         // are only printed.
	         try {
	        	     // 设置AppID和AppKey
	                 purchase.setAppInfo(APPID, APPKEY);
        	  } catch (Exception e ) {
        	     e.printStackTrace();
        	} 

         try {
	               // 初始化SDK
               purchase.init(context, mListener);
         } catch (Exception e) {
               e.printStackTrace();
         }
		 
    }
     private void savePaycode(String str) {
	     SharedPreferences pfs = getSharedPreferences("data", MODE_PRIVATE);
	     SharedPreferences.Editor sharedata = pfs.edit();
	     sharedata.putString(PAYCODE, str);
	     sharedata.commit();
     }

     /**
      * Returns LEASE_PAYCODE when the data preferences hold no Paycode entry.
      */
     private String readPaycode() {
	     SharedPreferences pfs = getSharedPreferences("data", MODE_PRIVATE);
	     return pfs.getString(PAYCODE, LEASE_PAYCODE);
     }
    
      private void saveProductNUM(int num) {
	    	SharedPreferences pfs = getSharedPreferences("data", MODE_PRIVATE);
  		SharedPreferences.Editor sharedata = pfs.edit();
  		sharedata.putInt(PRODUCTNUM, num);
  		sharedata.commit();
      }
      private int 	readProductNUM() {
	    	SharedPreferences pfs = getSharedPreferences("data", MODE_PRIVATE);
  		// Defaults to PRODUCT_NUM, which is 1, when nothing was saved.
  		return pfs.getInt(PRODUCTNUM, PRODUCT_NUM);
      }

    @SuppressLint("NewApi")
	private boolean detectOpenGLES20()
    {
        ActivityManager am =
                (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is 2.0; a 3.0 device reports 0x30000 and passes.
        return (info.reqGlEsVersion >= 0x20000);
    }
    
    private void displayBriefMemory() {
        final ActivityManager activityManager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // Shifting right by 10 divides bytes by 1024, so 2097152 bytes logs as 2048k.
        Log.e("Lightning", "系统剩余内存:" + (info.availMem >> 10) + "k");
        Log.e("Lightning", "系统是否处于低内存运行：" + info.lowMemory);
        Log.e("Lightning", "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
    }

	private static final int sms_result_length = 15;

	public static void testFun()
	{
	}
	
	private static Object getSingletonInstance()
	{
		return actInstance;
	}
	
	private void testUnStatic()
	{
		
	}
	
	private void displayMemory()
	{
		Log.e("Lightning", "--------当前设备运行内存--------");
		displayBriefMemory();
		Log.e("Lightning", "----------------------------");
	}
	
	void sendMessage()
	{
		
	}
	
	int add(int a,int b)
	{
		return a + b;
	}
	
	/**
	 * Maps "001" through "015" onto 0 through 14, matching the 15 sms_result slots; any other code
	 * returns -1, and null throws NullPointerException.
	 */
	private int getBillingIndex(String billingCode)
	 {
	 	int result = -1;
	 	if (billingCode.equals("001")) {
	 		result = 0;
	 	}
	 	else if(billingCode.equals("002")){
	 		result = 1;
	 	}
	 	else if(billingCode.equals("003")){
	 		result = 2;
	 	}
	 	else if(billingCode.equals("004")){
	 		result = 3;
	 	}
	 	else if(billingCode.equals("005")){
	 		result = 4;
	 	}
	 	else if(billingCode.equals("006")){
	 		result = 5;
	 	}
	 	else if(billingCode.equals("007")){
	 		result = 6;
	 	}
	 	else if(billingCode.equals("008")){
	 		result = 7;
	 	}
	 	else if(billingCode.equals("009")){
	 		result = 8;
	 	}
	 	else if(billingCode.equals("010")){
	 		result = 9;
	 	}
	 	else if(billingCode.equals("011")){
	 		result = 10;
	 	}
	 	else if(billingCode.equals("012")){
	 		result = 11;
	 	}
	 	else if(billingCode.equals("013")){
	 		result = 12;
	 	}
	 	else if(billingCode.equals("014")){
	 		result = 13;
	 	}
	 	else if(billingCode.equals("015")){
	 		result = 14;
	 	}
	 	return result;
	 }
	
	private void exitLayer() 
	{
		// Native code is notified first, then the activity finishes and System.exit(0) ends the
		// whole process.
		JniHelper.exitApp();
		finish();
		System.exit(0);
	}
	
	private void querySMSMM(Message msg)
	{
	
	}
	
	private void sendMessageMM(Message msg)
	{
		// Expects the PayCode payload that JniHelper.sendMobile posts; any other payload type
		// throws ClassCastException.
		PayCode pcode = (PayCode) msg.obj;
	    String paycode = pcode.paycode;
	    order(context, paycode, mListener);
	}
	
	private void initMM(Message msg)
	{
	}
	
	private void openURL(Message msg)
	{
		// With CHANNEL_GAME set to CHANNEL_CM_MM, the first case runs and nothing opens; only
		// CHANNEL_CT starts an ACTION_VIEW intent.
		switch(CHANNEL_GAME)
		{
		case CHANNEL_CM_MM:
			break;
		case CHANNEL_CM:
			if (debug) 
			{
				break;
			}
			break;
		case CHANNEL_CT:
			Uri uri = Uri.parse("http://wapgame.189.cn/hd/yx?CAF=20110041");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			actInstance.startActivity(it);
			break;
		}
	}
	private void sendMessageCT(Message msg)
	{
	}
		
	private void showDialog(Message msg)
	{
		DialogMessage info = (DialogMessage)msg.obj;
		// Both buttons dismiss first and differ only in the native callbacks they make; the
		// activity itself is not finished here.
		new AlertDialog.Builder(this).setTitle(info.title).setMessage(info.msg).setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				JniHelper.cancelExit();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				JniHelper.exitApp();
				JniHelper.gameOver(1,211);
			}
		}).create().show();
	}
	
	/**
	 * Passes mProductNum and the activity's mListener rather than the listener argument, so
	 * results go to mListener; exceptions are printed and swallowed.
	 */
	public void order(Context context, String feeCode, OnPurchaseListener listener) {
         try {
        	 // 购买商品
             purchase.order(context, feeCode, mProductNum, mListener);
        } catch (Exception e) {
           e.printStackTrace();
        }
	}
    
	
	/**
	 * Handler() binds to the looper of the thread that constructs the activity, so handleMessage
	 * runs there and requests posted from any thread can do UI work such as dialogs.
	 */
	private Handler mHandler = new Handler()
	{
		  public void handleMessage(Message msg)
		  {
			  switch(msg.what)
			  {
			  case SEND_MESSAGE:
				  sendMessageCT(msg);
				  break;
			  case SHOW_DIALOG:
				  showDialog(msg);
				  break;
			  case OPEN_URL:
				  openURL(msg);
				  break;
			  case INIT_CHINAMOBILE_MM:
				  initMM(msg);
			  	break;
			  	
			  case SEND_CHINAMOBILE_MM:
				  sendMessageMM(msg);
				  break;
			  case QUERY_CHINAMOBILE_MM:
				  querySMSMM(msg);
				  break;
			  case EXIT_LAYER:
				  exitLayer();
				  break;
			}
		  }
		
	};
	
	private void setSmsResult(int index, int r)
	   {
		   // index must be 0 to 14, as getBillingIndex returns for known codes; its -1 result
		   // throws ArrayIndexOutOfBoundsException here.
		   sms_result[index] = r;
	   }
	   
	   private void setSmsResult0(int r)
		   {
		   // Logs the old value before overwriting it; setSmsResult1 through setSmsResult4 do the
		   // same for their own slots.
		   Log.i("getSmsResult0",sms_result[0] + "");
			   sms_result[0] = r;
		   }

		private void setSmsResult1(int r)
		   {
		   Log.i("getSmsResult1",sms_result[1] + "");
				sms_result[1] = r;
		   }

		private void setSmsResult2(int r)
		   {
		   Log.i("getSmsResult2",sms_result[2] + "");   
			sms_result[2] = r;
		   }

		private void setSmsResult3(int r)
		   {
		   Log.i("getSmsResult3",sms_result[3] + "");   
			sms_result[3] = r;
		   }

		private void setSmsResult4(int r)
		   {
		   Log.i("getSmsResult4",sms_result[4] + "");
			sms_result[4] = r;
		   }
				
		   public static int getSmsResult0()
		   {		   
			   // Each getter reads one fixed slot, and slots 0 to 14 cover the array exactly.
			   int result = sms_result[0];
			   return result;
		   }
				
		   public static int getSmsResult1()
		   {
			   int result = sms_result[1];
			   return result;
		   }

		   public static int getSmsResult2()
		   {
			   int result = sms_result[2];
			   return result;
		   }

		   public static int getSmsResult3()
		   {
			   int result = sms_result[3];
			   return result;
		   }

		   public static int getSmsResult4()
		   {
			   int result = sms_result[4];
			   return result;
		   }

		   public static int getSmsResult5()
		   {
			   int result = sms_result[5];
			   return result;
		   }

		   public static int getSmsResult6()
		   {
			   int result = sms_result[6];
			   return result;
		   }

		   public static int getSmsResult7()
		   {
			   int result = sms_result[7];
			   return result;
		   }

		   public static int getSmsResult8()
		   {
			   int result = sms_result[8];
			   return result;
		   }
		   
		   public static int getSmsResult9()
		   {
			   int result = sms_result[9];
			   return result;
		   }
		   
		   public static int getSmsResult10()
		   {
			   int result = sms_result[10];
			   return result;
		   }

		   public static int getSmsResult11()
		   {
			   int result = sms_result[11];
			   return result;
		   }

		   public static int getSmsResult12()
		   {
			   int result = sms_result[12];
			   return result;
		   }

		   public static int getSmsResult13()
		   {
			   int result = sms_result[13];
			   return result;
		   }

		   public static int getSmsResult14()
		   {
			   int result = sms_result[14];
			   return result;
		   }
		   public static void clearSmsResult()
		   {
			   for(int i = 0; i < sms_result.length; i++)
			   {
				   // Restores the -100 value that onCreate gives every slot.
				   sms_result[i] = -100;
			   }
		   }
		   
		   public int getQueryResult()
		   {
			   // Reads what IAPListener stored: -1 by default or before a result, 1 after success
			   // and 0 after failure; context is set only in initSMSCM, so without it this throws
			   // NullPointerException.
			   SharedPreferences pfs = this.context.getSharedPreferences("smsResult", 0);			   
			   int result = pfs.getInt("smsresult", -1);
			   return result;
		   }
		
		   @Override
		   protected void onDestroy() {
			     super.onDestroy();
		   }
		   int getSMSIndex(String pointID)
	       {
			 // Maps "0" through "4" onto 0 through 4, the slots that have setters; anything else
			 // returns -1.
			 int i = -1;
			 if (pointID.equals("0")) {
				   i = 0;
			    }
			   else if (pointID.equals("1")) {
				   i = 1;
			    }
			   else if (pointID.equals("2")) {
				   i = 2;
			   }
			   else if (pointID.equals("3")) {
				   i = 3;
			   }
			   else if (pointID.equals("4")) {
				   i = 4;
			   }
			   return i;	
	       }
}
