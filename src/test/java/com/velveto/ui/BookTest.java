/*
 * Robolectric tests for the book section. They cover browsing directories into a book list and a
 * book detail, the offline retry page, an empty list, keyword search, and the detail screen's
 * collect and share menu, including the collect state reloading after login. Each test drives real
 * activities against the in-process server and edits or reads its JSON `server.db` to set up data
 * and check side effects. The helpers find views the same way each time: `bookTab` taps the third
 * tab and waits for its fragment view, `menu` reopens the title-bar popup until the wanted row
 * appears, and `noData` takes the last child beside a list.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltario.aiwei.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.DirectoryItem;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.SearchValuableBookActivity_;
import com.velveto.ui.activity.ValuableBookDetailActivity_;
import com.velveto.ui.activity.ValuableBookListActivity_;
import com.velveto.ui.view.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BookTest extends StandInTestBase {

    @Test
    public void browseCategoryThenSubCategoryThenBook() {
        MainActivity_ main = launch(MainActivity_.class);
        View page = bookTab(main);
        // The directory list only exists once the tab's data has loaded, so `findViewById` returns
        // null until then.
        settle(() -> page.findViewById(R.id.list_container) != null);
        ListView dirs = page.findViewById(R.id.list_container);
        GridView subs = page.findViewById(R.id.grid_container);
        // The grid starts on the sub-categories of the first directory, so its first item belongs
        // to directory 0.
        assertEquals(2, dirs.getCount());
        assertEquals("孕期营养", ((DirectoryItem) subs.getItemAtPosition(0)).getName());

        // Position 1 selects the second directory, and the grid is refilled with that directory's
        // sub-categories.
        dirs.performItemClick(null, 1, 1);
        assertEquals("新生儿护理", ((DirectoryItem) subs.getItemAtPosition(0)).getName());
        subs.performItemClick(null, 1, 1);
        // `follow` yields a controller for the activity that `main` started, and `get()` is that
        // activity; its title is the tapped sub-category's name.
        ValuableBookListActivity_ list = follow(main, ValuableBookListActivity_.class).get();
        assertEquals("辅食添加", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ListView books = list.findViewById(R.id.list);
        // Books arrive asynchronously, so the test waits for exactly the one seeded book before
        // reading it.
        settle(() -> books.getCount() == 1);
        assertEquals("六个月宝宝辅食", ((BookItem) books.getItemAtPosition(0)).getTitle());
        // The adapter builds a fresh row (a null `convertView`) so the formatted view-count text
        // can be read without scrolling.
        assertEquals("浏览16次", ((TextView) books.getAdapter().getView(0, null, books)
                .findViewById(R.id.page_view)).getText().toString());

        books.performItemClick(null, 0, 0);
        // The detail screen receives the book id as the int extra "id"; the default 0 would mean
        // the extra was missing.
        assertEquals(5, follow(list, ValuableBookDetailActivity_.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void offlineBooksTabRetriesFromNoNetworkPage() {
        network(false);
        View page = bookTab(launch(MainActivity_.class));
        // The no-network page is the second child of the title bar's parent, and its `container`
        // view is the tap target for retrying.
        View retry = ((ViewGroup) page.findViewById(R.id.title_action_bar).getParent()).getChildAt(1).findViewById(R.id.container);
        assertTrue(retry.isShown());
        // While offline, no directory list has been inflated.
        assertNull(page.findViewById(R.id.list_container));

        network(true);
        // no answer from the server: the failure shows
        serverReachable(false);
        retry.performClick();
        settle(() -> "连接失败".equals(toast()));
        serverReachable(true);
        retry.performClick();
        settle(() -> page.findViewById(R.id.list_container) != null);
        assertEquals(2, ((ListView) page.findViewById(R.id.list_container)).getCount());
        // After a successful load, the retry page is hidden again.
        assertFalse(retry.isShown());
    }

    @Test
    public void subCategoryWithoutBooksShowsEmptyState() {
        // The loop iterates over a deep copy, so removing from the live array does not disturb the
        // iteration; every book of directory 22 is removed.
        for (JsonElement b : server.db.getAsJsonArray("books").deepCopy()) {
            if (b.getAsJsonObject().get("dir").getAsInt() == 22) {
                server.db.getAsJsonArray("books").remove(b);
            }
        }
        // The item is built with the same id 22 that was emptied above, and the activity gets it
        // through its intent builder.
        DirectoryItem item = new Gson().fromJson("{\"id\":22,\"name\":\"辅食添加\"}", DirectoryItem.class);
        ValuableBookListActivity_ list = Robolectric.buildActivity(ValuableBookListActivity_.class,
                ValuableBookListActivity_.intent(RuntimeEnvironment.getApplication()).item(item).get()).setup().get();
        ListView books = list.findViewById(R.id.list);
        // An empty result hides the list (`GONE`) rather than leaving it blank.
        settle(() -> books.getVisibility() == View.GONE);
        assertEquals(0, books.getCount());
        // `noData` also asserts that the shown view carries the no-data text.
        assertTrue(noData(books).isShown());
    }

    @Test
    public void searchByButtonAndKeyboardOpensResult() {
        MainActivity_ main = launch(MainActivity_.class);
        bookTab(main).findViewById(R.id.right_icon).performClick();
        SearchValuableBookActivity_ search = follow(main, SearchValuableBookActivity_.class).get();
        EditText edit = search.findViewById(R.id.search_edit);
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.refresh_list)).getRefreshableView();
        // The pull-to-refresh list counts its header and footer rows in `getCount`, so the
        // expected counts add `extra`. The first result is read and tapped at position 1, past the
        // header row.
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();

        edit.setText("孕期");
        // The search button becomes enabled once the field has text.
        assertTrue(search.findViewById(R.id.search_btn).isEnabled());
        search.findViewById(R.id.search_btn).performClick();
        settle(() -> rows.getCount() == 2 + extra);
        assertEquals("孕期营养指南", ((BookItem) rows.getItemAtPosition(1)).getTitle());

        edit.setText("辅食");
        // The keyboard's search action runs the same search as the button, replacing the earlier
        // results.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> rows.getCount() == 1 + extra);
        rows.performItemClick(null, 1, 0);
        assertEquals(5, follow(search, ValuableBookDetailActivity_.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchShowsEmptyState() {
        SearchValuableBookActivity_ search = launch(SearchValuableBookActivity_.class);
        EditText edit = search.findViewById(R.id.search_edit);
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.refresh_list)).getRefreshableView();
        // With an empty field the button starts disabled, and the keyboard action below must also
        // be ignored.
        assertFalse(search.findViewById(R.id.search_btn).isEnabled());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The fixed 300 ms wait gives any request time to start before the test checks that no
        // progress dialog appeared.
        settleFor(300);
        // nothing was asked: no progress dialog, the list stays
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, rows.getVisibility());

        edit.setText("不存在的书");
        search.findViewById(R.id.search_btn).performClick();
        // The no-match state hides the pull-to-refresh wrapper, not only the inner list.
        settle(() -> search.findViewById(R.id.refresh_list).getVisibility() == View.GONE);
        assertTrue(noData(search.findViewById(R.id.refresh_list)).isShown());
    }

    @Test
    public void readUncollectCollectAndShareBook() throws Exception {
        login("110105199003071239", "123456");
        ValuableBookDetailActivity_ book = openBook(1);
        WebView web = (WebView) ((X5WebView) book.findViewById(R.id.web_view)).getView();
        // The web view loads the article page built from the book id.
        assertEquals("https://books.example/html/article.html?aid=1", shadowOf(web).getLastLoadedUrl());
        JsonObject stored = server.db.getAsJsonArray("books").get(0).getAsJsonObject();
        // `stored` is a live object inside `server.db`, so polling it observes the view count the
        // server increments when the detail opens.
        settle(() -> stored.get("views").getAsInt() == 121);

        // uid 1 has collected book 1 already
        menu(book, "取消收藏").performClick();
        settle(() -> "已取消收藏".equals(toast()));
        assertNull(bookCollection(1));
        menu(book, "添加收藏").performClick();
        settle(() -> "收藏成功".equals(toast()));
        assertNotNull(bookCollection(1));

        menu(book, "分享").performClick();
        // Sharing starts a chooser whose `EXTRA_INTENT` holds the inner intent carrying the share
        // text.
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The share text begins with the book title and ends with the article URL.
        assertTrue(text.startsWith("孕期营养指南") && text.endsWith("article.html?aid=1"));

        // the WeChat callback is declared and starts (then closes: no WeChat here)
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0));
        // The callback activity finishes itself during `setup`.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void loginWhileReadingReloadsCollectState() throws Exception {
        ValuableBookDetailActivity_ book = openBook(1);
        // a guest has collected nothing
        assertNotNull(menu(book, "添加收藏"));
        login("110105199003071239", "123456");
        // Posting a state-1 login event on the bus makes the open detail screen fetch the collect
        // state again, now for the logged-in user.
        LoginStateChangeEvent event = new LoginStateChangeEvent();
        event.state = 1;
        EventBusWrapper.post(event);
        assertNotNull(menu(book, "取消收藏"));
    }

    private static ValuableBookDetailActivity_ openBook(int id) {
        // Builds the detail from its intent builder with the id extra and runs it through the full
        // setup lifecycle.
        return Robolectric.buildActivity(ValuableBookDetailActivity_.class,
                ValuableBookDetailActivity_.intent(RuntimeEnvironment.getApplication()).id(id).get()).setup().get();
    }

    /** Opens the books tab and returns its page. */
    private static View bookTab(MainActivity_ main) {
        // Tapping the third tab adds the fragment tagged "third", but its view exists only after
        // it is created, so the test waits for both.
        main.findViewById(R.id.tab_three).performClick();
        // A one-element array lets the lambda hand the found fragment back out.
        Fragment[] tab = new Fragment[1];
        settle(() -> (tab[0] = main.getSupportFragmentManager().findFragmentByTag("third")) != null && tab[0].getView() != null);
        return tab[0].getView();
    }

    /** The no-data view the stub left beside the list. */
    private static View noData(View list) {
        // The no-data view is the last child of the list's parent frame.
        ViewGroup frame = (ViewGroup) list.getParent();
        View view = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("暂无数据", ((TextView) view).getText().toString());
        return view;
    }

    /** Taps the title bar's menu icon until its popup offers the given item (the detail has come). */
    private static View menu(Activity book, String item) {
        // The lambda both checks and acts: each time it returns false, it has tapped the menu icon
        // again, so a later check sees a fresh popup.
        View[] found = new View[1];
        settle(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                if ((found[0] = row(popup.getContentView().findViewById(R.id.recycler_view), item)) != null) {
                    return true;
                }
                // A popup without the row is dismissed, so the next tap opens a new one built from
                // the current detail state.
                popup.dismiss();
            }
            book.findViewById(R.id.right_icon).performClick();
            return false;
        });
        return found[0];
    }

    /**
     * Only laid-out children of the `RecyclerView` are scanned, so rows scrolled off screen are
     * not found; null means no visible row has that text.
     */
    private static View row(RecyclerView menu, String item) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (item.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Looks for a collection of type "book" with this id that belongs to uid 1, and returns the
     * live database object or null.
     */
    private JsonObject bookCollection(int id) {
        for (JsonElement c : server.db.getAsJsonArray("collections")) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("uid").getAsInt() == 1 && "book".equals(o.get("type").getAsString()) && o.get("id").getAsInt() == id) {
                return o;
            }
        }
        return null;
    }
}
