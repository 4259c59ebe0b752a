package com.sytadex.lightning;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Receives the purchase SDK's results from IAPListener on the main thread. Message 10000 carries
 * the readable init result, which is shown as a toast.
 */
public class IAPHandler extends Handler
{
	private Context context;

	public IAPHandler(Context context)
	{
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 10000:
			Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
