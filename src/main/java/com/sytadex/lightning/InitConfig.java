/*
 * Holds an appid and appkey pair, posted as the payload of INIT_CHINAMOBILE_MM messages.
 */
package com.sytadex.lightning;

public class InitConfig
{
	public String appid;
	public String appkey;
}
