/*
 * Shows the user's own page: a login prompt when signed out, or the username, score and a set of
 * menu rows when signed in. onCreate takes a DataOperator from DataManager and registers the
 * observer and client callbacks before any view exists. onCreateView then builds the layout and
 * wires the clicks, the action bar and the WeChat share icons. If the user is already logged in,
 * it fills in the name and calls updateIntegral. Login changes and score results arrive through
 * the two callbacks, which swap panel visibility or update text. The operator is released in
 * onDestroy, and the result from the collect screen moves the host NavigationActivity to another
 * fragment.
 */
package com.sellavo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellavo.data.Consult;
import com.sellavo.data.Order;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineFragment extends Fragment {
    private View view;
    private LinearLayout mLinearLayout;
    private ScrollView mScrollView;
    private FrameLayout mOutFrameLayout, mOrderFrameLayout, mCollectFrameLayout, mAddressFrameLayout, mAskFrameLayout, mRecommendFrameLayout;
    private TextView mTextViewNameValue;
    private TextView mTextViewScore;
    /**
     * Last score from a successful onIntegralResult; it stays null until then, so the score text
     * in the QR dialog can show empty.
     */
    private String mScore;
    /**
     * Obtained in onCreate and released in onDestroy; the callbacks and click handlers below all
     * call into it between those two points.
     */
    private DataOperator mDataOperator;
    /**
     * Reassigned on every share tap, so it always holds the social service used for the most
     * recent share.
     */
    private UMSocialService mController;
    /**
     * Tags the collect screen launch so onActivityResult can tell its result apart from any other.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Replaced with the operator's list each time onOrderSetChanged fires.
     */
    private List<Order> orderList = new ArrayList<Order>();
    private List<Consult> mConsults = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer and client are set here rather than in onCreateView, so they are tied to
        // the fragment's lifetime and match the release in onDestroy.
        mDataOperator = DataManager.instance(getActivity()).obtainOperator();
        mDataOperator.setDataObserver(mDataObserver);
        mDataOperator.setDataClient(mDataClient);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because initClick and initShare look up their rows and icons
        // through it.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.no_login_ll);
        mScrollView = (ScrollView) view.findViewById(R.id.mine_user_info);
        mTextViewNameValue = (TextView) view.findViewById(R.id.text_view_mine_name_value);
        mTextViewScore = (TextView) view.findViewById(R.id.text_view_mine_score_value);
        // initClick and initShare read view and mLinearLayout, so these calls must follow the
        // findViewById lookups above.
        initClick();
        initActionBar();
        initShare();
        // When not logged in, the layout's default visibility is left as it is; the logged-in
        // steps here are repeated in onUserStateChanged for later changes.
        if (mDataOperator.hasLogin()) {
            mLinearLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            mTextViewNameValue.setText(mDataOperator.getUsername());
            // The score does not come from this call; it reaches mTextViewScore through
            // mDataClient.onIntegralResult.
            mDataOperator.updateIntegral();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls in onResume and onPause must pair up so the analytics SDK can
        // time this page under the mine_fragment string.
        MobclickAgent.onPageStart(getString(R.string.mine_fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.mine_fragment));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with obtainOperator in onCreate; the operator must not be used after this point.
        mDataOperator.release();
    }

    // Observers.

    private DataObserver mDataObserver = new DataObserver() {

        @Override
        public void onOrderSetChanged() {

            // Only caches the new list; no view is refreshed here.
            orderList = mDataOperator.getOrderList();


        }


        @Override
        public void onUserStateChanged(boolean hasLogin) {
            // Logged in mirrors the setup in onCreateView, including a new score request; logged
            // out shows the login prompt again, hides the info panel and shows a long toast.
            if (hasLogin) {
                mLinearLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                mTextViewNameValue.setText(mDataOperator.getUsername());
                mDataOperator.updateIntegral();
            } else {
                mLinearLayout.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_LONG).show();
            }
        }


    };

    /**
     * On failure both mScore and the shown score are left unchanged, and the error code is not
     * used.
     */
    private DataClient mDataClient = new DataClient() {
        @Override
        public void onIntegralResult(boolean success, String score, int error) {
            if (success) {
                mScore = score;
                mTextViewScore.setText(mScore);
            }
        }
    };

    /**
     * Replaces the host's action bar with the shared navigate layout, sets this page's title and
     * hides the category and search icons. It returns true only when an action bar exists. The
     * cast requires the host to be a NavigationActivity, and onCreateView ignores the returned
     * value.
     */
    private boolean initActionBar() {
        NavigationActivity activity = (NavigationActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        boolean hasActionBar = false;
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.view_actionbar_navigate);
            TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(R.string.title_mine);
            ImageView imageViewChooseCategory = (ImageView) actionBar.getCustomView().
                    findViewById(R.id.image_view_title_choose_category);
            imageViewChooseCategory.setVisibility(View.GONE);
            ImageView imageViewSearch = (ImageView) actionBar.getCustomView().
                    findViewById(R.id.image_view_title_search);
            imageViewSearch.setVisibility(View.GONE);
            hasActionBar = true;
        }
        return hasActionBar;
    }

    private void initClick() {
        // The not-logged-in panel is itself the button that opens the login screen.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout frameLayoutOrder = (FrameLayout) view.findViewById(R.id.mine_line_order);
        frameLayoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout frameLayoutAddress = (FrameLayout) view.findViewById(R.id.mine_line_address);
        frameLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAddressActivity.class);
                startActivity(intent);
            }
        });


        FrameLayout frameLayoutAsk = (FrameLayout) view.findViewById(R.id.mine_line_ask);
        frameLayoutAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyConsultActivity.class);
                startActivity(intent);

            }
        });

        mCollectFrameLayout = (FrameLayout) view.findViewById(R.id.mine_line_collect);
        mCollectFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A product opened there hands its school and cart results back to onActivityResult.
                Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // The recommend row opens a QR code dialog instead of an activity.
        FrameLayout frameLayoutRecommend = (FrameLayout) view.findViewById(R.id.mine_line_recommend);
        frameLayoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initScanBarCode();

            }
        });

        // Logout goes through a confirm dialog; only the OK button in that dialog calls logout.
        FrameLayout frameLayoutOut = (FrameLayout) view.findViewById(R.id.mine_line_back);
        frameLayoutOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                initLoginOut();

            }
        });

        FrameLayout frameLayoutAbout = (FrameLayout) view.findViewById(R.id.mine_line_about);
        frameLayoutAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAbout();

            }
        });

        FrameLayout frameLayoutHelp = (FrameLayout) view.findViewById(R.id.mine_line_help);
        frameLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                // HelpActivity receives the help page address as an extra named by mine_help_key.
                intent.putExtra(getString(R.string.mine_help_key), getString(R.string.mine_help_url));
                startActivity(intent);

            }
        });


    }

    /**
     * Encodes a referral URL ending in the current username as a QR code, renders it into a bitmap
     * sized by the bar_code_width and bar_code_height dimensions, and shows it in a dialog with
     * the username and the last known score. A WriterException is only printed, so no dialog
     * appears in that case.
     */
    private void initScanBarCode() {


        int barCodeWidth = getResources().getDimensionPixelSize(R.dimen.bar_code_width);
        int barCodeHeight = getResources().getDimensionPixelSize(R.dimen.bar_code_height);

        try {
            //获取像素点矩阵
            Bitmap bitmap;

            HashMap<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();

            // The UTF-8 hint lets usernames with non-ASCII characters be encoded in the URL.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            QRCodeWriter writer = new QRCodeWriter();
            String barCodeString = "http://referral.example/referrer.jsp?referrer=" + mDataOperator.getUsername();

            // The loops below read only the requested width and height from this matrix, one cell
            // per bitmap pixel.
            BitMatrix bitMatrix = writer.encode(barCodeString, BarcodeFormat.QR_CODE, barCodeWidth, barCodeHeight, hints);

            // The pixels are stored row by row at index y * width + x; with a width of 300, the
            // cell at x 5, y 2 lands at 2 * 300 + 5 = 605.
            int[] pixels = new int[barCodeWidth * barCodeHeight];

            for (int y = 0; y < barCodeHeight; y++) {

                for (int x = 0; x < barCodeWidth; x++) {

                    if (bitMatrix.get(x, y)) {
                        pixels[y * barCodeWidth + x] = Color.BLACK;
                    } else {
                        pixels[y * barCodeWidth + x] = Color.WHITE;
                    }

                }
            }

            // ARGB_8888 holds the full colour values written into pixels, opaque black and white.
            bitmap = Bitmap.createBitmap(barCodeWidth, barCodeHeight, Bitmap.Config.ARGB_8888);

            // The stride equals barCodeWidth because pixels has no padding between rows.
            bitmap.setPixels(pixels, 0, barCodeWidth, 0, 0, barCodeWidth, barCodeHeight);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_scan_bar, null);
            // The dialog is shown first and its window content is replaced afterwards, so the
            // builder's own layout, installed when the dialog is created, does not overwrite this
            // view.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
            dialog.getWindow().setContentView(view);

            ImageView imageViewBarCode = (ImageView) view.findViewById(R.id.image_view_scan_bar_code);
            imageViewBarCode.setImageBitmap(bitmap);
            TextView textViewName = (TextView) view.findViewById(R.id.text_view_name_value);
            textViewName.setText(mDataOperator.getUsername());
            TextView textViewScore = (TextView) view.findViewById(R.id.text_view_score_value);
            // This is whatever the last successful integral result gave, so it may be null before
            // any result.
            textViewScore.setText(mScore);


        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the about layout in a dialog with no buttons wired; cancelling the dialog, which the
     * builder allows by default, is the only way to close it.
     */
    private void initAbout() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_about_scan_bar, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.getWindow().setContentView(view);


    }

    /**
     * Confirm dialog for logout: cancel only closes it, while OK calls logout and then closes it.
     * The same show-then-setContentView order as the QR dialog is used.
     */
    private void initLoginOut() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_alert_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.getWindow().setContentView(view);
        Button buttonCancel = (Button) view.findViewById(R.id.button_left);
        buttonCancel.setText(android.R.string.cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button buttonOk = (Button) view.findViewById(R.id.button_my_right);
        buttonOk.setText(android.R.string.ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel swap is not done here; it is left to onUserStateChanged.
                mDataOperator.logout();
                dialog.cancel();
            }
        });
        TextView textViewConfirm = (TextView) view.findViewById(R.id.text_view_dialog_message);
        textViewConfirm.setText(R.string.confirm_out);
    }


    /**
     * Registers two WeChat handlers with the social SDK, both built from the app id and secret
     * string resources, with the second switched to Moments by setToCircle. It then wires the two
     * share icons. Each tap builds fresh content with the same title, text, link and image and
     * posts it to its own platform. The listeners do nothing on start or on completion.
     */
    private void initShare() {
        ImageView imageViewWX = (ImageView) view.findViewById(R.id.image_view_wx);
        ImageView imageViewCircle = (ImageView) view.findViewById(R.id.image_view_circle);
        String appId = getString(R.string.app_id);
        String appSecret = getString(R.string.app_secret);
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // Read once here and captured as final, because both share listeners use the same image.
        final String shareImageUrl = getString(R.string.umeng_bitmap);
        imageViewWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is fetched on every tap and stored in mController, so a tap on the
                // other icon replaces it before its own post.
                mController = UMServiceFactory.getUMSocialService(getString(R.string.umeng_share));

                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setTitle(getString(R.string.umeng_share_title));
                weixinContent.setShareContent(getString(R.string.umeng_share_content));
                weixinContent.setTargetUrl(getString(R.string.umeng_share_url));

                weixinContent.setShareImage(new UMImage(getActivity(), shareImageUrl));
                mController.setShareMedia(weixinContent);

                mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {


                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {

                    }
                });


            }
        });
        imageViewCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap repeats the plain WeChat flow with CircleShareContent, and posts to
                // WEIXIN_CIRCLE instead.
                mController = UMServiceFactory.getUMSocialService(getString(R.string.umeng_share));

                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(getString(R.string.umeng_share_content));
                circleMedia.setTitle(getString(R.string.umeng_share_title));
                circleMedia.setTargetUrl(getString(R.string.umeng_share_url));

                circleMedia.setShareImage(new UMImage(getActivity(), shareImageUrl));
                mController.setShareMedia(circleMedia);

                mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {

                    }
                });

            }
        });


    }

    /**
     * Only the collect screen's result is handled: RESULT_OK switches the host to SchoolFragment,
     * a result code of -2 switches it to CarFragment, and any other code, such as a cancel, does
     * nothing. A missing host activity raises a RuntimeException instead of navigating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                NavigationActivity activity = (NavigationActivity) getActivity();
                if (activity == null) {
                    throw new RuntimeException();
                }
                activity.navigateToFragment(SchoolFragment.class, null);
            } else if (resultCode == -2) {
                NavigationActivity activity = (NavigationActivity) getActivity();
                if (activity == null) {
                    throw new RuntimeException();
                }
                activity.navigateToFragment(CarFragment.class, null);
            }
        }


    }


}
