/*
 * Wraps one pay code string as the payload of SEND_CHINAMOBILE_MM and QUERY_CHINAMOBILE_MM
 * messages.
 */
package com.sytadex.lightning;

public class PayCode
{
	public String paycode;
}
