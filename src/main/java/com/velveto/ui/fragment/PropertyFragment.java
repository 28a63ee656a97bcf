/*
 * Shows a vertical list of Property items passed in as a fragment argument, or an empty-state
 * placeholder when the argument is null or empty. The list is copied into its own dataSource,
 * which backs the adapter.
 */
package com.velveto.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.velveto.R;
import com.velveto.adapter.PropertyRecyclerAdapter;
import com.velveto.pojo.Property;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_property)
public class PropertyFragment extends BaseFragment {

    @ViewById
    RecyclerView propertyList;
    @ViewById
    ViewStub noProperty;

    PropertyRecyclerAdapter adapter;

    @FragmentArg
    ArrayList<Property> properties;

    List<Property> dataSource = new ArrayList<>();

    @AfterViews
    void init(){
        // Setup runs only while isInit is false; this method never sets it.
        if (!isInit) {
            if(properties != null && !properties.isEmpty()) {
                dataSource.clear();
                // Copies into dataSource, so the adapter holds this fragment's list rather than
                // the argument list itself.
                dataSource.addAll(properties);
                adapter = new PropertyRecyclerAdapter(dataSource, getContext());
                propertyList.setAdapter(adapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                propertyList.setLayoutManager(layoutManager);

                noProperty.setVisibility(View.GONE);
                propertyList.setVisibility(View.VISIBLE);
            }
            else showNoData();
        }
    }

    private void showNoData() {
        // A ViewStub loses its parent once inflated, so this inflates the placeholder only the
        // first time and later calls just toggle visibility.
        if(noProperty.getParent() != null){
            noProperty.inflate();
        }
        propertyList.setVisibility(View.GONE);
        noProperty.setVisibility(View.VISIBLE);
    }
}
