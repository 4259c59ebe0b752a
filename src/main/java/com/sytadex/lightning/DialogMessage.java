/*
 * Pairs a title and message text for the dialog built in Lightning.showDialog.
 */
package com.sytadex.lightning;

public class DialogMessage
{
	public String title;
	public String msg;

}
