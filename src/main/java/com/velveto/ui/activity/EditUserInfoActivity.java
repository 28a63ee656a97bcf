/*
 * Lets the signed-in user view and edit a profile: name, address, gender, ID card number, QQ,
 * WeChat and avatar. init fills the fields from MainApp.userInfo, and text watchers record each
 * field that differs into a static map while writing the new value into that same shared UserInfo
 * object. An avatar picked from the gallery or taken with the camera is compressed on a background
 * thread. MyHandler then shows it on the main thread and flags it for upload. A throttled save
 * checks name and ID card, adds the avatar upload fields and hands the map to the presenter. The
 * presenter calls back changeUI on success, which persists and finishes, or showFailUI on failure,
 * which reloads MainApp.userInfo from the saved JSON.
 */
package com.velveto.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.pojo.CommonSelectBean;
import com.velveto.pojo.UserInfo;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.IDCard;
import com.velveto.utils.ImageUtils;
import com.velveto.utils.LogUtils;
import com.velveto.view.IView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;

@EActivity(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener ,IView {

    @ViewById
    TitleActionBar titleActionBar;

    @ViewById
    CircleImageView myImage ;

    @ViewById
    TextView nameTip ;
    @ViewById
    TextView idcardTip ;

    @ViewById
    EditText name ;
    @ViewById
    EditText address ;
    @ViewById
    EditText sex ;
    @ViewById
    EditText idcard ;
    @ViewById
    EditText qq ;
    @ViewById
    EditText wx ;

    @ViewById
    Button save ;
    @ViewById
    Button edit ;
    @ViewById
    RelativeLayout nameContainer ;
    @ViewById
    RelativeLayout idcardContainer ;
    @ViewById
    RelativeLayout addressContainer ;
    @ViewById
    RelativeLayout sexContainer ;
    @ViewById
    RelativeLayout qqContainer ;
    @ViewById
    RelativeLayout wxContainer ;
    @ViewById
    ImageView editAddressImg ;
    @ViewById
    ImageView editNameImg ;
    @ViewById
    ImageView editIdcardImg ;
    @ViewById
    ImageView editQqImg ;
    @ViewById
    ImageView editWxImg ;
    @ViewById
    ImageView editSexImg ;
    /**
     * Holds pending changes keyed by request field name (name, address, gender, idcard, qq, wx),
     * plus need_upload and the avatar upload fields. It is static so the static MyHandler can
     * reach it, which also lets it outlive the activity.
     */
    static Map<String,Object>  map = new HashMap<String,Object>() ;

    @Pref
    static UserPref_ userPref ;

    /**
     * Options for the gender picker; the ids "0", "1" and "2" are the same gender codes that
     * initPage and the sex watcher convert to and from the labels.
     */
    ArrayList<CommonSelectBean> selectBean = new ArrayList<CommonSelectBean>();

    @AfterInject
    void initData(){
        selectBean.clear();
        selectBean.add(new CommonSelectBean("0","保密",0));
        selectBean.add(new CommonSelectBean("1","男",0));
        selectBean.add(new CommonSelectBean("2","女",0));
    }

    /**
     * After init this is the very object held in MainApp.userInfo, so watcher edits change the
     * app-wide copy directly until it is reloaded from the pref or saved.
     */
    static UserInfo userInfo;
    IUserCenterPresenter presenter ;
    @AfterViews
    void init(){
        if(!isInit){
            isInit = true ;
            // Nothing left unsaved on an earlier visit is sent again.
            map.clear();
            // Watchers are attached before initPage fills the fields, so each setText there fires
            // one. Because that text equals the stored value, including null turning into empty
            // text, these calls only remove keys from the map.
            setEvent();//事件设置
            userInfo = MainApp.userInfo ;
            presenter = new UserCenterPresenterImpl(this) ;
            initPage(userInfo);
            // Created on the main thread, so the handler runs its messages on the main looper even
            // when they are sent from the compression threads.
            handler = new MyHandler(this) ;
        }
    }

    private void initPage(UserInfo userInfo){
        if(null != userInfo){

            // An edit time of "0" means the field was never changed, and only then is its
            // container clickable and the once-only tip shown. Any other value, null included,
            // locks the field.
            if("0".equals(userInfo.getName_edittime())){
                nameContainer.setOnClickListener(this);
                nameTip.setText(getResources().getString(R.string.only_edit_once));
                editNameImg.setVisibility(View.VISIBLE);
            }else {
                editNameImg.setVisibility(View.INVISIBLE);
                nameContainer.setOnClickListener(null);
                nameTip.setText("");
            }
            name.setText(userInfo.getName());
            address.setText(userInfo.getAddress());
            // Code "0" shows 保密 and "1" shows 男; any other value, null included, shows 女.
            sex.setText("0".equals(userInfo.getGender())?"保密":("1".equals(userInfo.getGender())?"男":"女"));
            if("0".equals(userInfo.getIdcard_edittime())){
                idcardTip.setText(getResources().getString(R.string.only_edit_once));
                idcardContainer.setOnClickListener(this);
                editIdcardImg.setVisibility(View.VISIBLE);
            }else {
                idcardTip.setText("");
                idcardContainer.setOnClickListener(null);
                editIdcardImg.setVisibility(View.INVISIBLE);
            }
            idcard.setText(userInfo.getIdcard());
            qq.setText(userInfo.getQq());
            wx.setText(userInfo.getWx());
            // The placeholder shows until the avatar loads, then the bitmap is wrapped in a
            // circular RoundedBitmapDrawable instead of being set as is.
            Glide.with(this).load(userInfo.getAvatar()).asBitmap().placeholder(R.drawable.my_default_).fitCenter().into( new BitmapImageViewTarget(myImage ){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),  resource);
                    circularBitmapDrawable.setCircular(true);
                    myImage.setImageDrawable(circularBitmapDrawable);
                }
            });

        }
    }

    /**
     * 设置一些事件监听
     */
    private void setEvent() {
        titleActionBar.setListener(new TitleActionBar.OnClickListener() {
            @Override
            public void onBackClick() {
                // Reloading from the saved JSON drops the edits the watchers wrote into the shared
                // object, so leaving without saving restores the last persisted profile.
                MainApp.userInfo = new Gson().fromJson(userPref.userJson().get(),UserInfo.class) ;
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // The name and ID card containers are missing here on purpose of flow: initPage decides
        // whether they get this listener.
        myImage.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        sexContainer.setOnClickListener(this);
        qqContainer.setOnClickListener(this);
        wxContainer.setOnClickListener(this);
        // In RxJava an exception thrown from onNext is routed to onError, which ends the
        // subscription, so after that the button no longer triggers doSubmit.
        RxView.clicks(save)
                .throttleFirst(1, TimeUnit.SECONDS)//1秒钟内只允许点击一次
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onNext(Void aVoid) {
                        doSubmit();
                    }
                });
        // One watcher class serves all six fields, telling them apart by the view id passed in.
        name.addTextChangedListener(new MyTextWatcher(name.getId()));
        address.addTextChangedListener(new MyTextWatcher(address.getId()));
        sex.addTextChangedListener(new MyTextWatcher(sex.getId()));
        idcard.addTextChangedListener(new MyTextWatcher(idcard.getId()));
        qq.addTextChangedListener(new MyTextWatcher(qq.getId()));
        wx.addTextChangedListener(new MyTextWatcher(wx.getId()));
    }

    @Override
    public void onClick(View v) {
        // A field container enables and focuses its EditText, while the gender container opens a
        // picker whose choice arrives in onActivityResult.
        switch (v.getId()){
            case R.id.my_image :
                showChooseImageDialog() ;
                break ;
            case R.id.name_container :
                name.setEnabled(true);
                name.requestFocus();
                name.setFocusable(true);
                break ;
            case R.id.address_container :
                address.setEnabled(true);
                address.requestFocus();
                address.setFocusable(true);
                break ;
            case R.id.sex_container :
                // The picker gets the three gender options; its result comes back under
                // REQUEST_CODE_SELECT_SEX.
                SelectSingleItemActivity_.intent(this).listData(selectBean).startForResult(REQUEST_CODE_SELECT_SEX);;

                break ;
            case R.id.idcard_container :
                idcard.setEnabled(true);
                idcard.requestFocus();
                idcard.setFocusable(true);
                //清空inputType，再由DigitsKeyListener限定只能输入数字和X
                idcard.setInputType(InputType.TYPE_NULL);
                //自定义inputType
                idcard.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
                break ;
            case R.id.qq_container :
                qq.setEnabled(true);
                qq.requestFocus();
                qq.setFocusable(true);
                break ;
            case R.id.wx_container :
                wx.setEnabled(true);
                wx.requestFocus();
                wx.setFocusable(true);
                break ;
        }
    }
    private String filePath ;
    private String cameraFilePath ;
    /**
     * The three request codes must stay distinct, because onActivityResult switches on them to
     * tell gallery, camera and gender results apart.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0 ;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1 ;
    private static final int REQUEST_CODE_SELECT_SEX = 2 ;

    /**
     * 显示圖片選擇框
     */
    private void showChooseImageDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        alertDialog.setTitle("");
        alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 of R.array.options opens the gallery; any other index opens the camera.
                if (which == 0) {
                    // 本地相册找
                    // 设置文件类型
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                } else {
                    // 启动相机程序
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    dir.mkdirs();
                    // The name is fixed, so each capture overwrites the same DCIM file. The path
                    // is kept in a field because onActivityResult needs it when the camera returns
                    // no data.
                    cameraFilePath = dir.getAbsolutePath() + File.separator + "upload-image.jpg" ;
                    // The camera app writes the file through the app's provider.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EditUserInfoActivity.this, ConstantValues.FILE_PROVIDER, new File(cameraFilePath)));
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE) ;
                }
            }
        });

        alertDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picResult = null ;
        // A cancelled or failed request leaves picResult null, so neither image branch starts a
        // thread.
        switch (requestCode){
            case REQUEST_CODE_PICK_IMAGE ://选择图片
                if (data != null && resultCode == RESULT_OK) {
                    picResult = data.getData();
                }
                if (picResult != null) {
                    final Uri pickedUri = picResult ;
                    // Path lookup and compression run off the main thread; only the 1011 message,
                    // which MyHandler handles on the main looper, touches views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            filePath = getRealFilePath(EditUserInfoActivity.this, pickedUri);
                            if (compressImage()) {
                                handler.sendEmptyMessage(1011) ;
                            }
                        }
                    }).start() ;
                }
                break ;
            case REQUEST_CODE_IMAGE_CAPTURE :
                if (data != null && resultCode == RESULT_OK) {
                    picResult = data.getData();
                }
                // When the result is OK but carries no URI, as with camera apps given
                // EXTRA_OUTPUT, the file at cameraFilePath is used if it exists.
                if (picResult == null &&  resultCode == RESULT_OK) {// 返回为空，用户设置了保存路径
                    {
                        File f = new File(cameraFilePath);
                        if (f.exists()) {
                            picResult = Uri.fromFile(f);
                        }
                    }
                }
                if (picResult != null) {
                    // The camera file path is already known, so it skips getRealFilePath and is
                    // compressed directly.
                    filePath = cameraFilePath ;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (compressImage()) {
                                handler.sendEmptyMessage(1011) ;
                            }
                        }
                    }).start() ;
                }
                break ;
            case REQUEST_CODE_SELECT_SEX : //性别选择
                if(resultCode == RESULT_OK){
                    CommonSelectBean bean = data.getParcelableExtra("Item") ;
                    // setText fires the sex watcher, which records gender when the label differs
                    // from the stored one and removes it when equal. The put below then stores the
                    // id anyway, so choosing 男 over a stored "1" still sends gender=1.
                    sex.setText(bean.getName());
                    String key = "gender" ;
                    map.put(key,bean.getId()) ;
                }
                break ;
        }
    }

    /**
     * Returns the path of a null-scheme or file URI as is, and looks up the media _data column for
     * a content URI. Any other scheme, an empty cursor or a missing column yields null.
     */
    private static String getRealFilePath(Context ctx, Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the _data column is requested; the cursor is closed whether or not a row was
            // found.
            Cursor cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    MyHandler handler ;

    // The camera may outlive this instance: its output path comes back with the recreated one.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath", cameraFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring here puts back the camera path before the capture result is handled by the
        // recreated activity.
        cameraFilePath = savedInstanceState.getString("cameraFilePath");
    }

    /**
     * Nothing is shown for a network error; the progress dialog is handled through stopProcess.
     */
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
    public void showFailUI(int  type,String  str) {
        showToastSafe(str);
        // Only MainApp.userInfo is reset. The userInfo field keeps the edited object and the map
        // keeps its keys, so pressing save again resends the same changes.
        MainApp.userInfo = new Gson().fromJson(userPref.userJson().get(),UserInfo.class) ;
    }

    /**
     * The edit time of name or ID card, when sent, becomes the current millis, so it is no longer
     * "0". The next initPage then locks that field. The mutated userInfo becomes MainApp.userInfo
     * again (a failed save replaced it) and is persisted as the new saved JSON.
     */
    @Override
    public void changeUI(Object obj, int  type) {
        showToastSafe("保存成功");
        if(map.containsKey("name")) userInfo.setName_edittime(""+System.currentTimeMillis());
        if(map.containsKey("idcard")) userInfo.setIdcard_edittime(""+System.currentTimeMillis());
        MainApp.userInfo = userInfo ;
        userPref.userJson().put(new Gson().toJson(userInfo)) ;
        // The result carries no extras; the updated profile travels through MainApp.userInfo and
        // the pref instead.
        Intent intent = new Intent() ;
        setResult(RESULT_OK,intent);
        finishSelf();
    }

    /**
     * Checks in order and toasts only the first problem: empty name, empty ID card, then an ID
     * card that fails validation. It checks the text on screen whether or not it changed, so an
     * unchanged, locked ID card must still be valid.
     */
    private boolean checkSubmit(){//姓名，身份证
        boolean flag = false ;
        if(TextUtils.isEmpty(name.getText().toString())){
            showToastSafe("请填写姓名") ;
        }else if(TextUtils.isEmpty(idcard.getText().toString())){
            showToastSafe("请填写身份证号码") ;
        }else {
            boolean idcardValid = false ;
            try {
                // An exception from the validator leaves idcardValid false, so it counts as
                // invalid input.
                idcardValid = IDCard.IDCardValidate(idcard.getText().toString()) ;
            }catch (Exception e){
            }

            if(!idcardValid){
                showToastSafe("身份证填写有误");
            }else {
                flag =true ;
            }
        }
        return flag ;
    }
    private void doSubmit(){//提交修改
        if(checkSubmit()){
            // need_upload is set only by MyHandler after a successful compression; without it no
            // avatar fields are added.
            if(map.get("need_upload") != null && (boolean)map.get("need_upload")){
                map.put("type","avatar") ;
                map.put("is_base64",0) ;
                map.put("compress","w750");
                // imagePath is the file from the last compression that succeeded.
                File file = new File(imagePath) ;
                map.put("file",file);
            }
            // The map is sent even if no field changed; it may then hold nothing beyond keys from
            // earlier edits in this visit.
            presenter.editUserInfo(map,ConstantValues.Request.EDIT_USER_INFO) ;

        }
    }


    /**
     * 压缩图片选择图片信息
     * Returns false when the picked image could not be decoded or written.
     */
    private boolean compressImage() {
        // Output goes to an aiwei folder inside the app's files directory; mkdir creates only that
        // last level, as the files directory already exists.
        String path = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "aiwei" + File.separator;
        if(!new File(path).exists()){
            new File(path).mkdir();
        }
        // Millisecond timestamps give each compression its own file, so earlier outputs are left
        // in place.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String outPath = path + sdf.format(new Date()) + ".jpg";
        Bitmap bitmap = ImageUtils.compressImageFromFile(filePath, 200, 200);
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(outPath);
            // If decoding returned null, this call throws, the catch logs it, and written stays
            // false.
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }finally {
            try {
                if(fos != null){
                    fos.flush();
                    fos.close();
                }
                // The bitmap is recycled because only the written file is used afterward.
                if(bitmap!= null){
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // A failed pick keeps the image an earlier pick produced.
        if (written) {
            imagePath = outPath;
        }
        return written;
    }
    /**
     * Static so MyHandler can read it without the activity; it is written by the compression
     * thread and then read on the main thread after the 1011 message.
     */
    static String imagePath;

    /**
     * 静态Handler，以弱引用持有Activity
     */
    static class MyHandler extends Handler {
        /**
         * The weak reference stops a pending message from keeping a finished activity alive; if it
         * has been collected, the message is dropped.
         */
        private WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // 1011 is the only message, sent after a compression that wrote its file.
            switch (msg.what) {
                case 1011://选择图片回调信息
                    EditUserInfoActivity activity = (EditUserInfoActivity) weakReference.get();
                    if (activity == null) {
                        break;
                    }
                    ImageUtils.showCircleImage(activity,activity.myImage,imagePath);
                    map.put("need_upload",true) ;
                    // The avatar becomes the local file path, and changeUI persists it with that
                    // value after a successful save.
                    EditUserInfoActivity.userInfo.setAvatar(imagePath);
                    break;
            }
        }
    }
    /**
     * Each change compares the field's text with the value currently in userInfo, records it in
     * the map when it differs, and writes it into userInfo so the next comparison uses it.
     */
    class MyTextWatcher implements TextWatcher {

        private int resId ;

        public MyTextWatcher(int resId) {
            this.resId = resId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (resId){
                case R.id.name :
                    // The baseline here is userInfo, which this same branch overwrites. So the map
                    // always holds the latest non-empty text that differs from the previous value,
                    // and an empty field drops the key. For example, typing "ab" over "a" puts
                    // name=ab. Erasing back to "a" then puts name=a, not a removal. The other
                    // fields below follow the same rule, except that address, QQ and WeChat,
                    // emptied from a value, put the empty text, so the server clears them too.
                    if(!"".equals(s.toString()) && !s.toString().equals(userInfo.getName())){//两者不相等
                        String key = "name" ;
                        map.put(key,s.toString()) ;
                        userInfo.setName(s.toString());
                    }else {
                        String key = "name" ;
                        if(map.containsKey(key)){
                            map.remove(key) ;
                        }
                    }
                    break ;
                case R.id.address :
                    // With no stored address and an empty field, neither side has text, so the key
                    // is removed rather than sending an empty string.
                    if((!"".equals(s.toString()) || !TextUtils.isEmpty(userInfo.getAddress())) && !s.toString().equals(userInfo.getAddress())){//两者不相等
                        String key = "address" ;
                        map.put(key,s.toString()) ;
                        userInfo.setAddress(s.toString());
                    }else {
                        String key = "address" ;
                        if(map.containsKey(key)){
                            map.remove(key) ;
                        }
                    }
                    break ;
                case R.id.sex :
                    // The stored code is turned into a label the same way initPage does, so the
                    // label set there compares equal and records nothing.
                    String storedSex = "" ;
                    if("0".equals(userInfo.getGender()) )storedSex = "保密" ;
                    else if("1".equals(userInfo.getGender())) storedSex = "男"  ;
                    else storedSex = "女";
                    if(!"".equals(s.toString()) && !s.toString().equals(storedSex)){//两者不相等
                        String chsSex = s.toString() ;
                        String key = "gender" ;
                        // The label maps back as 男 to "1", 女 to "2" and any other text to "0"; for
                        // example, 保密 over a stored "1" puts gender=0.
                        map.put(key,chsSex.equals("男")?"1":(chsSex.equals("女")?"2":"0")) ;
                        userInfo.setGender(s.toString().equals("男")?"1":(s.toString().equals("女")?"2":"0"));
                    }else {
                        String key = "gender" ;
                        if(map.containsKey(key)){
                            map.remove(key) ;
                        }
                    }
                    break ;
                case R.id.idcard :
                    // The ID card is recorded on every keystroke, so the map may hold partial text
                    // while typing; checkSubmit validates only the final value.
                    if(!"".equals(s.toString()) && !s.toString().equals(userInfo.getIdcard())){//两者不相等
                        String key = "idcard" ;
                        map.put(key,s.toString()) ;
                        userInfo.setIdcard(s.toString());
                    }else {
                        String key = "idcard" ;
                        if(map.containsKey(key)){
                            map.remove(key) ;
                        }
                    }
                    break ;
                case R.id.qq :
                    if((!"".equals(s.toString()) || !TextUtils.isEmpty(userInfo.getQq())) && !s.toString().equals(userInfo.getQq())){//两者不相等
                        String key = "qq" ;
                        map.put(key,s.toString()) ;
                        userInfo.setQq(s.toString());
                    }else {
                        String key = "qq" ;
                        if(map.containsKey(key)){
                            map.remove(key) ;
                        }
                    }
                    break ;
                case R.id.wx :
                    // QQ above and WeChat here follow the address rule: emptying a stored value
                    // records the empty text, while an empty field with nothing stored removes the
                    // key.
                    if((!"".equals(s.toString()) || !TextUtils.isEmpty(userInfo.getWx())) && !s.toString().equals(userInfo.getWx())){//两者不相等
                        String key = "wx" ;
                        map.put(key,s.toString()) ;
                        userInfo.setWx(s.toString());
                    }else {
                        String key = "wx" ;
                        if(map.containsKey(key)){
                            map.remove(key) ;
                        }
                    }
                    break ;

            }
        }
    }
}
