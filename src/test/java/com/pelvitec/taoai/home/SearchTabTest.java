/*
 * Tests the search tab of MainActivity. openSearchTab taps the tab and waits until the category
 * list has an adapter and the "search" ObjectStore entry is written. opened checks that the next
 * started activity is OneTwoListActivity and returns its BaseSearch extra. input reaches the
 * EditText nested inside SISearchInputView.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.widget.SISearchInputView;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.model.BaseSearch;
import com.pelvitec.taoai.model.Search;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J24 the search tab: categories, hot words and a typed keyword. */
public class SearchTabTest extends AppTestCase {
	private MainActivity main;
	private ListView categories;
	private ListView hotWords;

	private void openSearchTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.am_tab_search).performClick();
		categories = (ListView) main.findViewById(R.id.fs_listView1);
		hotWords = (ListView) main.findViewById(R.id.fs_listView2);
		// Waiting on the store as well as the adapter means the cached hot list can be asserted
		// straight after.
		waitUntil(() -> categories.getAdapter() != null && ObjectStore.open("search").load() != null);
	}

	private BaseSearch opened() {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OneTwoListActivity.class.getName(), next.getComponent().getClassName());
		return (BaseSearch) next.getSerializableExtra(BaseSearch.class.getSimpleName());
	}

	private EditText input() {
		return ((SISearchInputView) main.findViewById(R.id.fs_searchEditText)).getDeleteEditText().getEditText();
	}

	@Test
	public void categoriesAndHotWordsShowAndOpenTheirLists() throws Exception {
		openSearchTab();
		assertEquals(6, categories.getAdapter().getCount());
		View row = categories.getAdapter().getView(1, null, categories);
		assertEquals("产后护理", ((TextView) row.findViewById(R.id.isn_name)).getText().toString());
		assertEquals("收腹带 护理垫", ((TextView) row.findViewById(R.id.isn_description)).getText().toString());
		assertEquals(3, hotWords.getAdapter().getCount());
		row = hotWords.getAdapter().getView(1, null, hotWords);
		// Row 1 shows sequence "2", which is its position plus one.
		assertEquals("2", ((TextView) row.findViewById(R.id.ish_seq)).getText().toString());
		assertEquals("收腹带", ((TextView) row.findViewById(R.id.ish_name)).getText().toString());
		assertEquals(3, ((Search) ObjectStore.open("search").load()).getHotList().size());

		categories.performItemClick(null, 1, 1);
		assertEquals("12", opened().getId());
		hotWords.performItemClick(null, 0, 0);
		BaseSearch word = opened();
		assertEquals("凯格尔", word.getName());
		// A hot word opens the list with its name and an empty ID, where a category carries ID
		// "12".
		assertEquals("", word.getId());
	}

	@Test
	public void typedKeywordOpensTheSearchAndAnEmptyOneShowsItsToast() throws Exception {
		openSearchTab();
		// Tapping the label swaps the category list for the input and the second layout.
		main.findViewById(R.id.fs_searchLableLayout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fs_searchInputEditTextLayout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fs_search2_layout).getVisibility());
		assertEquals(View.GONE, categories.getVisibility());

		// Submitting with no text shows a toast and starts no activity.
		input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		input().setText("收腹带");
		input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("收腹带", opened().getName());

		// Cancelling brings the category list back.
		main.findViewById(R.id.fs_searchCancel).performClick();
		assertEquals(View.VISIBLE, categories.getVisibility());
	}
}
