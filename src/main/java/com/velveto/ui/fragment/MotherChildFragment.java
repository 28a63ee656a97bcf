/*
 * Browses a two-level directory. The presenter loads the top-level items, each carrying its
 * children. The side list shows the top level, and the grid shows the children of the selected
 * item. changeUI inflates the content stub, fills the list, indexes each item's children by
 * position in map, and shows the children of the current position. Tapping another row moves the
 * selection and swaps the grid contents, while tapping a grid cell opens the book list for that
 * child. A network failure shows a retry view whose tap reloads the directory.
 */
package com.velveto.ui.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velveto.R;
import com.velveto.adapter.BookDirectoryAdapter;
import com.velveto.adapter.MotherChildListAdapter;
import com.velveto.pojo.DirectoryItem;
import com.velveto.presenter.IValuableBookPresenter;
import com.velveto.presenter.ValuableBookPresenterImpl;
import com.velveto.ui.activity.SearchValuableBookActivity_;
import com.velveto.ui.activity.ValuableBookListActivity_;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mother_child)
public class MotherChildFragment extends BaseFragment implements AdapterView.OnItemClickListener, IView<List<DirectoryItem>>, TitleActionBar.OnClickListener, View.OnClickListener {

    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    ViewStub motherChild, noNet;

    /**
     * dirOne backs the list adapter, and dirTwo backs the grid adapter and always holds the
     * children of dirOne[position].
     */
    List<DirectoryItem> dirOne = new ArrayList<>();
    List<DirectoryItem> dirTwo = new ArrayList<>();
    /**
     * Maps each top-level index to that item's children, so switching rows needs no further
     * request.
     */
    Map<Integer, List<DirectoryItem>> map = new HashMap<>();

    GridView gridContainer;
    ListView listContainer;
    MotherChildListAdapter adapter;
    BookDirectoryAdapter bookAdapter;

    IValuableBookPresenter presenter;

    /**
     * Index of the selected top-level row. It starts at 0 and is kept across reloads, so changeUI
     * selects the same index in new data.
     */
    int position = 0;

    /**
     * The inherited isInit flag keeps listener setup and the first directory request to one run,
     * even if init is called again.
     */
    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            titleActionBar.setListener(this);
            presenter = new ValuableBookPresenterImpl(this);
            presenter.getBookDirectory(ConstantValues.Request.GET_BOOK_DIRECTORY);
        }
    }

    private void setEvent() {
        gridContainer.setOnItemClickListener(this);
        listContainer.setOnItemClickListener(this);
    }

    /**
     * Inflates the retry layout only while the stub still has a parent, which is true only before
     * its first inflation. Later calls just switch visibility.
     */
    private void initNetError() {
        if (noNet.getParent() != null) {
            View view = noNet.inflate();
            LinearLayout container = view.findViewById(R.id.container);
            container.setOnClickListener(this);
        }
        noNet.setVisibility(View.VISIBLE);
        motherChild.setVisibility(View.GONE);
    }

    /**
     * Inflation, adapter creation and listener wiring happen only on the first successful
     * response. Every call shows the content and hides the retry view.
     */
    private void initPage() {
        if (motherChild.getParent() != null) {
            View view = motherChild.inflate();
            gridContainer = view.findViewById(R.id.grid_container);
            listContainer = view.findViewById(R.id.list_container);
            bookAdapter = new BookDirectoryAdapter();
            bookAdapter.initAdapter(getActivity(), R.layout.adapter_book_directory, dirOne);
            listContainer.setAdapter(bookAdapter);

            adapter = new MotherChildListAdapter();
            adapter.initAdapter(getActivity(), R.layout.adapter_mother_child_item, dirTwo);
            gridContainer.setAdapter(adapter);
            setEvent();
        }
        noNet.setVisibility(View.GONE);
        motherChild.setVisibility(View.VISIBLE);
    }

    /**
     * Both views send clicks here, so the parent view id tells them apart.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.list_container:
                // Tapping the row that is already selected changes nothing. Otherwise, for example
                // going from row 0 to row 2, row 0 is unmarked, row 2 is marked and the grid is
                // refilled from map entry 2.
                if (pos != position) {
                    dirOne.get(position).setSelected(false);
                    position = pos;
                    dirOne.get(position).setSelected(true);
                    bookAdapter.notifyDataSetChanged();
                    dirTwo.clear();
                    dirTwo.addAll(map.get(this.position));
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.grid_container:
                // pos indexes dirTwo, the children of the selected row, and that child is handed
                // to the book list screen.
                ValuableBookListActivity_.intent(this).item(dirTwo.get(pos)).start();
                break;
        }
    }

    @Override
    public void showNetErrorUI() {
        initNetError();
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
        showToastSafe(msg);
    }

    /**
     * A null result changes nothing. An empty result clears dirOne but notifies neither adapter.
     */
    @Override
    public void changeUI(List<DirectoryItem> directoryItems, int which) {
        initPage();
        if (directoryItems != null) {
            dirOne.clear();
            if (directoryItems != null && !directoryItems.isEmpty()) {
                // The item at the kept position is marked selected before it is copied into
                // dirOne, so the list highlights it on the first draw.
                directoryItems.get(position).setSelected(true);
                dirOne.addAll(directoryItems);
                for (int i = 0; i < directoryItems.size(); i++) {
                    // Entries are keyed by index and overwritten on each load; the map is never
                    // cleared, so keys beyond the new list's size keep older children.
                    map.put(i, directoryItems.get(i).getChilds());
                }
                dirTwo.clear();
                dirTwo.addAll(map.get(this.position));
                adapter.notifyDataSetChanged();
                bookAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackClick() {

    }

    /**
     * The title bar's right action opens the search screen; the back action does nothing.
     */
    @Override
    public void onRightClick() {
        SearchValuableBookActivity_.intent(this).start();
    }

    /**
     * Only the retry layout is handled here, and it repeats the directory request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                presenter.getBookDirectory(ConstantValues.Request.GET_BOOK_DIRECTORY);
                break;
        }
    }
}
