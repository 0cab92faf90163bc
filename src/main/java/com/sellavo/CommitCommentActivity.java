/*
 * Lets the user rate and review each product of one order, then submits the reviews that have text
 * as a JSON array. onCreate finds the order whose number came in the intent and builds one Comment
 * per order product at the same index. The adapter shows those rows plus one footer row. Each
 * row's RatingBar listener and TextWatcher write into mCommentList at the row's adapter position,
 * so the product list, the comment list and the adapter positions must stay index-aligned. The
 * commit button sends the comments through the DataOperator, and mDataClient either closes the
 * screen or names the product whose review was refused.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Comment;
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.net.ServerInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitCommentActivity extends AppCompatActivity {

    private TextView mTextViewCommit;
    private TextView mTextViewClear;
    private RecyclerView mRecyclerView;

    /**
     * Products of the chosen order, filled once in onCreate. Index i here is row i of the adapter
     * and comment i in mCommentList.
     */
    private List<OrderProduct> mOrderProductList = new ArrayList<>();
    /**
     * Holds one Comment per order product, at the same index. content stays null until the user
     * types and star stays null until the rating bar changes, so the readers below fall back to ""
     * and "5".
     */
    private List<Comment> mCommentList = new ArrayList<>();//提交的评论信息

    private CommentAdapter mCommentAdapter;

    /**
     * Obtained in onCreate and released in onDestroy. It supplies the order list and image
     * loading, and it sends the comments.
     */
    private DataOperator mDataOperator;

    /**
     * Read from the intent extras. It selects the order below and is sent with the comments on
     * commit.
     */
    private String mOrderSn;//订单编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        PushAgent.getInstance(this).onAppStart();
        mDataOperator = DataManager.instance(this).obtainOperator();
        // Registered before any request is made, so that onCommitCommentResult is delivered to
        // this screen.
        mDataOperator.setDataClient(mDataClient);

        initActionBar();
        //初始化数据
        Intent intent=getIntent();
        mOrderSn=intent.getExtras().getString(getString(R.string.order_sn_key));//得到订单编号

        //订单包含的产品
        Order order=null;
        // Checks every order, so if several orders share the number the last match wins. If none
        // matches, order stays null.
        for(Order o:mDataOperator.getOrderList()){
            if(o.orderSn.equals(mOrderSn)){
                order=o;
            }
        }

        mOrderProductList.addAll(order.orderProductList);//得到order包含的产品列表

        // Pre-creates a blank comment for each product so that every row position already has a
        // Comment to write into before the user touches it.
        for(int i=0;i<mOrderProductList.size();i++){
            Product product=mOrderProductList.get(i).product;
            Comment comment=new Comment();
            comment.product_id=product.getRemote_id();
            comment.orderSn=mOrderProductList.get(i).orderSn;
            mCommentList.add(comment);
        }
        //初始化UI
        mTextViewCommit = (TextView) findViewById(R.id.text_view_commit_comment_confirm);
        mTextViewClear = (TextView) findViewById(R.id.text_view_commit_clear);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_comment);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCommentAdapter = new CommentAdapter();
        mRecyclerView.setAdapter(mCommentAdapter);


        mTextViewCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects only the comments with text. Comments that were only rated are not
                // sent.
                List<Comment> commentList=new ArrayList<Comment>();//暂时提交评论内容不为空的评论信息

                for(int i=0;i<mCommentList.size();i++){

                    Comment comment=mCommentList.get(i);
                    // Turns null into "" so the equals check below can run. This writes back into
                    // mCommentList, so untouched rows hold "" afterwards.
                    comment.content=comment.content==null?"":comment.content;//不为空

                    //如果评论内容不为空
                    if(!comment.content.equals("")){
                        // Only an exactly empty string is skipped, so text made only of spaces
                        // still counts as a review.
                        commentList.add(comment);
                    }
                }
                //如果没有任何一件商品被评论
                if(commentList.size()==0){
                    // With nothing typed in any row, nothing is sent and the user is asked to
                    // review at least one product.
                    Toast.makeText(CommitCommentActivity.this,"请评论其中一件产品",Toast.LENGTH_LONG).show();
                }else {

                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < commentList.size(); i++) {
                        Comment comment = commentList.get(i);
                        //设置默认值
                        comment.content = comment.content == null ? getString(R.string.noComment) : comment.content;
                        // content cannot be null here after the filter above. A star never set by
                        // the bar defaults to "5", matching the five stars the row shows. For
                        // example, with two products and only the second typed as "good" with no
                        // rating change, the array is [{"productid":<its
                        // id>,"star":"5","content":"good"}].
                        comment.star = comment.star == null ? "5" : comment.star;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("productid", comment.product_id);
                            jsonObject.put("star", comment.star);
                            jsonObject.put("content", comment.content);
                        } catch (JSONException e) {
                            // A JSONException is only logged, and the object is still appended to
                            // the array.
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }

                    String contentList = jsonArray.toString();

                    // The outcome arrives asynchronously in mDataClient.onCommitCommentResult.
                    // This click handler does not wait for it.
                    mDataOperator.commitComment(mOrderSn, contentList);
                }


            }
        });

        mTextViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every comment to empty text and five stars and notifies each row, so rows
                // that are on screen redraw. The footer position is not touched.
                for (int i = 0; i < mCommentList.size(); i++) {

                    Comment comment = mCommentList.get(i);
                    //刷新评论内容
                    comment.content = "";
                    comment.star = "5";
                    mCommentAdapter.notifyItemChanged(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart here and onPageEnd in onPause under the same
        // string.
        MobclickAgent.onPageStart(getString(R.string.CommitCommentActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        MobclickAgent.onPageEnd(getString(R.string.CommitCommentActivity));
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        mOrderProductList.clear();
        // The operator is released when the screen is destroyed. Callbacks through mDataClient are
        // not expected after this.
        mDataOperator.release();
        super.onDestroy();
    }

    /**
     * Returns false and leaves the bar alone when the theme has no support action bar. Otherwise
     * it installs the custom bar, sets the title, wires back to finish() and hides the add button.
     */
    private boolean initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return false;
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_actionbar_address);

        //设置标题
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
        textViewTitle.setText(getString(R.string.comment_title));

        //设置返回键
        ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
        imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回按钮点击
                finish();
            }
        });

        TextView addTextView = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
        addTextView.setVisibility(View.GONE);

        return true;
    }

    /**
     * Positions 0 to n-1 are product rows and position n, the last one, is the footer.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(CommitCommentActivity.this);//获取

            CommentViewHolder holder = null;
            // Any view type other than ITEM gets the footer layout.
            if (viewType == CommentViewHolder.VIEW_TYPE_ITEM) {

                View view = inflater.inflate(R.layout.activity_comment_list_item, parent, false);
                holder = new CommentViewHolder(view, viewType);
            } else {

                View view = inflater.inflate(R.layout.activity_comment__footer, parent, false);
                holder = new CommentViewHolder(view, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, final int position) {

            //如果是itemview
            if (this.getItemViewType(position) == CommentViewHolder.VIEW_TYPE_ITEM) {
                //设置内容及监听器
                OrderProduct orderProduct=mOrderProductList.get(position);//得到产品
                Product product = orderProduct.product;

                holder.textViewProductName.setText(product.getProductName());//商品名称

                //设置商品图
                mDataOperator.cancelLoadingImageView(holder.imageViewProduct);//立即取消以前的图片加载
                mDataOperator.loadImage(holder.imageViewProduct, product.getImage(), R.drawable.ic_action_search, 0);

                //设置评论信息
                Comment comment=mCommentList.get(position);
                // Refreshes the ids on each bind from the same product that onCreate used, so they
                // stay consistent with the row.
                comment.product_id=product.getRemote_id();
                comment.orderSn=orderProduct.orderSn;


                // The star string is parsed as a float, and a null star shows as 5.
                holder.ratingBarAssess.setRating(Float.valueOf((comment.star==null)?("5"):comment.star));//星级

                String scoreText=(comment.star==null)?("5"+getString(R.string.comment_score)):(comment.star+getString(R.string.comment_score));
                holder.textViewScore.setText(scoreText);//评分
                // A null content sets empty text on the EditText.
                holder.editTextContent.setText(comment.content);//评论内容

            }
        }

        @Override
        public void onViewAttachedToWindow(CommentViewHolder holder) {

            if (holder.getItemViewType() == CommentViewHolder.VIEW_TYPE_ITEM) {

                // The holder's own TextWatcher is attached only while the row is on screen and
                // removed on detach. This keeps a recycled holder's typing from being written into
                // another row's comment.
                holder.editTextContent.addTextChangedListener(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(CommentViewHolder holder) {

            if (holder.getItemViewType() == CommentViewHolder.VIEW_TYPE_ITEM) {

                holder.editTextContent.removeTextChangedListener(holder);
            }
        }

        @Override
        public int getItemViewType(int position) {

            //最后一个
            if (position == this.getItemCount() - 1) {

                // The last position is always the footer. With no products getItemCount is 1, and
                // the only row is the footer.
                return CommentViewHolder.VIEW_TYPE_FOOTER;
            } else {

                return CommentViewHolder.VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the footer row.
            return mOrderProductList.size() + 1;
        }
    }

    /**
     * The holder is its own TextWatcher, so the adapter can add and remove exactly this object as
     * the row attaches and detaches.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

        //商品名称
        TextView textViewProductName;
        //评分
        TextView textViewScore;
        //用户填写评论
        EditText editTextContent;
        ImageView imageViewProduct;
        //星级评分控件
        RatingBar ratingBarAssess;

        static final int VIEW_TYPE_ITEM = 1;
        static final int VIEW_TYPE_FOOTER = 2;

        CommentViewHolder(View view, int viewType) {
            super(view);
            if (viewType == VIEW_TYPE_ITEM) {
                textViewProductName = (TextView) view.findViewById(R.id.text_view_comment_product_name);
                imageViewProduct = (ImageView) view.findViewById(R.id.image_view_comment_product);
                textViewScore = (TextView) view.findViewById(R.id.text_view_comment_score);

                ratingBarAssess = (RatingBar) view.findViewById(R.id.comment_star);
                // The listener is created once per holder but the holder serves different rows
                // over time. The position is therefore looked up when the callback runs, not
                // captured here.
                ratingBarAssess.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        int position = mRecyclerView.getChildAdapterPosition(itemView);

                        Comment comment = mCommentList.get(position);

                        //得到评论星级，星级为最终得分
                        String starNumber = String.valueOf((int) ratingBarAssess.getRating());
                        // The float rating is cut to an int before it is stored, so 3.5 is saved
                        // and shown as "3".
                        comment.star = starNumber;

                        //更新星级
                        textViewScore.setText(starNumber + getString(R.string.comment_score));
                    }
                });

                //用户填写评论的文本框
                editTextContent = (EditText) view.findViewById(R.id.text_view_comment_content);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The position is looked up on each change, and the whole current text replaces the
            // comment's content.
            int position = mRecyclerView.getChildAdapterPosition(itemView);
            Comment comment = mCommentList.get(position);
            comment.content = editTextContent.getText().toString();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Results of commitComment arrive here.
     */
    private DataClient mDataClient = new DataClient() {


        @Override
        public void onCommitCommentResult(boolean succeeded, Long productId, int errorCode) {

            if(succeeded){

                finish();

                // The toast uses the activity as context and is shown after finish() is called.
                Toast.makeText(CommitCommentActivity.this,getString(R.string.comment_success),Toast.LENGTH_LONG).show();
            }else {//出错

                //有敏感词汇
                if(errorCode==ServerInfo.ERROR_OPERATION_FAILED){

                    // For ERROR_OPERATION_FAILED, the screen toasts the name of each order product
                    // whose remote id equals the reported productId. Other error codes show
                    // nothing and leave the screen open.
                    for(int i=0;i<mOrderProductList.size();i++){
                        OrderProduct orderProduct=mOrderProductList.get(i);
                        if(orderProduct.product.getRemote_id()==productId.longValue()){

                            Toast.makeText(CommitCommentActivity.this,orderProduct.product.getProductName()+getString(R.string.sensitive),Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

}
