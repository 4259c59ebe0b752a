/*
 * Runs as a JUnit class so that Robolectric sets up the Android environment; main runs this class
 * through JUnitCore and exits with 0 on success and 1 otherwise. launch sets the device's GL
 * version, resets the static toasts and dialog, and builds the activity. run then reads one line
 * at a time and dispatches it through call. It prints a non-null result or the error, idles the
 * main looper so that posted messages run, and calls show to echo new toasts and dialogs.
 * LightningTest reuses launch and run with string input.
 */
package com.sytadex.lightning;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric as Android does, then takes the native game's calls
 * from standard input, one a line: "Class.method arg ..." for a method of JniHelper, Lightning or
 * IAPListener (arguments left out are null), or "ok" and "cancel" for the open dialog's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * Shared by launch, run and show: toasts is the number of toasts already printed, and dialog
	 * is the last dialog printed.
	 */
	private static int toasts;
	private static AlertDialog dialog;

	public static void main(String[] args) throws Exception
	{
		// Autoflushing UTF-8, so each line reaches the reader promptly and non-ASCII text is
		// encoded the same way on every platform.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		// launch must come before run, because it resets the static state that show relies on.
		run(launch(0x20000), new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
	}

	/** Launches Lightning from the manifest on a device that reports this OpenGL ES version. */
	static Lightning launch(int glEsVersion)
	{
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		shadowOf((ActivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		toasts = 0;
		dialog = null;
		return Robolectric.buildActivity(Lightning.class).setup().get();
	}

	static void run(Lightning app, BufferedReader in) throws Exception
	{
		// This first call prints the toast and any dialog raised during launch, before any input
		// is read.
		show();
		for (String line; (line = in.readLine()) != null; ) {
			// A limit of -1 keeps trailing empty strings, so "X.m a " passes an empty last
			// argument instead of dropping it.
			String[] words = line.split(" ", -1);
			try {
				Object result = call(app, words);
				if (result != null)
					System.out.println(result);
			} catch (Exception e) {
				// InvocationTargetException is unwrapped, so the exception thrown inside the
				// invoked method is shown.
				System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
			// Runs the messages posted during the call, for example those handled by IAPHandler,
			// before show looks for toasts.
			shadowOf(Looper.getMainLooper()).idle();
			show();
		}
	}

	private static Object call(Lightning app, String[] words) throws Exception
	{
		// ok clicks the positive button of the latest dialog and cancel the negative one; an error
		// is thrown if that dialog is not showing.
		if (words[0].equals("ok") || words[0].equals("cancel")) {
			AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
			if (open == null || !open.isShowing())
				throw new IllegalStateException("no open dialog");
			open.getButton(words[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			return null;
		}
		// With a limit of 2, everything after the first dot is the method name; a word without a
		// dot leaves no name[1], and the resulting exception is printed as an error.
		String[] name = words[0].split("\\.", 2);
		for (Method method : Class.forName("com.sytadex.lightning." + name[0]).getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// Takes the first declared method with that name and at least as many parameters as
			// words were supplied; for example, "JniHelper.sendMobile P" needs one or more
			// parameters.
			if (!method.getName().equals(name[1]) || types.length < words.length - 1)
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++)
				args[i] = i + 1 >= words.length ? null : types[i] == int.class ? (Object)Integer.valueOf(words[i + 1]) : words[i + 1];
			method.setAccessible(true);
			// Static methods are invoked without a receiver, and instance methods on the activity.
			return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : app, args);
		}
		throw new NoSuchMethodException(words[0]);
	}

	/** Prints a toast shown since the last look, and a dialog opened since then. */
	private static void show()
	{
		// Comparing counts prints each step's toast once; if several toasts appeared in one step,
		// only the latest text is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		// The identity check against dialog keeps a dialog that was already printed from being
		// printed again.
		if (open != null && open.isShowing() && open != dialog) {
			dialog = open;
			System.out.println("dialog: " + shadowOf(open).getTitle() + " / " + shadowOf(open).getMessage());
		}
	}
}
