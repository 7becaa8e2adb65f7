/*
 * Lets a signed-in user change their password: it checks three typed fields, hashes the old and
 * new passwords through CheckMobile, and POSTs them to the change-password URL with Volley. The
 * click listener runs the checks and stores both hashes in fields before calling request().
 * getParams later reads those fields, so they must be set first. A success reply sends the user to
 * LoginActivity and closes this page. The checkbox switches all three fields between masked and
 * plain text.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.tool.CheckMobile;
import com.jx.tool.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends JXBaseActivity {

    private Intent intent;
    /**
     * userName comes from the launching intent and is sent as the phone parameter; the two hash
     * fields are written by the click handler and read by getParams.
     */
    private String userName,oldPassword,newPassword,passWordMD5,oldPassWordMD5;
    private EditText editText_old,editText_new,editText_newagin;
    private CheckBox checkBox;
    private Button btn;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppVersion.window_touming(this);
        setContentView(R.layout.activity_change_password);
        JxApplication.addActivity(this);
        intent = getIntent();
        // If the extra is missing this stays null and the request is built with a null phone
        // value.
        userName = intent.getStringExtra("userName");
        initViews();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Appending "" turns the Editable into a String, so an empty field compares
                    // equal to "".
                    oldPassword=editText_old.getText()+"";
                    newPassword=editText_new.getText()+"";
                    String newagin=editText_newagin.getText()+"";
                    // Checks run in this order: all three fields filled, both new entries equal,
                    // new differs from old, MatchPasswordLength, then checkPassword. Only the first failing
                    // check is reported.
                    if(oldPassword.equals("")||newPassword.equals("")||newagin.equals("")){
                        Toast.makeText(ChangePasswordActivity.this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                    }else {
                        if(!newPassword.equals(newagin)){
                            Toast.makeText(ChangePasswordActivity.this,"两次填写的新密码不一样,请重新填写",Toast.LENGTH_SHORT).show();
                        }else if(oldPassword.equals(newPassword)){
                            Toast.makeText(ChangePasswordActivity.this,"新密码和旧密码不能一样，请重新填写",Toast.LENGTH_SHORT).show();
                        }else if(!CheckMobile.MatchPasswordLength(newPassword,ChangePasswordActivity.this)){
                           return;
                          }else if(!CheckMobile.checkPassword(newPassword)){
                            Toast.makeText(ChangePasswordActivity.this,"密码必须要是字母或数字组成",Toast.LENGTH_SHORT).show();
                        }
                        else {

                            // The old and new passwords go through the same two steps,
                            // generatePassword and then exChange, so the server receives both in
                            // one form.
                            passWordMD5=CheckMobile.generatePassword(newPassword);
                            passWordMD5=CheckMobile.exChange(passWordMD5);

                            oldPassWordMD5=CheckMobile.generatePassword(oldPassword);
                            oldPassWordMD5=CheckMobile.exChange(oldPassWordMD5);
                            // Both hash fields are set by now, and getParams reads them when
                            // Volley builds the request body.
                            request();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if(isChecked){
                        // With the box ticked, all three fields show their text at once; unticking
                        // masks all three again.
                        editText_old.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        editText_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        editText_newagin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }else {
                        editText_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        editText_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        editText_newagin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Each cursor is put back after the last character, so the user can keep
                    // typing at the end after the input type changes.
                    editText_old.setSelection(editText_old.getText().length());
                    editText_new.setSelection(editText_new.getText().length());
                    editText_newagin.setSelection(editText_newagin.getText().length());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the views used by both listeners, so it must run before they are attached in onCreate.
     */
    private void initViews() {
        editText_old=(EditText)findViewById(R.id.edittext_change_old);
        editText_new=(EditText)findViewById(R.id.edittext_change_new);
        editText_newagin=(EditText)findViewById(R.id.edittext_change_newagin);
        checkBox=(CheckBox)findViewById(R.id.changepassword_checkBox);
         btn=(Button)findViewById(R.id.changepassword_conmit);
    }

    private void request(){
        StringRequest sRequest=new StringRequest(Request.Method.POST, "https://service.example" + URLs.chagepassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            Log.i("------>","修改密码的结果"+response);
                try {
                    JSONObject obj=new JSONObject(response);
                    // getInt throws JSONException if "code" is absent or not a number; that is
                    // caught below and no message is shown.
                    int code=obj.getInt("code");
                    // Code 0 is success: the user must log in again with the new password, so
                    // LoginActivity starts and this page finishes.
                    if(code==0){
                        Toast.makeText(ChangePasswordActivity.this,"密码修改成功,请重新登录",Toast.LENGTH_LONG).show();
                        Intent intent =new Intent();
                        intent.setClass(ChangePasswordActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else if(code==-1){
                        String error=obj.optString("error");
                        Toast.makeText(ChangePasswordActivity.this,error,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("------>","修改密码的错误返回结果"+error.getMessage());
                Toast.makeText(ChangePasswordActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
               Map<String,String> map=new HashMap<String, String>();
                map.put("phone",userName);
                map.put("accountId",JxApplication.handerId+"");
                map.put("password",oldPassWordMD5);
                map.put("newPassword",passWordMD5);
                return map;
            }
        };
        // The request goes on the application-wide queue, and its callbacks touch this activity's
        // UI when they run.
        JxApplication.mRequestQueue.add(sRequest);
    }

    /**
     * Closes the page without sending anything.
     */
    public void click(View v){
        finish();
    }
}
