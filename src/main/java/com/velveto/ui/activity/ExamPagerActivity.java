/*
 * Runs a timed exam: loads the questions for id through one of two presenters chosen by type,
 * groups them into pages by question type for a list adapter, tracks how many are answered, counts
 * down, and submits the chosen options as a JSON-like string. Results come back through changeUI,
 * keyed by request flag. The question load fills datas and starts countDown; the submit result
 * opens SkillCheckoutResultActivity_ and closes this screen. doClick updates selection flags, the
 * answered map and the progress ring. submit is reached from the submit button, from the confirm
 * dialog, or at the end of the countdown, and it stops the countdown before sending.
 */
package com.velveto.ui.activity;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.R;
import com.velveto.adapter.ClassListAdapter;
import com.velveto.pojo.CourseItemExamResult;
import com.velveto.pojo.Exam;
import com.velveto.pojo.ExamPager;
import com.velveto.pojo.ExamQuestion;
import com.velveto.pojo.ExamQuestion2;
import com.velveto.pojo.Question;
import com.velveto.pojo.QuestionOption;
import com.velveto.pojo.Selection;
import com.velveto.presenter.ExamCenterPresenterImpl;
import com.velveto.presenter.IExamCenterPresenter;
import com.velveto.presenter.IMicroCoursePresenter;
import com.velveto.presenter.MicroCoursePresenterImpl;
import com.velveto.ui.view.CircleProgress;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

@EActivity(R.layout.activity_exam_pager)
public class ExamPagerActivity extends BaseActivity implements ClassListAdapter.OnItemClickListener,IView {

    @Extra
    Exam exam;
    @Extra
    int id;//考试id
    @Extra
    int type;//0-代表技能考核，1-代表线上考试
    @ViewById
    TitleActionBar titleActionBar;
    /**
     * Pages shown by the adapter, one per question type. The adapter holds this same list
     * instance, so it is cleared and refilled rather than replaced.
     */
    List<ExamPager> datas = new ArrayList<>();
    @ViewById
    ListView pagerList;
    ClassListAdapter adapter;
    @ViewById
    FrameLayout fContainer;
    @ViewById
    Button submit;
    @ViewById
    CircleProgress progress;
    /**
     * process and remain stay null until createProcessToast inflates the toast layout on the first
     * tap on fContainer.
     */
    TextView process;
    TextView remain;
    Toast processToast;
    /**
     * Number of questions with at least one selected option; doClick keeps it in step with map.
     */
    int alreadyFinish=0;
    /**
     * Maps a question number to whether it currently has a selection, so repeated clicks on one
     * question never count it twice.
     */
    Map<Integer,Boolean> map= new HashMap<>();
    /**
     * Running question number assigned in rebuildData. After a load it equals the total question
     * count, which serves as the progress denominator and appears in the toast and dialog texts.
     */
    int index=0;
    IExamCenterPresenter examPresenter;
    IMicroCoursePresenter coursePresenter;
    /**
     * Read from the loaded Question; countDown treats their difference as a number of seconds.
     */
    long beginTime=0;
    long finishTime=0;
    /**
     * Seconds left, updated on each countdown tick and shown in the progress toast.
     */
    long remainTime;
    Subscription subscription;

    @AfterViews
    void init(){
        if (!isInit){
            progress.setCircleProgressColor(ContextCompat.getColor(this,R.color.green));
            progress.setProgress(0);
            adapter=new ClassListAdapter();
            adapter.initAdapter(this,R.layout.adapter_class_list_item,datas);
            pagerList.setAdapter(adapter);
            setEvent();
            // Each presenter is paired with its own flags: type 0 loads with
            // GET_COURSE_ITEM_QUESTIONS_ and submits with SUBMIT_TEST_RESULT, type 1 loads with
            // GET_COURSE_ITEM_QUESTIONS and submits with SUBMIT_EXAM_RESULT. changeUI switches on
            // these same values.
            if (type==0){
                coursePresenter=new MicroCoursePresenterImpl(this);
                coursePresenter.getCourseItemQuestions(id,ConstantValues.Request.GET_COURSE_ITEM_QUESTIONS_);
                titleActionBar.setBarTitle(getResources().getString(R.string.skill_checkout));
            }else{
                examPresenter=new ExamCenterPresenterImpl(this);
                examPresenter.getCourseItemQuestions(id,ConstantValues.Request.GET_COURSE_ITEM_QUESTIONS);
                titleActionBar.setBarTitle(exam.getTitle()+"线上考试");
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
        // throttleFirst ignores further taps within one second of a handled one, so rapid taps
        // don't re-show the toast.
        RxView.clicks(fContainer).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                if (processToast==null){
                    createProcessToast();
                }
                process.setText(String.format(getResources().getString(R.string.finish_process),alreadyFinish,index));
                // remainTime is split into whole minutes and leftover seconds, e.g. 125 is shown
                // as 2 and 5.
                remain.setText(String.format(getResources().getString(R.string.remain_time),(remainTime/60)+"分"+(remainTime%60)+"秒"));
                processToast.show();
            }
        });
        RxView.clicks(submit).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                // While some questions are unanswered, the user must confirm in a dialog first;
                // once all index questions are answered, submission goes straight through.
                if (alreadyFinish<index){
                    showExamSubmitDialog();
                }else{
                    submit();
                }
            }
        });
        adapter.setListener(this);
    }

    @Override
    public void doClick(int cPos, int parent, int child) {
        // cPos picks the page, parent picks the question on that page, and child picks the option
        // tapped.
        List<ExamQuestion2> qList=datas.get(cPos).getQuestions();
        boolean single=qList.get(parent).isSingle();
        // On a multi-choice question, only the tapped option is toggled.
        if (!single) {//type=2 多选
            boolean flag=qList.get(parent).getSelections().get(child).isFlag();
            qList.get(parent).getSelections().get(child).setFlag(!flag);
        }else{//单选、判断
            // For single-answer questions the tapped option toggles and every other option clears,
            // so at most one stays selected; tapping the selected one again leaves none.
            List<Selection> list=qList.get(parent).getSelections();
            for (int i=0;i<list.size();i++){
                boolean flag=list.get(i).isFlag();
                if (i==child){
                    list.get(i).setFlag(!flag);
                }else{
                    list.get(i).setFlag(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // A question counts as answered if any of its options is flagged after the change.
        boolean answered=false;
        for (Selection bean:qList.get(parent).getSelections()){
            if (bean.isFlag()){
                answered=true;
                break;
            }
        }
        int qNumber=qList.get(parent).getQuestionNumber();
        // Four cases follow. Answered before and now cleared decrements the count. Answered before
        // and still answered only rewrites true. Unanswered before and now answered increments the
        // count. Otherwise false is recorded.
        if (map.containsKey(qNumber)&&map.get(qNumber)==true){
            if (!answered){
                alreadyFinish--;
                int percent= (int) (((float)alreadyFinish/(float)index)*100);
                progress.setProgress(percent);
                map.put(qNumber,false);
            }else{
                map.put(qNumber,true);
            }
        }else{
            if (answered){
                alreadyFinish++;
                // Integer percentage of answered questions, e.g. 3 of 8 gives (int)(0.375*100) =
                // 37.
                int percent= (int) (((float)alreadyFinish/(float)index)*100);
                progress.setProgress(percent);
                map.put(qNumber,true);
            }else{
                map.put(qNumber,false);
            }
        }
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
    public void showFailUI(int code, String tip) {
        showToastSafe(tip);
    }

    @Override
    public void changeUI(Object beans, int flag) {
        switch (flag){
            case ConstantValues.Request.GET_COURSE_ITEM_QUESTIONS:
            case ConstantValues.Request.GET_COURSE_ITEM_QUESTIONS_://技能考核
                // Any other payload type is ignored, leaving the list and the timer unchanged.
                if (beans!=null&&beans instanceof Question){
                    Question question= (Question) beans;
                    beginTime=question.getBegin_time();
                    finishTime=question.getFinish_time();
                    List<ExamQuestion> questions=question.getQuestions();
                    datas.clear();
                    datas.addAll(rebuildData(questions));
                    adapter.notifyDataSetChanged();
                    // The countdown starts only after the pages are in place, so an automatic
                    // submit always has questions to serialise.
                    countDown(finishTime-beginTime);
                }
                break;
            case ConstantValues.Request.SUBMIT_EXAM_RESULT:
            case ConstantValues.Request.SUBMIT_TEST_RESULT://提交答案
                if (beans!=null&&beans instanceof CourseItemExamResult){
                    CourseItemExamResult result= (CourseItemExamResult) beans;
                    // The exam, the type and the server result are passed on before this screen
                    // finishes.
                    SkillCheckoutResultActivity_.intent(ExamPagerActivity.this)
                            .type(type)
                            .exam(exam)
                            .result(result)
                            .start();
                    finish();
                }
                break;
        }
    }

    /**
     * Groups questions by type in a TreeMap, so pages come out in ascending type order while
     * questions within a page keep their server order. Numbers continue across pages: with two
     * type-1 and three type-2 questions, the first page holds 1 to 2 and the second holds 3 to 5.
     */
    private List<ExamPager> rebuildData(List<ExamQuestion> questions) {
        List<ExamPager> pagers=new ArrayList<>();
        if (questions==null||questions.isEmpty())return pagers;
        Map<Integer,List<ExamQuestion>> map=new TreeMap<>();
        for (ExamQuestion examQuestion:questions){
            if (map.containsKey(examQuestion.getType())){
                List<ExamQuestion> typeList=map.get(examQuestion.getType());
                typeList.add(examQuestion);
            }else{
                List<ExamQuestion> typeList=new ArrayList<>();
                typeList.add(examQuestion);
                map.put(examQuestion.getType(),typeList);
            }
        }
        for (Map.Entry<Integer,List<ExamQuestion>> entry:map.entrySet()){
            ExamPager pager=new ExamPager();
            List<ExamQuestion> list=entry.getValue();
            // Only types 1, 2 and 3 get a class name; a page for any other type has none.
            switch (entry.getKey()){
                case 1:
                    pager.setClassName("单选题");
                    break;
                case 2:
                    pager.setClassName("多选题");
                    break;
                case 3:
                    pager.setClassName("判断题");
                    break;
            }
            if (!list.isEmpty()){
                List<ExamQuestion2> question2List=new ArrayList<>();
                for (ExamQuestion question:list){
                    index++;
                    ExamQuestion2 question2=new ExamQuestion2();
                    question2.setId(question.getId());
                    question2.setQuestionNumber(index);
                    // Every type except 2 is treated as single-answer, and this drives the toggle
                    // rule in doClick.
                    question2.setSingle(question.getType()!=2);
                    question2.setTitle(question.getTitle());
                    List<QuestionOption> options=question.getOptions();
                    // A question with null or empty options gets no selections list.
                    if (options!=null&&!options.isEmpty()){
                        List<Selection> selections=new ArrayList<>();
                        for (QuestionOption option:options){
                            Selection selection=new Selection();
                            selection.setId(option.getId());
                            selection.setItem(option.getTitle());
                            selections.add(selection);
                        }
                        question2.setSelections(selections);
                    }
                    question2List.add(question2);
                }
                pager.setQuestions(question2List);
            }
            pagers.add(pager);
        }
        return pagers;
    }

    private void showExamSubmitDialog() {
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_submit_exam,null);
        TextView content= view.findViewById(R.id.contents);
        content.setText(String.format(getResources().getString(R.string.submit_exam_tip),index,alreadyFinish));
        TextView cancelTv= view.findViewById(R.id.cancel);
        TextView confirmTv= view.findViewById(R.id.confirm);
        // The dialog is 85% of the screen width, e.g. 918 px on a 1080 px wide screen.
        int width=(int) (getResources().getDisplayMetrics().widthPixels*0.85f);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
        final Dialog dialog=new Dialog(this, R.style.dialogStyle);
        dialog.addContentView(view,params);
        // The dialog is not cancelable, so only its cancel and confirm buttons close it.
        dialog.setCancelable(false);
        dialog.show();
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submit();
            }
        });
    }

    private void createProcessToast() {
        View v=LayoutInflater.from(this).inflate(R.layout.toast_look_up_process,null);
        process= v.findViewById(R.id.finish_process);
        remain= v.findViewById(R.id.remain_time);
        processToast=new Toast(this);
        processToast.setDuration(Toast.LENGTH_LONG);
        processToast.setView(v);
        processToast.setGravity(Gravity.CENTER,0,0);
    }

    /**
     * 倒计时
     * @param time 倒计时时间
     */
    private void countDown(long time) {
        // interval fires at once and then every second. take(time+1) keeps ticks 0 to time, and
        // map turns them into remaining seconds from time down to 0. With time 60 that is 61
        // values, 60 down to 0, after which completion calls submit.
        subscription=Observable.interval(0, 1, TimeUnit.SECONDS)
                //限时
                .take((int)time+1)
                //计算剩余时间
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return time - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        submit();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        remainTime=aLong;
                        // The warning fires once, on the tick where 5 seconds remain.
                        if (aLong==5){
                            showToastSafe("考试即将结束");
                        }
                    }
                });
    }

    private void submit() {
        // The countdown is stopped first, so its completion cannot trigger a second submit.
        if (subscription!=null)subscription.unsubscribe();
        StringBuffer answer=new StringBuffer();
        if (datas!=null&&!datas.isEmpty()){
            answer.append("[");
            for (ExamPager pager:datas){
                List<ExamQuestion2> list=pager.getQuestions();
                if (list!=null&&!list.isEmpty()){
                    for (ExamQuestion2 question:list){
                        // Each question becomes an object with its id as q and its selected option
                        // ids as a, e.g. {"q":"12","a":"3,5"}; a is empty when nothing is
                        // selected.
                        answer.append("{").append("\"q\"").append(":").append("\"").append(question.getId()).append("\"").append(",").append("\"a\"").append(":");
                        List<Selection> selections=question.getSelections();
                        StringBuffer buffer=new StringBuffer();
                        for (Selection selection:selections){
                            if (selection.isFlag()){
                                buffer.append(selection.getId()).append(",");
                            }
                        }
                        if (buffer.length()>0){
                            // Drops the trailing comma after the last selected id.
                            buffer=buffer.deleteCharAt(buffer.length()-1);
                            answer.append("\""+buffer+"\"");
                        }else{
                            answer.append("\"\"");
                        }
                        answer.append("}").append(",");
                    }
                }
            }
            // Removes the comma after the last object. When no question was written the buffer is
            // just "[" (length 1), so nothing is removed and the result is "[]". When datas is
            // empty, an empty string is sent.
            if (answer.length()>1){
                answer.deleteCharAt(answer.length()-1);
            }
            answer.append("]");
        }
        // The answer goes to the presenter that init created for the same type, with the flag that
        // changeUI checks for.
        if (type==0){
            coursePresenter.submitExamResult(id,answer.toString(),ConstantValues.Request.SUBMIT_TEST_RESULT);
        }else{
            examPresenter.submitExamResult(id,answer.toString(),ConstantValues.Request.SUBMIT_EXAM_RESULT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops the countdown ticking, and calling submit, after the activity
        // is destroyed.
        if (subscription!=null)subscription.unsubscribe();
    }


}
