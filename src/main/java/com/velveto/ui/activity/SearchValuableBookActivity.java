/*
 * Searches books by keyword and lists the results, switching to an empty-state view when nothing
 * is found. The text watcher keeps keyword in step with the input field. The search button and the
 * keyboard's search or Enter action both go through load, which asks the presenter only when a
 * keyword is set. The presenter answers through changeUI, which refills listData in place for the
 * adapter, and tapping a row opens that book's detail screen by id. Pull-to-refresh is disabled,
 * and both refresh callbacks are left empty.
 */
package com.velveto.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.adapter.BookListAdapter;
import com.velveto.pojo.BookItem;
import com.velveto.presenter.IValuableBookPresenter;
import com.velveto.presenter.ValuableBookPresenterImpl;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

/**
 * Description: 搜索藏经阁书籍
 */
@EActivity(R.layout.activity_search_valuable_book)
public class SearchValuableBookActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, IView<List<BookItem>> {

    @ViewById
    LinearLayout back;
    @ViewById
    EditText searchEdit;
    @ViewById
    ImageView searchCancel;
    @ViewById
    TextView searchBtn;

    @ViewById
    PullToRefreshListView refreshList;
    @ViewById
    ViewStub noData;

    /**
     * Null while the field is empty; load tests it so that an empty query is never sent.
     */
    String keyword;

    IValuableBookPresenter presenter;
    BookListAdapter adapter;

    /**
     * Owned by this activity and shared with the adapter, so changeUI refills it rather than
     * replacing it.
     */
    List<BookItem> listData = new ArrayList<BookItem>();

    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            setEvent();
            // DISABLED turns off both pull directions, so the refresh listener set in setEvent
            // receives no calls while this mode holds.
            refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            presenter = new ValuableBookPresenterImpl(this);
            adapter = new BookListAdapter();
            adapter.initAdapter(this, R.layout.adapter_valuable_book_list_item, listData);
            refreshList.setAdapter(adapter);
        }
    }

    private void setEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshList.setOnRefreshListener(this);
        refreshList.setOnItemClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable result) {
                // keyword keeps the non-empty text. Clearing the field hides the cancel icon,
                // disables the button and resets keyword, so load() sends nothing.
                if (result != null && !TextUtils.isEmpty(result.toString())) {
                    searchCancel.setVisibility(View.VISIBLE);
                    keyword = result.toString();
                    searchBtn.setEnabled(true);
                } else {
                    searchCancel.setVisibility(View.INVISIBLE);
                    keyword = null;
                    searchBtn.setEnabled(false);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                // IME actions deliver a null KeyEvent, hence the null check. Either the search
                // action or Enter (its key-down only) triggers load(), and returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    load();
                    result = true;
                }
                return result;
            }
        });

        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this icon, clears keyword
                // and disables the search button.
                searchEdit.setText("");
            }
        });

        // throttleFirst lets one tap through per second and drops the rest, so a fast double tap
        // sends a single search.
        RxView.clicks(searchBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                load();
            }
        });
    }

    /**
     * The search button is disabled when there is no text, but the keyboard action can still call
     * this method, so the keyword check is what stops an empty query.
     */
    private void load() {
        if (!TextUtils.isEmpty(keyword)) {
            presenter.searchBookItems(keyword, ConstantValues.Request.SEARCH_BOOK_ITEMS);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The handler treats list positions as one ahead of listData indexes, so position 1 opens
        // listData.get(0). The book's id is passed as an extra.
        ValuableBookDetailActivity_.intent(SearchValuableBookActivity.this)
                .id(listData.get(position - 1).getId())
                .start();
    }

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    @Override
    public void showFailUI(int id, String msg) {
        showToastSafe(msg);
    }

    @Override
    public void changeUI(List<BookItem> obj, int which) {
        // A null result and an empty result both show the empty state. listData keeps its old
        // rows, hidden behind noData, until a non-empty result replaces them.
        if (obj != null) {
            if (!obj.isEmpty()) {
                listData.clear();
                listData.addAll(obj);
                adapter.notifyDataSetChanged();
                refreshList.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
            } else {
                showNoData();
            }
        } else {
            showNoData();
        }
    }

    private void showNoData() {
        // noData's parent is null once it has been inflated, so the layout is inflated on the
        // first empty result only and later calls just change visibility.
        if (noData.getParent() != null) {
            noData.inflate();
        }
        noData.setVisibility(View.VISIBLE);
        refreshList.setVisibility(View.GONE);
    }
}
