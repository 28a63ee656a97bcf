/*
 * Shows the welcome pages and then moves on to the main screen. The bundled images are shown at
 * once while the boot-image list is requested. changeUI then replaces them with the server's image
 * URLs, or with two launcher icons when the response is null or empty. WelcomePageView calls
 * doNext when the user moves on, which opens MainActivity and closes this screen.
 */
package com.velveto.ui.activity;

import com.velveto.R;
import com.velveto.pojo.BootPage;
import com.velveto.presenter.IOtherPresenter;
import com.velveto.presenter.OtherPresenterImpl;
import com.velveto.ui.view.WelcomePageView;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity implements WelcomePageView.GoNextListener,IView<List<BootPage>> {
    @ViewById
    WelcomePageView welcomePage;
    IOtherPresenter presenter;
    List<BootPage> list = new ArrayList<>();
    @AfterViews
    void initPage(){
        if (!isInit){
            presenter = new OtherPresenterImpl(this);
            // The three bundled images are shown until changeUI replaces them with the server
            // response.
            welcomePage.setImageResourceId(new int[]{R.drawable.welcome1,R.drawable.welcome2,R.drawable.welcome3});
            welcomePage.setListener(this);
            presenter.getBootImageList(ConstantValues.Request.GET_BOOT_IMAGE_LIST);
        }
    }
    @Override
    public void doNext() {
        // finish removes the welcome screen from the back stack.
        MainActivity_.intent(this).start();
        finish();
    }

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {

    }

    @Override
    public void stopProcess() {

    }

    @Override
    public void showFailUI(int code, String msg) {

    }

    @Override
    public void changeUI(List<BootPage> bootPage, int which) {
        if (bootPage != null && !bootPage.isEmpty()){
            list.clear();
            list.addAll(bootPage);
            // The image URLs are kept in the server's order, one for each page.
            String[] url = new String[bootPage.size()];
            for (int i=0; i<bootPage.size(); i++){
                url[i] = bootPage.get(i).getImage();
            }
            welcomePage.setImageUrl(url);
        }else {
            // A null or empty response replaces the bundled images with two launcher icons.
            welcomePage.setImageResourceId(new int[]{R.drawable.ic_launcher,R.drawable.ic_launcher});
        }

    }

}
