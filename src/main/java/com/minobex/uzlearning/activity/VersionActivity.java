/*
 * Shows the installed version name and offers a button that runs the Bugly Beta upgrade check; the
 * close icon finishes the activity. initViews binds the views and stores the application context,
 * and getVersionName needs both. loadData must therefore run after initViews.
 */
package com.minobex.uzlearning.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.base.BaseActivity;
import com.tencent.bugly.beta.Beta;

public class VersionActivity extends BaseActivity implements View.OnClickListener {
	private TextView versionInfo;
	private Context context;
	private Button upDateButton;
	public ImageView closeButton;
	public TextView titleText;

	@Override
	protected void loadData() {
		versionInfo.setText("当前版本号："+getVersionName());
	}

	@Override
	protected void initViews() {
		 setContentView(R.layout.version_layout);
		 context =getApplicationContext();

		titleText = (TextView) findViewById(R.id.tv_headtitle);
		TextView saveText = (TextView) findViewById(R.id.tv_save);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		TextView cancelText = (TextView) findViewById(R.id.tv_cancle);

		closeButton.setOnClickListener(this);
		titleText.setText("版本信息");
		versionInfo= (TextView) findViewById(R.id.tv_version);
		upDateButton= (Button) findViewById(R.id.checkversion);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		upDateButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	public String getVersionName(){
		// This default is returned unchanged if the package lookup throws.
		String versionName = "1.0.0";
		//获取packagemanager的实例
		PackageManager packageManager=context.getPackageManager();
		//getPackageName()是当前应用的包名，读取其版本名，失败时返回默认值
		PackageInfo packInfo= null;
		try {
			// Flags 0 asks for only the basic package info, which is enough to read versionName.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			versionName=packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.checkversion:
			Beta.checkUpgrade(true,false);
			break;
		// This case has no break, so after finish it falls into default, which only breaks.
		case R.id.iv_close:
			finish();
		default:
			break;
		}
	}

}
