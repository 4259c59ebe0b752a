/*
 * Holds isRepeated and billingCode strings, posted as a message payload by
 * JniHelper.sendBillingSMS.
 */
package com.sytadex.lightning;

public class BillingCode
{
	public String isRepeated;
	public String billingCode;
}
