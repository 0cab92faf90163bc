/*
 * Registers a new account and then logs into it. The commit listener checks the fields in a fixed
 * order and sends a register request through the application's shared Volley queue. On success
 * onRequestResult logs in with the same credentials through the DataOperator. The DataObserver
 * then sees the logged-in state, shows a success message, sets RESULT_OK and finishes, which lets
 * UserLoginActivity close as well.
 */
package com.sellavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class UserRegisterActivity extends AppCompatActivity implements ServerRequest.RequestResultListener {
	private TextView mCommitTextView;
	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private EditText mConfirmPasswordEditText;
	private EditText mReferrerEditText;
	private RequestQueue mRequestQueue;
	private DataOperator mDataOperator;
	private ProgressBar mProgressBar;
	private ServerRequest mServerRequest;
	private String mUsername;
	private String mPassword;

    /**
     * Only a change to the logged-in state is acted on. That is the end of the chain started by a
     * successful register request, and it hides the progress bar shown on submit.
     */
    public DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onUserStateChanged(boolean hasLogin) {
            if (hasLogin) {
                Toast.makeText(UserRegisterActivity.this,
                        getString(R.string.register_success),
                        Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                UserRegisterActivity.this.setResult(RESULT_OK);
                UserRegisterActivity.this.finish();
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_register);

        PushAgent.getInstance(this).onAppStart();

		// The request queue comes from the application object, so requests from this screen share
		// one queue with the rest of the app.
		mRequestQueue = HYApplication.instance(this).getGlobalRequestQueue();

		mCommitTextView = (TextView)findViewById(R.id.text_view_login);
		mUserNameEditText = (EditText)findViewById(R.id.edit_text_register_username);
		mPasswordEditText = (EditText)findViewById(R.id.edit_text_register_password);
		mConfirmPasswordEditText = (EditText)findViewById(R.id.edit_text_register_confirm_password);
		mReferrerEditText = (EditText)findViewById(R.id.edit_text_register_referrer);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

        mDataOperator = DataManager.instance(this).obtainOperator();
        // The observer is set before any request, so the login made after registration reports
        // back here; the operator is released in onDestroy.
        mDataOperator.setDataObserver(mDataObserver);

		initCommit();

		initActionBar();
	}

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getString(R.string.UserRegisterActivity));
        MobclickAgent.onResume(this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.UserRegisterActivity));
        MobclickAgent.onPause(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDataOperator.release();
        super.onDestroy();
    }

    /**
     * Same custom action bar as the login screen, with the register title; returns false without
     * an action bar.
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
			textViewTitle.setText(getString(R.string.register));

			ImageView imageViewActionBarBack = (ImageView) actionBar
					.getCustomView().findViewById(R.id.image_view_back);

			imageViewActionBarBack
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserRegisterActivity.this.finish();
						}
					});

			ImageView imageViewActionBarMine = (ImageView) actionBar
					.getCustomView().findViewById(R.id.image_view_title_mine);
			imageViewActionBarMine.setVisibility(View.GONE);
		}
		return hasActionBar;
	}
	
	/**
	 * Checks run in order and only the first failure is shown: fields empty, username not 11
	 * characters, confirmation differs, password equals username, password outside 6 to 8
	 * characters. Example: an 11-character username with a matching 7-character password passes,
	 * but a 9-character one fails the last check. The referrer may be empty.
	 */
	private void initCommit() {
		mCommitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in fields because onRequestResult logs in with them after the server
				// replies.
				mUsername = mUserNameEditText.getText().toString();
				mPassword = mPasswordEditText.getText().toString();
				String confirm = mConfirmPasswordEditText.getText().toString();
				String referrer = mReferrerEditText.getText().toString();
				
				if (mUsername.length() == 0 || mPassword.length() == 0 || confirm.length() == 0) {
					Toast.makeText(UserRegisterActivity.this, getString(R.string.register_commit_please_write), Toast.LENGTH_LONG).show();
				} else if (mUsername.length() != 11) {
					Toast.makeText(UserRegisterActivity.this, getString(R.string.register_username_not_phone), Toast.LENGTH_LONG).show();
				} else if (!mPassword.equals(confirm)) {
					Toast.makeText(UserRegisterActivity.this, getString(R.string.register_password_not_same), Toast.LENGTH_LONG).show();
				} else if (mPassword.equals(mUsername)) {
					Toast.makeText(UserRegisterActivity.this, getString(R.string.register_username_password_not_same), Toast.LENGTH_LONG).show();
				} else if (mPassword.length() < 6 || mPassword.length() > 8) {
					Toast.makeText(UserRegisterActivity.this, getString(R.string.register_username_length_wrong), Toast.LENGTH_LONG).show();
				} else{
					// Inside the anonymous listener `this` is the listener, so the request is
					// tagged with it rather than with the activity.
					ServerRequest serverRequest = new ServerRequest.Builder(UserRegisterActivity.this)
								.prepareForRegister(mUsername, mPassword, referrer)
								.setTag(this)
								.setRequestResultListener(UserRegisterActivity.this)
								.build();
					mRequestQueue.add(serverRequest);
					// The progress bar appears only after the request is queued and stays up
					// through the login that follows.
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onRequestResult(ServerRequestResult result) {
		// Success does not finish the screen yet; it logs in first, and the observer finishes it.
		// Result codes other than these two change nothing on screen.
		if (result.resultCode == ServerInfo.ERROR_NONE) {
            mDataOperator.login(mUsername, mPassword);
        } else if (result.resultCode == ServerInfo.ERROR_OPERATION_FAILED) {
			Toast.makeText(this, getString(R.string.register_failed),
                    Toast.LENGTH_LONG).show();
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

}
