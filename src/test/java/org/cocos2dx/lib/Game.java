package org.cocos2dx.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSdk;
import example.GameServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Drives the game as Android and the game library would, with the server stand-in on this machine. */
public class Game {

	/**
	 * Copy of everything written to System.out since the last reset; waitPrinted searches it.
	 */
	public static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private static final PrintStream console = System.out;
	private static ActivityController<Cocos2dxActivity> controller;

	static {
		// Tees System.out to the console and to the buffer, once per class load. The synchronized
		// write keeps bytes from several threads in the same order in both copies, and autoflush
		// pushes each println through at once.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public synchronized void write(int b) {
				console.write(b);
				output.write(b);
			}
		}, true));
	}

	/** Launches Cocos2dxActivity in a new process: the UC SDK starts uninitialised. */
	public static Cocos2dxActivity start() throws Exception {
		GameServers.start(new File("target/native/libcocos2dcpp.so"));
		Field state = UCGameSdk.class.getDeclaredField("state");
		state.setAccessible(true);
		// Puts the SDK singleton's state field back to its IDLE constant, because the singleton
		// outlives a test in this JVM. The raw Class cast lets Enum.valueOf take the field's
		// declared type.
		state.set(UCGameSdk.defaultSdk(), Enum.valueOf((Class) state.getType(), "IDLE"));
		// Cleared before launch so that lines from an earlier launch cannot satisfy a wait.
		output.reset();
		controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		return controller.get();
	}

	/** Launches it and waits until the updated game library goes on. */
	public static Cocos2dxActivity boot() throws Exception {
		start();
		waitPrinted("nativecontinue()");
		output.reset();
		return controller.get();
	}

	public static void stop() {
		if (controller != null) {
			controller.destroy();
			controller = null;
		}
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times, 10 ms apart, for about 10 s in all. Each turn runs the main
		// looper's due work so that posted messages and callbacks go on. A condition still false
		// after that fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the game library prints this line. */
	public static void waitPrinted(String line) throws InterruptedException {
		// The trailing newline requires the text to end a printed line, which depends on a \n line
		// separator.
		waitFor(() -> output.toString().contains(line + "\n"));
	}

	public static void send(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		Cocos2dxActivity.mActivity.mHandler.sendMessage(msg);
		// Runs the message on the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs this version of an app on the device. */
	public static ShadowPackageManager install(String packageName, int versionCode) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.versionCode = versionCode;
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(app);
		return packages;
	}

	public static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads keys and values alternately. An odd count throws ArrayIndexOutOfBoundsException,
		// and a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** The order map the game sends with a pay request. */
	public static HashMap<String, String> order(String orderid) {
		return map("orderid", orderid, "product_id", "7", "product_name", "gold", "price", "6", "userid", "42", "param", "0");
	}

	/** Waits for a shown dialog holding this text. */
	public static Dialog dialog(String text) throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the dialog's button with this text. */
	public static void click(Dialog dialog, String text) {
		// Throws NullPointerException when the dialog has no button with this text.
		view(dialog.getWindow().getDecorView(), Button.class, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of this type below root, showing this text unless it is null. */
	public static <T extends View> T view(View root, Class<T> type, String text) {
		// Searches depth-first, each parent before its children. When text is given, type must be
		// a TextView kind, or the cast throws.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = view(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
