/*
 * Shows an alarm notice for a shop and reads it aloud with a speech synthesizer. If the shopName
 * extra is the region-change marker, the page instead tells the user to log in again. Its button
 * then stops WebSocketService and opens LoginActivity. Otherwise the shop's alarm was either
 * cancelled or reassigned by the center, and the text, icon and spoken sentence follow
 * isCancellAlarm. Speech plays three times, through onCompleted restarting it. It is shared with
 * other dialogs through JxApplication.isSpeak, which is cleared on the last completion or in
 * onDestroy.
 */
package com.jx.jiexinprotected;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jx.bean.AlarmZhuanPai;
import com.jx.jxapplication.JxApplication;
import com.jx.service.WebSocketService;
import com.jx.tool.AppVersion;

import de.greenrobot.event.EventBus;

public class DialogActivity extends Activity {
    private String shopName;
    /**
     * True means the alarm was cancelled and false means it was reassigned; it defaults to true
     * when the extra is missing.
     */
    private boolean isCancellAlarm;
    private SpeechSynthesizer mTts;
    /**
     * Number of finished plays; onCompleted replays while it is 2 or less, so the sentence is
     * spoken three times.
     */
    private int count=0;
    private String shopNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppVersion.window_touming(this);
        setContentView(R.layout.activity_dialog);
        JxApplication.addActivity(this);
        Intent intent=getIntent();
        TextView textView=(TextView)findViewById(R.id.textView_service_dialog);
        Button button=(Button)findViewById(R.id.button_service_dialog);
      if(intent!=null){
          shopName=intent.getStringExtra("shopName");
          isCancellAlarm=intent.getBooleanExtra("isCancellAlarm",true);
      }
        // In the alarm case the button stops speech, posts AlarmZhuanPai on EventBus, stops and
        // releases the service's shared sound pool, clears it and closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if("区域变化".equals(shopName)) {
                    toStopService();
                    startActivity(new Intent(DialogActivity.this, LoginActivity.class));
                }else {
                    if(mTts!=null){
                        mTts.stopSpeaking();
                    }
                    EventBus.getDefault().post(new AlarmZhuanPai());
                    if(WebSocketService.sPool!=null){
                        // The pool is set to null after release, so another dialog or the service
                        // sees no pool instead of a released one.
                        JxApplication.isPlay_soundPool=false;
                        WebSocketService.sPool.stop(WebSocketService.sounPoolId);
                        WebSocketService.sPool.release();
                        WebSocketService.sPool=null;
                    }
                   finish();
                }
            }
        });
        if("区域变化".equals(shopName)){
        textView.setText("您的巡逻区域有变动,请重新登录");
       }else {
            // isSpeak lets only one dialog speak at a time. It is cleared when speech ends or when
            // the page still speaking is destroyed.
            if(!JxApplication.isSpeak){
                JxApplication.isSpeak=true;
                playText();
            }
            // Only one of the two icons is made visible, matching the text set below.
            ImageView imageeView_cancell= (ImageView) findViewById(R.id.dialogActivity_imageView_callalarm);
            ImageView dialogActivity_imageView_zhuanpaialarm= (ImageView) findViewById(R.id.dialogActivity_imageView_zhuanpaialarm);
            if(isCancellAlarm){
                textView.setText("店铺"+shopName+"的派警被取消");
                imageeView_cancell.setVisibility(View.VISIBLE);
            }else {
                textView.setText("店铺"+shopName+"的派警已经被中心转派");
                dialogActivity_imageView_zhuanpaialarm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Log text says the dialog page was destroyed.
        super.onDestroy();
        Log.i("------>","对话框的页面销毁了");
        // Only the dialog that speaks (mTts set, fewer than three plays done) holds isSpeak.
        if(mTts!=null){
            if(count<=2){
                JxApplication.isSpeak=false;
            }
            mTts.stopSpeaking();
            mTts.destroy();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private  void playText(){
        Log.i("------>","报语音了");
        // mTts is created only here, so a non-null mTts marks the dialog that took isSpeak.
        mTts= SpeechSynthesizer.createSynthesizer(this, null);
        mTts.setParameter(SpeechConstant.VOICE_NAME,"xiaoyan");
        mTts.setParameter(SpeechConstant.SPEED,"50");
        mTts.setParameter(SpeechConstant.VOLUME,"100");
        mTts.setParameter(SpeechConstant.PITCH,getString(R.string.preference_key_tts_pitch)+"");
        if(isCancellAlarm){
            mTts.startSpeaking("店铺"+ChangeMathToHan(shopName)+"的派警被取消", mSynthesizerListener);
        }else {
            mTts.startSpeaking("店铺"+ChangeMathToHan(shopName)+"的派警已经被中心转派", mSynthesizerListener);
        }
    }

    private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            count++;
            if(count>2){
                JxApplication.isSpeak=false;

            }else {
                if(isCancellAlarm){
                    mTts.startSpeaking("店铺"+ChangeMathToHan(shopName)+"的派警被取消", mSynthesizerListener);
                }else {
                    mTts.startSpeaking("店铺"+ChangeMathToHan(shopName)+"的派警已经被中心转派", mSynthesizerListener);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * Closes the service's static socket and cancels its timer before stopping the service, since
     * both are held in static fields outside the service instance.
     */
    private void toStopService(){
        if (WebSocketService.x_webSocket != null) {
            WebSocketService.x_webSocket.close();
        }
        if (WebSocketService.timer_socket != null) {
            WebSocketService.timer_socket.cancel();
        }
        Intent intent=new Intent();
        intent.setClass(this, WebSocketService.class);
        stopService(intent);
    }
    /**
     * Maps each digit character to its Chinese numeral so the synthesizer reads a shop number
     * digit by digit. For example "A102" becomes "A一零二". Other characters pass through unchanged.
     * Null or empty input gives "".
     */
    private String ChangeMathToHan(String num){
        //声明一个String类型的变量用来接收返回的数字
          String num2="";
        if(num==null){
            return num2;
        }else{
            //获取传递进来的字符串的长度
            int le=num.length();

            //判断字符串的长度是否为0
            if(le==0){
                return num2;
            }else
            {
                StringBuffer sf = new StringBuffer();
                for (int i = 0; i < le; i++) {
                    // Takes one char at a time as a one-character String so it can be matched in
                    // the string switch.
                    String s = num.substring(i, i+1);
                    switch (s){
                        case "1" :
                            s="一";
                            break;
                        case "2" :
                            s="二";
                            break;
                        case "3" :
                            s="三";
                            break;
                        case "4" :
                            s="四";
                            break;
                        case "5" :
                            s="五";
                            break;
                        case "6" :
                            s="六";
                            break;
                        case "7" :
                            s="七";
                            break;
                        case "8" :
                            s="八";
                            break;
                        case "9" :
                            s="九";
                            break;
                        case "0" :
                            s="零";
                            break;

                    }
                    // A character that matches no case keeps its original value and is appended as
                    // it is.
                    sf.append(s);
                }
                num2=sf.toString();
                return num2;
            }
        }
    }
}
