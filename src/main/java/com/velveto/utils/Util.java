/*
 * Static Android helpers: shared listener objects that restyle a view on touch and focus, dialog
 * and toast helpers, a network check that gates opening URLs and videos, and string, collection
 * and layout utilities. Errors caught by the helpers are routed through logException. The static
 * listeners and the two background drawables are single instances shared by every view they are
 * attached to. ImageCache is a soft-reference bitmap map that gc() empties.
 */
package com.velveto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Util {
	/**
	 * Each array has twenty entries, read by ColorMatrixColorFilter as a 4x5 row-major color
	 * matrix; BT_NOT_SELECTED has 1 only at positions 0, 6, 12 and 18, the identity, so applying
	 * it restores the background's own colors.
	 */
	public static final float BT_SELECTED[] = new float[] { 2, 0, 0, 0, 2, 0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };
	public static final float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	/**
	 * ARGB literals: NoneDraw has alpha 0 and draws nothing, FocusDraw is opaque gray; one
	 * instance of each is set on every view using the "1" listeners.
	 */
	private static final Drawable NoneDraw = new ColorDrawable(0x00ffffff);
	private static final Drawable FocusDraw = new ColorDrawable(0xffaaaaaa);
	public static final int REQ_CODE_PICTURES = 9851;

	public static final String NoNetworkPrompt = "没有网络，请检查您的网络连接";

	/**
	 * Values are soft references, so the garbage collector may drop cached bitmaps under memory
	 * pressure; the concurrent map tolerates access from several threads.
	 */
	private static final Map<String, SoftReference<Bitmap>> ImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * Filters the view's existing background rather than replacing it, so the view must already
	 * have a background or getBackground() returns null and the call throws.
	 */
	public static final View.OnFocusChangeListener buttonOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}

		}
	};

	public static final View.OnFocusChangeListener buttonOnFocusChangeListener1 = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundDrawable(Util.FocusDraw);
			} else {
				v.setBackgroundDrawable(Util.NoneDraw);
			}
		}
	};

	/**
	 * Only ACTION_DOWN and ACTION_UP change the filter; returning false leaves the event to the
	 * view's own handling, so clicks still fire.
	 */
	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			return false;
		}
	};

	/**
	 * Swaps the whole background, so after the first touch any background the view had before is
	 * gone; returns false so clicks still fire.
	 */
	public static final View.OnTouchListener buttonOnTouchListener1 = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(Util.FocusDraw);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(Util.NoneDraw);
			}
			return false;
		}
	};

	/**
	 * Attaches the shared drawable-swapping listeners; removeButtonFocusChanged below detaches
	 * both listeners again.
	 */
	public static void setButtonFocusChanged(View inView) {
		inView.setOnTouchListener(buttonOnTouchListener1);
		inView.setOnFocusChangeListener(buttonOnFocusChangeListener1);
	}

	public static void removeButtonFocusChanged(ImageButton button) {
		button.setOnTouchListener(null);
		button.setOnFocusChangeListener(null);
	}

	/**
	 * id1 is the image shown at rest, id2 the image shown while pressed or focused; each call
	 * creates new listeners capturing this button and these ids.
	 */
	public static void setButtonFocusChanged(final ImageButton button, final int id1, final int id2) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setImageResource(id2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button.setImageResource(id1);
				}
				return false;
			}
		});

		button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					button.setImageResource(id2);
				else
					button.setImageResource(id1);
			}
		});
	}

	/**
	 * Appends two lowercase hex digits per byte without clearing the buffer; byte -1 becomes 255
	 * and "ff", byte 10 gives "a" and is padded to "0a".
	 */
	public static void bytes2String(StringBuilder buffer, byte bytes[]) {
		for (int i = 0, len = bytes.length; i < len; ++i) {
			int b = bytes[i];
			if (b < 0)
				b += 256;
			String s = Integer.toHexString(b);
			if (s.length() < 2)
				buffer.append('0');
			buffer.append(s.toLowerCase());
		}
	}

	private static boolean optimized;



	/**
	 * Reads the private field mPopup declared on the menu's runtime class and calls
	 * setForceShowIcon(true) on it so items draw their icons; a subclass or a missing field or
	 * method throws, which is logged and leaves the menu unchanged.
	 */
	public static void showPopupIcon(PopupMenu popupMenu) {
		try {
			Field field = Class.forName(popupMenu.getClass().getName()).getDeclaredField("mPopup");
			field.setAccessible(true);
			Object menuPopupHelper = field.get(popupMenu);
			Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
			Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
			setForceIcons.setAccessible(true);
			setForceIcons.invoke(menuPopupHelper, true);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Drops every cached bitmap reference first so the collection that System.gc() requests, which
	 * is only a hint, can reclaim them.
	 */
	public static void gc() {
		ImageCache.clear();
		System.gc();
	}

	public static Bitmap loadAssetBitmap(Context context, String path, int width, int height) {
		return loadAssetBitmap(context, path, width, height, true, null);
	}

	public static Bitmap loadAssetBitmap(Context context, String path, int width, int height, boolean useCache, Bitmap.Config config) {
		return null;
	}

	public static void assignImage(ImageView image, Bitmap bitmap) {
		assignImage(image, bitmap, false);
	}

	/**
	 * With recycle set, the bitmap currently shown is recycled before the new one is assigned,
	 * unless it is the same object.
	 */
	public static void assignImage(ImageView image, Bitmap bitmap, boolean recycle) {
		if (recycle)
			recycleImage(image, bitmap);
		image.setImageBitmap(bitmap);
	}

	public static void recycleImage(ImageView view, Bitmap cmp) {
		if (view == null)
			return;
		Drawable d = view.getDrawable();
		Bitmap b = null;
		if (d instanceof BitmapDrawable)
			b = ((BitmapDrawable) d).getBitmap();
		// Skips non-bitmap drawables, the bitmap about to be assigned, and bitmaps already
		// recycled, since recycling those would break the new image or repeat work.
		if (b == null || b == cmp || b.isRecycled())
			return;
		b.recycle();
	}

	public static void closeKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only while the input method manager reports it is active.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void alert(Context context, String message, String title) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		if (title != null)
			alert.setTitle(title);
		alert.setMessage(message);
		// The positive button has a null listener, so pressing it just dismisses the dialog.
		alert.setPositiveButton("确定", null);
		alert.show();
	}

	public static void runLaterNetwork(Runnable run) {
		Thread thread = new Thread(run);
		// Daemon, so the thread does not keep the process's JVM alive; each call starts a new
		// thread with no pooling.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * True only when an active network exists, reports connected and is in state CONNECTED; any
	 * exception from the system service is logged and yields false.
	 */
	public static boolean hasNetwork(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				/**
				 * 查看当前网络是否是Connected状态
				 * 是:返回true
				 */
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		} catch (Exception e) {
			logException(e);
		}
		return false;
	}

	public static void hideSoftKeyboard(View v) {
		// Requires the view's context to be an Activity and that activity to have a focused view,
		// otherwise a ClassCastException or NullPointerException is thrown.
		Activity activity = (Activity) v.getContext();
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Only ASCII characters are checked, and they must be letters; others pass, so "ab中" gives
	 * true, "ab1" gives false, and an empty string gives true.
	 */
	public static boolean isAllAlpha(String s) {
		for (char c : s.toCharArray()) {
			if (c < 128) {
				if (!(c >= 97 && c <= 122 || c >= 65 && c <= 90))
					return false;
			}
		}
		return true;
	}

	public static void logException(String message, Throwable t) {
		if (message == null)
			message = "wxt_exception";
		// Logs under the tag "wxt" and also prints the stack trace to standard error.
		if (t != null) {
			Log.e("wxt", message, t);			
			t.printStackTrace();
		} else
			Log.e("wxt", message);
	}

	public static void logException(Throwable t) {
		logException(null, t);
	}

	public static void optimizeMemory() {
		if (optimized)
			return;
		optimized = true;
	}


	/**
	 * Adds a non-selectable, full-width footer of the given pixel height; a positive res is read
	 * as a color resource and wins over color.
	 */
	public static View genListFooter(ListView theList, int height, int color, int res) {
		Context context = theList.getContext();
		View listFooter = new View(context);
		listFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		if( res > 0 ){
			listFooter.setBackgroundColor(context.getResources().getColor(res));
		}else{
			listFooter.setBackgroundColor(color);
		}
		theList.addFooterView(listFooter, null, false);
		return listFooter;
	}

	public static void showToast(Context context, String message, boolean small) {
		// small picks the short duration; the application context keeps the toast from holding
		// onto an activity.
		Toast.makeText(context.getApplicationContext(), message, small ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public static boolean isEmailAddress(String address) {
		if (address == null)
			return false;
		address = address.trim();
		if (address.length() < 1)
			return false;
		int index = address.indexOf('@');
		if (index < 1)
			return false;

		String right = address.substring(index + 1).trim();
		if (right.indexOf('.') < 1)
			return false;
		if (right.endsWith("."))
			return false;
		return true;
	}

	/**
	 * Transparent background, file access and JavaScript on, zoom controls off; the focus listener
	 * hides the soft keyboard through hideSoftKeyboard, so the context must be an Activity.
	 */
	public static void refineWebView(WebView browser) {
		browser.setBackgroundColor(0);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setBuiltInZoomControls(false);
		// 网页获得焦点时隐藏软键盘
		browser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v instanceof WebView)
					hideSoftKeyboard(v);
			}
		});
	}

	/**
	 * Returns true only when a trimmed non-empty URL exists, the network is up and an activity was
	 * started; any failure to start it is logged and gives false.
	 */
	public static boolean showUrl(Context context, String url) {
		if (url == null)
			return false;
		url = url.trim();
		if (url.length() < 1)
			return false;

		if (!hasNetwork(context)) {
			showToast(context, "没有网络连接，无法访问，请检查您的网络连接", false);
			return false;
		}

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
			return true;
		} catch (Throwable t) {
			logException(t);
		}
		return false;
	}

	public static boolean playVideo(Context context, String url) {
		if (url == null)
			return false;
		url = url.trim();
		if (url.length() < 1)
			return false;

		if (!hasNetwork(context)) {
			showToast(context, "没有网络连接，无法播放，请检查您的网络连接", false);
			return false;
		}

		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The video/x-flv MIME type makes the view intent resolve to apps that declare that
			// type.
			intent.setDataAndType(uri, "video/x-flv");
			context.startActivity(intent);
			return true;
		} catch (Throwable t) {
			logException(t);
		}
		return false;
	}

	public static void SelImage(Activity context) {
	}


	/**
	 * Shows a TextView's text as a short toast; consumes the long click only when there is text,
	 * otherwise the default handling runs.
	 */
	public static View.OnLongClickListener LongTipListener = new View.OnLongClickListener() {
		public boolean onLongClick(View view) {
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				String t = text.getText().toString();
				if (t.length() > 0) {
					showToast(view.getContext(), t, true);
					return true;
				}
			}
			return false;
		}
	};


	public static <U, V> V convertAll(U u) {
		// Unchecked cast: a type mismatch surfaces as a ClassCastException where the caller
		// assigns the result.
		return (V) u;
	}

	/**
	 * newInstance needs an accessible no-argument constructor; any failure is logged and null is
	 * returned.
	 */
	public static <V> V convertAll2(Class<?> class1) {
		V v = null;
		try {
			v = convertAll(class1.newInstance());
		} catch (Throwable t) {
			logException(t);
		}
		return v;
	}


	/**
	 * Receives the entered text on OK and null on Cancel.
	 */
	public interface PromptResult {
		public void onResult(String s);
	}

	/**
	 * def pre-fills the input; closing the dialog with Back calls neither button listener, so
	 * result is not invoked then.
	 */
	public static void prompt(Context context, String message, String title, String def, final PromptResult result) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		if (title != null)
			alert.setTitle(title);

		alert.setMessage(message);

		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		alert.setView(input);
		if (def != null)
			input.setText(def);

		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (result != null)
					result.onResult(value);
			}
		});

		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (result != null)
					result.onResult(null);
			}
		});

		alert.show();
	}


	public static void regThen(Context context, String title, Runnable run) {
	}

	/**
	 * Loops over the smaller collection and probes the larger; order follows the smaller one and
	 * duplicates collapse, so [1,2,2,3] and [2,3,4,5,6] give {2,3}.
	 */
	public static <T> Collection<T> intersectSet(Collection<T> set1, Collection<T> set2) {
		LinkedHashSet<T> set = new LinkedHashSet<T>();
		if (set1.size() > set2.size()) {
			Collection<T> set3 = set1;
			set1 = set2;
			set2 = set3;
		}
		for (T t : set1) {
			if (set2.contains(t))
				set.add(t);
		}
		return set;
	}

	/**
	 * Recurses into nested groups; Button is tested before TextView because Button is a TextView
	 * subclass, and buttons get the adjusted size plus 2 in scaled pixels.
	 */
	public static void changeViewSize(ViewGroup viewGroup, int screenWidth,
			int screenHeight) {
		//根据屏幕的宽，高动态调整字体大小
		int adjustedTextSize = adjustFontSize(screenWidth, screenHeight);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);
			if (v instanceof ViewGroup) {
				changeViewSize((ViewGroup) v, screenWidth, screenHeight);
			} else if (v instanceof Button) {
				//对Button做特殊处理，字体大小只需要根据屏幕大小动态调整即可
				((Button) v).setTextSize(adjustedTextSize + 2);
			} else if (v instanceof TextView) {
			}
		}
	}

	/**
	 * Scales from the longer side: 1280 gives 5*1280/320 = 20, while 480 gives 7.5, truncated to 7
	 * and raised to the floor of 15.
	 */
	public static int adjustFontSize(int screenWidth, int screenHeight) {
		screenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
		int rawSize = (int) (5.0F * screenWidth / 320.0F);
		if (rawSize < 15) {
			return 15;
		} else {
			return rawSize;
		}
	}

	/**
	 * Grows one unit per 100 seconds of wall-clock time; float rounding coarsens it further, so
	 * calls close together can return equal values.
	 */
	public static float genSort(){
		return System.currentTimeMillis( ) / 100000.0F;
	}
}
