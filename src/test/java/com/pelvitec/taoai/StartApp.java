/*
 * Prints the screen contents of the app as it starts. The splash runs until it finishes, and the
 * intent it started opens MainActivity. Once any shown list has items, the decor view tree is
 * printed as indented text. The single test method asserts nothing.
 */
package com.pelvitec.taoai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.WelcomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the app as Android starts it, against stubs/server, printing what the screen
 * shows. Not a test of behaviour; left out of the plain test run.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				return welcome.isFinishing();
			}
		});
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Built from the splash's own intent, so its extras reach the main screen.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final View root = main.getWindow().getDecorView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until server data has filled a visible list.
				return countListItems(root) > 0;
			}
		});
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(root, "");
	}

	private int countListItems(View view) {
		// A shown list counts its adapter's items rather than its child views, and its children
		// are not searched further.
		if (view instanceof AbsListView && view.isShown()) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				// Unwrapping drops header and footer views, so only data rows count.
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			return adapter == null ? 0 : adapter.getCount();
		}
		int count = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += countListItems(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	private void print(View view, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence description = view.getContentDescription();
			// An empty text falls back to the content description in brackets. With neither,
			// nothing is printed for the view, but its children still are.
			if (text.length() > 0) {
				System.out.println(indent + text);
			} else if (description != null) {
				System.out.println(indent + "[" + description + "]");
			}
		} else if (view instanceof ImageView && view.getContentDescription() == null && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "[picture]");
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + "[" + view.getContentDescription() + "]");
		}
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			// The rows as the list's adapter draws them, laid out or not.
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// getView with a null convert view builds a fresh row for each position, so rows
				// off screen print too. Each level indents by two more spaces.
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
