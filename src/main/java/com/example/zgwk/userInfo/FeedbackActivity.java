/*
 * Lets a signed-in user send a text suggestion to the feedback endpoint and closes the screen on
 * success. onCreate stores the saved token in a request map. The confirm button adds the typed
 * text and hands the map to CustomOkHttps, with this activity as the callback. getIOAuthCallBack
 * then reads the JSON reply, and the canSubmit flag links the send and reply steps.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener,IOAuthCallBack{
	@ViewInject(R.id.btnConfirm)
	Button btnConfirm;
	@ViewInject(R.id.ivFeedbackToMy)
	ImageView ivBack;
	@ViewInject(R.id.etFeedback)
	EditText etFeedback;
	String message;
	/**
	 * Request parameters reused across sends: "token" is set once in onCreate and "suggestion" is
	 * overwritten on each send, so a retry posts the latest text with the same token.
	 */
	Map<String, String> map = new HashMap<>();
    /**
     * Cleared once a non-empty message is sent and set again when it is refused or the reply cannot
     * be read. While false, presses of the confirm button only show the repeat-submission toast.
     */
    private boolean canSubmit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
        // The token is read only when the activity is created, so a token saved later is not used
        // until the activity is created again.
        String token = (String) new SpUtil(FeedbackActivity.this).readDataFromSharedPreferences().get("token");
        map.put("token",token);
		ivBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		 // The text is read on every click, including the back button, and is not trimmed, so a
		 // message of only spaces passes the empty check in submitFeedback.
		 message = etFeedback.getText().toString();
		switch (v.getId()) {
		case R.id.ivFeedbackToMy:
			finish();
			break;
		case R.id.btnConfirm:
            if(canSubmit){
                submitFeedback(message);
            }else{
                Toast.makeText(FeedbackActivity.this,"意见已成功提交，请勿频繁操作",Toast.LENGTH_SHORT).show();
            }
			break;

		default:
			break;
		}

	}

    @Override
    protected void onResume() {
        super.onResume();
        //设置沉浸通知栏
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    private void submitFeedback(String message) {
       // Empty text never reaches the network and leaves submission enabled.
       if(message == null || message.length() == 0 ){
           Toast.makeText(FeedbackActivity.this,"意见不能为空",Toast.LENGTH_SHORT).show();
           canSubmit = true;
       }else{
           // Cleared before the request starts so presses made while it is pending are refused;
           // after a send, only the reply callback sets it back.
           canSubmit = false;
           map.put("suggestion",message);
           new CustomOkHttps(this,map,this).execute(SDKUtils.URL_FEEDBACK);
       }
    }

    @Override
    public void getIOAuthCallBack(String result) {
        if(result != null ){
            try {
                JSONObject obj = new JSONObject(result);
                // The code is compared as a string. Success closes the screen, and any other code
                // shows the server msg and lets the user send again. Null results are ignored.
                if("200".equals(obj.getString("code"))){
                    Toast.makeText(FeedbackActivity.this,"意见上传成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    canSubmit = true;
                    if(obj.getString("msg") != null){
                        Toast.makeText(FeedbackActivity.this,obj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks a code or msg field, lands here because
                // getString throws, and sending is enabled again.
                e.printStackTrace();
                canSubmit = true;
                Toast.makeText(FeedbackActivity.this,"意见上传失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void getDataCallBack(String message) {

    }
}
