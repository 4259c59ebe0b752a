/*
 * Holds the fields that JniHelper.sendMessage packs into a SEND_MESSAGE payload.
 */
package com.sytadex.lightning;

public class SmsInfo
{
	public String id;
	public String des;
	public String restxt;
	public String name;
	public String feecode;
	public boolean repay;
}
