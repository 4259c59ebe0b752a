package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the billing SDK, which no registry serves. It approves nothing: every order is
 * answered as unpaid, unless a test itself has called setPaid(true).
 */
public class Purchase
{
	public static final int INIT_OK = 100;
	public static final int BILL_OK = 102;
	public static final int NOT_PAID = 401;

	private static Purchase instance;
	private static boolean paid;

	public static synchronized Purchase getInstance()
	{
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	/** For tests only: makes the following orders answer as paid. */
	public static void setPaid(boolean paid)
	{
		Purchase.paid = paid;
	}

	public void setAppInfo(String appId, String appKey)
	{
	}

	public void init(Context context, OnPurchaseListener listener)
	{
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, int quantity, OnPurchaseListener listener)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		if (paid)
			result.put("TradeID", UUID.randomUUID().toString().replace("-", ""));
		listener.onBillingFinish(paid ? BILL_OK : NOT_PAID, result);
	}

	public static String getReason(int code)
	{
		switch (code)
		{
		case INIT_OK:
			return "init ok";
		case BILL_OK:
			return "paid";
		case NOT_PAID:
			return "not paid";
		}
		return "code " + code;
	}
}
