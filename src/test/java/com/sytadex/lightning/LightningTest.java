/*
 * Drives each job through Start.run with scripted input lines and compares everything printed to
 * standard output with the expected transcript, including echoed toasts and dialogs. Each test
 * gets a fresh activity from launch(). Before launching, launch() resets IAPListener's static
 * result and the billing paid flag, because both are static and would otherwise carry over from an
 * earlier test. restore() puts the real standard output back afterwards.
 */
package com.sytadex.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job driven as the native game drives it, through the start: JniHelper's and Lightning's
 * methods called by reflection, then the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public class LightningTest
{
	/**
	 * PACKAGE is the line every launch prints first; STARTED adds the toast expected once init
	 * finishes.
	 */
	private static final String PACKAGE = "game: setPackageName com.drasaria.lightning\n";
	private static final String STARTED = PACKAGE + "toast: 初始化结果：init ok\n";
	/**
	 * Collects all printed output; because run returns the whole buffer, tests call out.reset()
	 * before checking only later output.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	private Lightning app;

	@Before
	public void launch() throws Exception
	{
		// The field is static, so it outlives the previous test's activity; it is set back to -1
		// by reflection before each launch.
		Field result = IAPListener.class.getDeclaredField("mSmsResult");
		result.setAccessible(true);
		result.setInt(null, -1);
		Purchase.setPaid(false);
		stdout = System.out;
		// Autoflushing UTF-8 stream, so the Chinese toast text can be compared as decoded strings.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// 0x20000 reports OpenGL ES 2.0, with the major version in the upper 16 bits and the minor
		// version in the lower.
		app = Start.launch(0x20000);
	}

	@After
	public void restore()
	{
		System.setOut(stdout);
	}

	/**
	 * Feeds the lines to Start.run and returns everything printed since the last out.reset().
	 */
	private String run(String input) throws Exception
	{
		Start.run(app, new BufferedReader(new StringReader(input)));
		return out.toString("UTF-8");
	}

	@Test
	public void start() throws Exception
	{
		StringBuilder input = new StringBuilder();
		StringBuilder slots = new StringBuilder();
		// Slots 0 to 14 have never been set, so each read is expected to print -100.
		for (int i = 0; i < 15; i++) {
			input.append("Lightning.getSmsResult" + i + "\n");
			slots.append("-100\n");
		}
		assertEquals(STARTED + slots + "-1\n-1\n", run(input + "Lightning.getQueryResult\nIAPListener.getQueryResult\n"));
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		assertFalse(app.isFinishing());
		// A device reporting only ES 1.0 (0x10000) is expected to make the activity finish at
		// once.
		assertTrue(Start.launch(0x10000).isFinishing());
	}

	@Test
	public void purchase() throws Exception
	{
		String query = "Lightning.getQueryResult\nIAPListener.getQueryResult\n";
		// Without setPaid(true), Purchase.order answers NOT_PAID, so the failure callback, the
		// failure toast and query results of 0 are expected.
		assertEquals(STARTED + "game: sendSmsFailed P\ntoast: 支付失败!\n0\n0\n", run("JniHelper.sendMobile P\n" + query));
		Purchase.setPaid(true);
		out.reset();
		// After setPaid(true), order answers BILL_OK with a TradeID; the launch lines were already
		// checked, so out was reset first.
		assertEquals("game: sendSmsOk Q\ntoast: 支付成功!\n1\n1\n", run("JniHelper.sendMobile Q\n" + query));
		// The TradeID is a UUID with its dashes removed: 36 characters minus 4 dashes gives 32.
		assertEquals(32, app.getSharedPreferences(Lightning.PREFERENCE_NAME, 0).getString("tradeID", "").length());
	}

	@Test
	public void tipDialog() throws Exception
	{
		// Cancel is expected to send cancelExit and close the dialog.
		assertEquals(STARTED + "dialog: T / M\ngame: cancelExit\n", run("JniHelper.showTipDialog T M\ncancel\n"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog.isShowing());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		out.reset();
		// OK is expected to send exitApp and then gameOver with arguments 1 and 211.
		assertEquals("dialog: T2 / M2\ngame: exitApp\ngame: gameOver 1 211\n", run("JniHelper.showTipDialog T2 M2\nok\n"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exit() throws Exception
	{
		// Installs a manager whose checkExit throws, so System.exit ends in a catchable exception
		// instead of ending the test JVM.
		SecurityManager saved = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				// The status goes into the message, so the test can check for exit 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			run("JniHelper.showExitLayer\n");
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so later tests run under the usual manager even if the
			// assertion fails.
			System.setSecurityManager(saved);
		}
		assertEquals(STARTED + "game: exitApp\n", out.toString("UTF-8"));
		assertTrue(app.isFinishing());
	}

	@Test
	public void billingSlots() throws Exception
	{
		// Both the two-argument setter and the slot-named setter are expected to work; after
		// clearSmsResult, both slots read -100 again.
		String input = "Lightning.setSmsResult 3 1\nLightning.setSmsResult0 0\nLightning.getSmsResult3\nLightning.getSmsResult0\n";
		assertEquals(STARTED + "1\n0\n-100\n-100\n", run(input + "Lightning.clearSmsResult\nLightning.getSmsResult3\nLightning.getSmsResult0\n"));
	}

	@Test
	public void callsWithoutEffect() throws Exception
	{
		assertEquals(STARTED, run("JniHelper.openUrl\nJniHelper.sendMessage 1 n d r f 0\nJniHelper.initMobileSDK a k\nJniHelper.queryMobile P\nJniHelper.sendBillingSMS 1 001\n"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// The query result is expected to stay at its reset value of -1, since queryMobile changes
		// nothing.
		assertEquals(-1, app.getQueryResult());
	}

	@Test
	public void billingBranches() throws Exception
	{
		// The listener is taken from the activity by reflection, so onBillingFinish can be called
		// directly, bypassing Purchase.
		Field field = Lightning.class.getDeclaredField("mListener");
		field.setAccessible(true);
		IAPListener listener = (IAPListener)field.get(app);
		int toasts = ShadowToast.shownToastCount();
		// BILL_OK with a null map is expected to leave both query results at -1 and to show no
		// toast.
		listener.onBillingFinish(102, null);
		assertEquals(-1, app.getQueryResult());
		assertEquals(-1, IAPListener.getQueryResult());
		assertEquals(toasts, ShadowToast.shownToastCount());
		listener.onBillingFinish(Purchase.NOT_PAID, new HashMap());
		// The main looper is idled before the toast is read, just as run does after each line.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getQueryResult());
		// Only the launch line is expected in the output: the listener was called directly, not
		// through run, so neither the game line nor the toast was echoed.
		assertEquals(PACKAGE, out.toString("UTF-8"));
	}
}
