/*
 * Lets an administrator choose whether the app runs with the Using or the Testing configuration.
 * The choice is saved under the "config_type" preference, and for Testing a DNS address is also
 * saved under "dns_url". onCreate restores the radio selection from the stored preference. onClick
 * handles three buttons: save, exit the whole application, and go back. The activity registers
 * itself with the ActivityUtil container on creation and removes itself from it in both finish and
 * onDestroy.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil.ConfigType;

/**
 * 管理员配置Activity类
 */
public class AdminConfigActivity extends Activity implements OnClickListener {

    private EditText edtDnsUrl;
    private RadioButton rbUsing, rbTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // It is registered before super.onCreate, and because finish and onDestroy both call
        // delActivity, a normal close asks the container to remove it twice.
        ActivityUtil.getInstance().addActivity(this);//添加Activity到Activity容器中
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_config_activity);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnExitApp).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        edtDnsUrl = (EditText) findViewById(R.id.edtDnsUrl);
        rbUsing = (RadioButton) findViewById(R.id.rbUsing);
        rbTest = (RadioButton) findViewById(R.id.rbTest);
        // With no stored value the default is Using, so a fresh install shows the Using button
        // checked; a stored value matching neither type leaves both buttons unchecked.
        String sConfigType = SharedPreferencesUtil.getString(this, "config_type", ConfigType.Using.toString());
        ConfigType configType = ConfigType.fromString(sConfigType);
        if (configType == ConfigType.Using) {
            rbUsing.setChecked(true);
        } else if (configType == ConfigType.Testing) {
            rbTest.setChecked(true);
        }
        // The field always starts with the ConstantUtil default, not with the dns_url value saved
        // by an earlier Testing save.
        edtDnsUrl.setText(ConstantUtil.DNS_SERVICE_URL);
    }

    /**点击事件的处理方法请在此方法内部添加*/
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnSave:
            if (rbUsing.isChecked()) {
                // Only config_type is written here; any earlier dns_url stays stored but, as the
                // message tells the user, is not used.
                SharedPreferencesUtil.putString(this, "config_type", ConfigType.Using.toString());
                Toast.makeText(this, "您选择了正式使用，系统将使用默认配置，您修改的DNS地址将不生效。", Toast.LENGTH_LONG).show();
                break;
            } else if (rbTest.isChecked()) {
                String sDnsUrl = edtDnsUrl.getText().toString();
                // Whitespace-only input counts as empty and is rejected, but for accepted input
                // the untrimmed text is what gets stored below.
                if (sDnsUrl.trim().equals("")) {
                    Toast.makeText(this, "请输入DNS地址", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    SharedPreferencesUtil.putString(this, "config_type", ConfigType.Testing.toString());
                    SharedPreferencesUtil.putString(this, "dns_url", sDnsUrl);
                    Toast.makeText(this, "您已修改了系统配置，重启软件生效", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // 未选择任何配置类型时继续执行退出程序
        case R.id.btnExitApp:
            ActivityUtil.getInstance().exitApplication();
            break;
        case R.id.btnBack:
            finish();
            break;
        }
    }

    /**系统返回按钮按下事件处理方法请在此方法内部添加*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**此Activity被销毁事件处理方法请在此方法内部添加*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.getInstance().delActivity(this);
    }

    /**此Activity结束时事件处理方法请在此方法内部添加*/
    @Override
    public void finish() {
        ActivityUtil.getInstance().delActivity(this);//从Activity容器中删除此Activity
        super.finish();
    }
}
