/*
 * Shows one book's article and its share and collect menu. The book id from the intent loads the
 * page in the web view and also requests the book detail, which provides the collect state and the
 * share data. Each title-bar tap rebuilds a popup menu from isCollect. Its share action opens the
 * share board, and its collect action sends an add or delete request. changeUI applies the results
 * of those requests and of the detail to isCollect and share. A login event reloads the detail,
 * and onActivityResult passes results to the share SDK.
 */
package com.velveto.ui.activity;

import android.content.Intent;

import com.velveto.R;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.BookDetail;
import com.velveto.pojo.MoreOperate;
import com.velveto.pojo.Share;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IMyCollectionPresenter;
import com.velveto.presenter.IValuableBookPresenter;
import com.velveto.presenter.MyCollectionPresenterImpl;
import com.velveto.presenter.ValuableBookPresenterImpl;
import com.velveto.ui.view.CollectionPopupWindow;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.ui.view.X5WebView;
import com.velveto.utils.ABTextUtil;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.LogUtils;
import com.velveto.view.IView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_valuable_book_detail)
public class ValuableBookDetailActivity extends BaseActivity implements IView {
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    X5WebView webView;
    @Pref
    UserPref_ userPref;
    /**
     * The book id from the intent. ValuableBookListActivity sets it from the tapped item. It is 0
     * if the extra is absent.
     */
    @Extra
    int id;
    /**
     * Replaced on every title-bar tap. The field keeps the latest popup so onDestroy can dismiss
     * it.
     */
    CollectionPopupWindow popupWindow;
    /**
     * isCollect is -1 until the book detail (GET_BOOK_DETAIL) arrives, 0 when not collected and 1 when
     * collected. While it is -1, the menu offers only sharing.
     */
    int isCollect = -1;
    /**
     * Stays null until the detail arrives. Until then the share item does nothing.
     */
    Share share;
    IValuableBookPresenter presenter;
    @AfterViews
    void initPage(){
        if (!isInit){
            isInit = true;
            setEvent();
            presenter = new ValuableBookPresenterImpl(this);
            // GET_BOOK_DETAIL returns the detail handled in changeUI. The result of
            // COUNT_READ_NUMBER, the read count, is not handled there.
            presenter.getBookDetail(id,ConstantValues.Request.GET_BOOK_DETAIL);
            presenter.countReadNumber(id,ConstantValues.Request.COUNT_READ_NUMBER);
            // The web page is addressed by the same book id, passed as a query parameter. It loads
            // regardless of the detail request.
            webView.loadUrl("https://books.example/html/article.html?aid="+id);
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
                popupWindow = new CollectionPopupWindow(ValuableBookDetailActivity.this);
                // Operation id 2 is the collect toggle and id 1 is share. With isCollect still -1,
                // the menu holds only the share item.
                List<MoreOperate> operates = new ArrayList<>();
                if (isCollect == 0){
                    operates.add(new MoreOperate(2,R.drawable.collect,"添加收藏"));
                }else if (isCollect == 1){
                    operates.add(new MoreOperate(2,R.drawable.collect,"取消收藏"));
                }
                operates.add(new MoreOperate(1,R.drawable.share,"分享"));
                popupWindow.setOperates(operates);
                popupWindow.setOnClickListener(new CollectionPopupWindow.OnClickListener() {
                    @Override
                    public void onClick(int id) {
                        // This id parameter is the operation id and hides the book-id field. That
                        // is why the request map below uses ValuableBookDetailActivity.this.id.
                        switch (id){
                            case 1:
                                if (share != null){
                                    showShareBoard(share);
                                }
                                break;
                            case 2:
                                // The collection state changes only when changeUI gets
                                // ADD_COLLECTION or DELETE_COLLECTION, not when the request is
                                // sent.
                                IMyCollectionPresenter presenter = new MyCollectionPresenterImpl(ValuableBookDetailActivity.this);
                                if (isCollect == 0){
                                    // Add and delete send the same body: the book id with type
                                    // "book".
                                    Map<String,Object> map = new HashMap<>();
                                    map.put("id",ValuableBookDetailActivity.this.id);
                                    map.put("type","book");
                                    presenter.addCollection(map,ConstantValues.Request.ADD_COLLECTION);
                                }else if (isCollect == 1){
                                    Map<String,Object> map = new HashMap<>();
                                    map.put("id",ValuableBookDetailActivity.this.id);
                                    map.put("type","book");
                                    presenter.deleteCollection(map,ConstantValues.Request.DELETE_COLLECTION);
                                }
                                break;
                        }
                    }
                });
                if (!popupWindow.isShowing()){
                    // The popup is shifted right by the screen width minus 140 dp. For example,
                    // 1080 px at density 3 gives 1080 - 420 = 660 px.
                    popupWindow.showAsDropDown(titleActionBar,getResources().getDisplayMetrics().widthPixels-ABTextUtil.dip2px(ValuableBookDetailActivity.this,140),0);
                }else {
                    popupWindow.dismiss();
                }
            }
        });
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

        showToastSafe(msg);
    }

    @Override
    public void changeUI(Object o, int which) {
        switch (which){
            // Results of the collect and uncollect requests ignore o and only set isCollect and
            // show a toast.
            case ConstantValues.Request.ADD_COLLECTION:
                showToastSafe(getResources().getString(R.string.collection_success));
                isCollect = 1;
                break;
            case ConstantValues.Request.DELETE_COLLECTION:
                showToastSafe(getResources().getString(R.string.cancel_collection));
                isCollect = 0;
                break;
            case ConstantValues.Request.GET_BOOK_DETAIL:
                if (o != null && o instanceof BookDetail){
                    BookDetail detail = (BookDetail)o;
                    // The server value is used directly. The menu shows a collect item only when
                    // it is 0 or 1.
                    isCollect = detail.getIs_collection();
                    this.share = detail.getShare();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup and the web view are released when the activity is destroyed. Each is checked
        // for null because the popup exists only after a title-bar tap.
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        if (webView != null){
            webView.destroy();
        }

    }
    private void showShareBoard(Share share){
        // The share board shows no indicator, cancel button or title, and its items are circular.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setIndicatorVisibility(false);
        config.setCancelButtonVisibility(false);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setTitleVisibility(false);
        // The shared link, title, description and thumbnail all come from the Share object in the
        // book detail.
        UMWeb web = new UMWeb(share.getUrl());

        web.setTitle(share.getTitle());//标题
        web.setDescription(share.getContent());
        web.setThumb(new UMImage(this, share.getImgurl()));
        //自定义按钮的显示
        new ShareAction(ValuableBookDetailActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                .setCallback(new MyUMShareListener())
                .open(config);
    }
    /**
     * Success and error each show a toast, and errors are also logged. Start and cancel do
     * nothing.
     */
    class MyUMShareListener implements  UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToastSafe("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            showToastSafe("分享失败");
            LogUtils.e(throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets results back from other apps through this method, and without it
        // MyUMShareListener would not be called for those shares.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * After a login (state 1), the detail is fetched again so isCollect reflects the new user.
     * Logout (state 0) leaves the screen as it is.
     */
    public void onEvent(LoginStateChangeEvent event){
        if (event != null){
            if (event.state == 1){
                presenter.getBookDetail(id,ConstantValues.Request.GET_BOOK_DETAIL);
            }
        }
    }
}
