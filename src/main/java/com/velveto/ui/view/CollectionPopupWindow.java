/*
 * Shows a popup holding a vertical list of MoreOperate entries. The entries are copied into a list
 * that is shared with the adapter. A tap on an entry closes the popup and passes that entry's id
 * to the registered OnClickListener.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velveto.R;
import com.velveto.adapter.CollectAndShareAdapter;
import com.velveto.adapter.OnItemClickListener;
import com.velveto.pojo.MoreOperate;

import java.util.ArrayList;
import java.util.List;

public class CollectionPopupWindow extends PopupWindow implements OnItemClickListener {


    private Context context;

    /**
     * The adapter keeps this same list, so setOperates changes it in place rather than replacing
     * it.
     */
    private List<MoreOperate> operates = new ArrayList<>();

    CollectAndShareAdapter adapter;

    OnClickListener onClickListener;

    public CollectionPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    public void setOperates(List<MoreOperate> operates) {
        this.operates.clear();
        this.operates.addAll(operates);
        // The adapter is created in the constructor, so this works on any constructed instance; a
        // null argument is not accepted by addAll.
        adapter.notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void  initPop(){
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_collection, null);

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // The transparent background, focus and outside touch together let a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        adapter = new CollectAndShareAdapter(operates, context);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        this.setAnimationStyle(R.style.popstyle);
    }

    @Override
    public void doClick(int pos) {
        dismiss();
        // Dismisses first, then reports the id; with no listener set the tap only closes the
        // popup.
        if(onClickListener != null)onClickListener.onClick(operates.get(pos).getId());
    }

    public interface OnClickListener{
        void onClick(int id);
    }

}
