/*
 * Lets a user log in with a username and password. initLogin checks that both fields are filled,
 * shows a progress bar and calls DataOperator.login. The DataClient's onLoginResult hides the bar,
 * closes the screen on success or toasts the matching error. The register link opens
 * UserRegisterActivity for a result, and this screen closes too when that screen reports
 * RESULT_OK. A QQ single-sign-on handler is also added to the Umeng social SDK at creation.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.net.ServerInfo;
import com.sellavo.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Identifies the result coming back from the registration screen in onActivityResult.
	 */
	private final static int REQUEST_CODE = 1;
	private ProgressBar mProgressBar;
	private ClearEditText mEditText_username;
	private EditText mEditText_password;
	private TextView mTextView_register;
	private TextView mTextView_login;
	private String mUsername;
	private String mPassword;
	private UMSocialService mController;
	private DataOperator mDataOperator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_login);

        PushAgent.getInstance(this).onAppStart();
		
		mDataOperator = DataManager.instance(this).obtainOperator();
		// Login results arrive through this client; the operator is released in onDestroy.
		mDataOperator.setDataClient(mDataClient);
		
		mTextView_login = (TextView)findViewById(R.id.text_view_login);
		mTextView_login.setOnClickListener(this);
		mTextView_register = (TextView)findViewById(R.id.text_view_login_register);
		mTextView_register.setOnClickListener(this);
		
		mEditText_username = (ClearEditText)findViewById(R.id.edit_text_username);
		mEditText_username.setCursorVisible(true);
		mEditText_password = (EditText)findViewById(R.id.edit_text_password);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		UMServiceFactory.getUMSocialService("com.umeng.login");
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// This listener replaces the activity listener set on the same view above. Login clicks
		// therefore go straight to initLogin, and onClick only ever handles the register link.
		mTextView_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLogin();
			}
		});
		
		initActionBar();
	}

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getString(R.string.UserLoginActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.UserLoginActivity));
        MobclickAgent.onPause(this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDataOperator.release();
	}

	/**
	 * Shows the progress bar first and hides it again on an input error; otherwise onLoginResult
	 * hides it. The username is checked first, so with both fields empty the username message is
	 * shown.
	 */
	private void initLogin() {
		mUsername = mEditText_username.getText().toString();
		mPassword = mEditText_password.getText().toString();

		mProgressBar.setVisibility(View.VISIBLE);
		
		if (mUsername.length() == 0) {
			mProgressBar.setVisibility(View.INVISIBLE);
			Toast.makeText(UserLoginActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if (mPassword.length() == 0) {
			mProgressBar.setVisibility(View.INVISIBLE);
			Toast.makeText(UserLoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (mUsername.length() == 0 && mPassword.length() == 0) {
			mProgressBar.setVisibility(View.INVISIBLE);
			Toast.makeText(UserLoginActivity.this, "请输入用户名和密码", Toast.LENGTH_LONG).show();
		} else {
			mDataOperator.login(mUsername, mPassword);
		}
	}

	
	/**
	 * Replaces the action bar with a custom view carrying a title, a back icon that closes the
	 * screen and a hidden "mine" icon. Returns false when the activity has no action bar.
	 */
	private boolean initActionBar() {
		boolean hasActionBar = true;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			hasActionBar = false;
		} else {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.view_actionbar);

			TextView textViewTitle = (TextView) actionBar.getCustomView()
					.findViewById(R.id.text_view_title);
			textViewTitle.setText(getString(R.string.user_login));

			ImageView imageViewActionBarBack = (ImageView) actionBar
					.getCustomView().findViewById(R.id.image_view_back);

			imageViewActionBarBack
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserLoginActivity.this.finish();
						}
					});

			ImageView imageViewActionBarMine = (ImageView) actionBar
					.getCustomView().findViewById(R.id.image_view_title_mine);
			imageViewActionBarMine.setVisibility(View.GONE);
		}
		return hasActionBar;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_login_register:
			Intent intent = new Intent(this, UserRegisterActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The registration screen returns RESULT_OK only after it has logged the new user in, so
		// this screen closes as well. Backing out of registration leaves it open.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	private DataClient mDataClient = new DataClient() {
		@Override
		public void onLoginResult(boolean success, int error) {
			mProgressBar.setVisibility(View.INVISIBLE);
			if (success) {
				finish();
				Toast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
			} else if (error == ServerInfo.ERROR_USER_NAME_NOT_EXIST) {
				Toast.makeText(UserLoginActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
			} else if (error == ServerInfo.ERROR_PASSWORD) {
				Toast.makeText(UserLoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();

			} else if (error == ServerInfo.ERROR_OPERATION_FAILED) {
				Toast.makeText(UserLoginActivity.this, "该用户已登录，请不要重复登录",Toast.LENGTH_SHORT).show();
			} else if (error == ServerInfo.ERROR_UNKNOWN) {
				Toast.makeText(UserLoginActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
