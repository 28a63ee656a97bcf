/*
 * Lists the books of one directory. The DirectoryItem extra supplies the title and the id that the
 * presenter uses to fetch the book items. changeUI copies them into listData, which the adapter
 * also reads, or shows the empty-state stub when there are none. Tapping a row opens
 * ValuableBookDetailActivity with that book's id.
 */
package com.velveto.ui.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velveto.R;
import com.velveto.adapter.BookListAdapter;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.DirectoryItem;
import com.velveto.presenter.IValuableBookPresenter;
import com.velveto.presenter.ValuableBookPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_valuable_book_list)
public class ValuableBookListActivity extends BaseActivity implements AdapterView.OnItemClickListener, IView<List<BookItem>>{
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    ListView list;
    @ViewById
    ViewStub noData;
    /**
     * Also held by the adapter. changeUI replaces its contents in place, so notifyDataSetChanged
     * is enough and the adapter is not rebuilt.
     */
    List<BookItem> listData = new ArrayList<>();
    BookListAdapter adapter;
    IValuableBookPresenter presenter;
    @Extra
    DirectoryItem item;
    @AfterViews
    void init(){
        if (!isInit){
            isInit = true;
            setEvent();
            // With no directory extra, the title, adapter and request are all skipped, and the
            // list stays empty.
            if (item != null){
                titleActionBar.setBarTitle(item.getName());
                adapter = new BookListAdapter();
                adapter.initAdapter(this, R.layout.adapter_valuable_book_list_item,listData);
                list.setAdapter(adapter);
                presenter = new ValuableBookPresenterImpl(this);
                presenter.getBookItems(item.getId(),ConstantValues.Request.GET_BOOK_ITEMS);
            }
        }
    }
    private void setEvent() {
        titleActionBar.setListener(new TitleActionBar.OnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        list.setOnItemClickListener(this);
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
    public void showFailUI(int code, String msg) {

    }

    @Override
    public void changeUI(List<BookItem> bookItems, int which) {
        // which is ignored because GET_BOOK_ITEMS is the only request this screen sends. A null or
        // empty result shows the empty state.
        if (bookItems != null && !bookItems.isEmpty()){
            listData.clear();
            listData.addAll(bookItems);
            adapter.notifyDataSetChanged();
            list.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }else {
            showNoData();
        }
    }
    private void showNoData(){
        // A ViewStub has a parent only until it is inflated, so the layout is inflated at most
        // once. Later setVisibility calls on the stub apply to the inflated view.
        if (noData.getParent() != null){
            noData.inflate();
        }
        noData.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes listData directly, because the adapter was built over that same list.
        ValuableBookDetailActivity_.intent(this).id(listData.get(i).getId()).start();
    }
}
