/*
 * Shows one product and lets a logged-in user send a question about it. onCreate reads the product
 * id extra and looks the product up through the data operator. If the lookup returns null, it asks
 * for the product detail, and the detail callback fills the views later. A commit click builds a
 * Consult from the product's remote id, a generated code and the typed text, then shows a progress
 * dialog while it waits. The commit callback dismisses that dialog, and on success it finishes
 * with RESULT_OK; otherwise it shows an error toast.
 */
package com.sellavo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Consult;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.net.ServerInfo;
import com.sellavo.utils.RandomCodeGenerator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ConsultActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Key for the product id extra, built from HYApplication's package name, so it reads
     * "com.sellavo.extra.PRODUCT_ID".
     */
    public static final String EXTRA_PRODUCT_ID = HYApplication.class.getPackage().getName() +
            ".extra.PRODUCT_ID";

    /**
     * Obtained in onCreate, and its results come back through mDataClient.
     */
    private DataOperator mDataOperator;
    /**
     * Null until the lookup in onCreate or the detail callback sets it; showProduct and onClick
     * both read it.
     */
    private Product mProduct;

    private EditText mIssueEditText;

    /**
     * Set only while a commit is waiting for its result; the commit callback dismisses it and sets
     * it back to null.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        PushAgent.getInstance(this).onAppStart();

        mDataOperator = DataManager.instance(this).obtainOperator();
        // mDataClient is a field initializer, so it is already assigned before onCreate runs and
        // is non-null here.
        mDataOperator.setDataClient(mDataClient);

        // Get product.
        long productId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
        // The extra defaults to -1, so a missing id, or any negative one, stops the activity with
        // an exception here.
        if (productId < 0) {
            throw new IllegalStateException("No product id supplied");
        }
        mProduct = mDataOperator.getProduct(productId);

        // Bind views.
        mIssueEditText = (EditText) findViewById(R.id.edit_text_issue);

        // Only the cached product list is searched. A product opened from elsewhere (an
        // advertisement, the collection, my consults) is fetched and shown when it arrives.
        if (mProduct == null) {
            // The fetched product arrives in onListProductDetailResult, which stores it and calls
            // showProduct.
            mDataOperator.productDetail(productId);
        } else {
            showProduct();
        }

        findViewById(R.id.text_view_commit_consult).setOnClickListener(this);

        initActionBar();
    }

    /**
     * Needs mProduct to be set. The price line joins retail price and unit with a slash, so a
     * price of 12.5 and a unit of kg shows "12.5/kg".
     */
    private void showProduct() {
        ImageView photoImageView = (ImageView) findViewById(R.id.image_view_photo);
        mDataOperator.loadImage(photoImageView, mProduct.getImage(), 0, 0);

        TextView nameTextView = (TextView) findViewById(R.id.text_view_name_value);
        TextView priceTextView = (TextView) findViewById(R.id.text_view_price_value);
        nameTextView.setText(mProduct.getProductName());
        priceTextView.setText(mProduct.getRetailPrice() + "/" + mProduct.getUnit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause, with both using the same string
        // resource as the page name.
        MobclickAgent.onPageStart(getString(R.string.ConsultActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ConsultActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Without a login, nothing is built or sent; only a toast is shown.
        if (mDataOperator.hasLogin()) {
            // length() counts characters, so only a completely empty field is rejected; text made
            // only of spaces is still sent.
            if (mIssueEditText.length() == 0) {
                Toast.makeText(this, R.string.please_write_issue, Toast.LENGTH_SHORT).show();
            } else {
                // Kept in a field so that onCommitConsultResult can dismiss it.
                mProgressDialog = ProgressDialog.show(this, null, getString(R.string.committing));
                Consult consult = new Consult();
                // The consult refers to the product by its remote id.
                consult.product_id = mProduct.getRemote_id();
                consult.code = RandomCodeGenerator.generate();
                consult.issue = mIssueEditText.getText().toString();
                mDataOperator.commitConsult(consult);
            }
        } else {
            Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overrides only the product-detail and commit-consult results. On a failed detail result,
     * mProduct and the views stay unchanged and no message is shown.
     */
    private DataClient mDataClient = new DataClient() {
        @Override
        public void onListProductDetailResult(boolean success, Product product, int error) {
            if (success) {
                mProduct = product;
                showProduct();
            }
        }

        @Override
        public void onCommitConsultResult(boolean success, int error) {
            // Clears the field after dismissing, so a later result finds null and does not dismiss
            // the dialog again.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (success) {
                Toast.makeText(ConsultActivity.this, R.string.commit_success, Toast.LENGTH_SHORT)
                        .show();
                // RESULT_OK tells an activity that started this one for a result that the consult
                // was accepted.
                ConsultActivity.this.setResult(RESULT_OK);
                ConsultActivity.this.finish();
            } else {
                // -10: the issue contains sensitive words.
                if (error == ServerInfo.ERROR_OPERATION_FAILED) {
                    Toast.makeText(ConsultActivity.this,
                            getString(R.string.consult_sensitive), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ConsultActivity.this, R.string.commit_failed,
                            Toast.LENGTH_SHORT)
                            .show();
                }

            }
        }
    };

    /**
     * Puts in the shared custom action bar layout: a title set to the consult string, a back icon
     * that finishes the activity, and a hidden extra title view. Returns false when the activity
     * has no support action bar, and then nothing is set up.
     */
    private boolean initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        boolean hasActionBar;
        if (actionBar == null) {
            hasActionBar = false;
        } else {
            hasActionBar = true;
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar_address);
            TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.consult));
            ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsultActivity.this.finish();
                }
            });
            TextView textViewTitleAdd = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
            textViewTitleAdd.setVisibility(View.GONE);
        }
        return hasActionBar;
    }
}
