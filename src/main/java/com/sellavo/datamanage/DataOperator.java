/*
 * Gives callers one object for reading and refreshing data cached in DataManager nodes, and for
 * sending server requests about addresses, orders, comments, consults, product details, integral,
 * cart lines and logistics. Cached reads and refreshes look up the node for a DataNodeType and
 * delegate to it, passing this operator along when a refresh needs it. Direct requests are built
 * with ServerRequest.Builder, tagged with this operator and queued. Their results come back
 * through onRequestResult, which updates affected nodes and then forwards a success flag and
 * result code to the current DataClient. The owner must call release when done; finalize only logs
 * an error if that never happened.
 */
package com.sellavo.datamanage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.sellavo.HYApplication;
import com.sellavo.data.Address;
import com.sellavo.data.Advertise;
import com.sellavo.data.Care;
import com.sellavo.data.CareKnowledge;
import com.sellavo.data.Category;
import com.sellavo.data.Comment;
import com.sellavo.data.Consult;
import com.sellavo.data.Image;
import com.sellavo.data.Logistics;
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.net.AddOrderRequestResult;
import com.sellavo.net.CommitCommentRequestResult;
import com.sellavo.net.IntegralResult;
import com.sellavo.net.ListCommentRequestResult;
import com.sellavo.net.ListConsultRequestResult;
import com.sellavo.net.OrderLogisticsRequestResult;
import com.sellavo.net.ProductDetailRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;
import com.sellavo.utils.RandomCodeGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the request listener so that every request built here reports back to onRequestResult
 * on this same operator.
 */
public class DataOperator implements ServerRequest.RequestResultListener {
    private static final String TAG = DataOperator.class.getSimpleName();

    /**
     * Static empty DataClient, so one instance is shared by all operators. It is the default
     * client and the replacement for null, which lets onRequestResult call callbacks without null
     * checks.
     */
    private static DataClient sDummyDataClient = new DataClient() {};

    /**
     * Set only by release. finalize reads it to report operators that were garbage collected
     * without being released.
     */
    private boolean mHasReleased;
    private Context mContext;
    private RequestQueue mRequestQueue;
    private DataManager mDataManager;
    private DataClient mDataClient = sDummyDataClient;
    /**
     * The observer registered through setDataObserver, kept so that release can remove it from
     * DataManager again.
     */
    private DataObserver mDataObserver;

    /**
     * Package-private, so operators are created from inside this package. The context and the
     * request queue both come from HYApplication.instance. DataManager.instance supplies the node
     * store that every cached read and refresh below goes through.
     */
    DataOperator(@NonNull Context context) {
        mContext = HYApplication.instance(context);
        mRequestQueue = HYApplication.instance(context)
                .getGlobalRequestQueue();
        mDataManager = DataManager.instance(context);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mHasReleased) {
            Log.e(TAG, "Leaked DataOperator !!");
        }

        super.finalize();
    }

    /**
     * Must be called once the owner is finished with the operator. It marks the operator released,
     * unregisters its observer and hands the operator to DataManager.releaseDataOperator.
     */
    public void release() {
        mHasReleased = true;
        // Volley's cancelAll(tag) cancels queued requests whose tag is this operator; every
        // request built in this class sets that tag.
        mRequestQueue.cancelAll(this);
        mDataManager.removeDataObserver(mDataObserver);
        mDataManager.releaseDataOperator(this);
    }

    /**
     * 不能设置为null，null会被替换为一个空实现
     */
    public void setDataClient(@Nullable DataClient dataClient) {
        if (dataClient == null) {
            mDataClient = sDummyDataClient;
        } else {
            mDataClient = dataClient;
        }
    }

    /**
     * Registers the observer with DataManager immediately and also keeps it, so release can
     * unregister it.
     */
    public void setDataObserver(@NonNull DataObserver dataObserver) {
        mDataObserver = dataObserver;
        mDataManager.addDataObserver(dataObserver);
    }

    /**
     * Package-private accessor that never returns null, because setDataClient replaces null with
     * the shared empty client.
     */
    DataClient getDataClient() {
        return mDataClient;
    }

    /**
     * Each node method below fetches the node for one DataNodeType from DataManager and delegates
     * to it. The nodes live in DataManager, not in this operator.
     */
    public void updateCategory() {
        CategoryNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_CATEGORY);
        node.update(this);
    }

    public void updateCare() {
        CareNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_CARE);
        node.update(this);
    }

    /**
     * Goes to the cart node's updateNoObserver, whereas updateOrderShoppingCar calls its update.
     */
    public void updateShoppingCartProductNoObserver(OrderProduct orderProduct) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        node.updateNoObserver(orderProduct);
    }

    /**
     * The local cart methods pass only the OrderProduct or the username to the node, not this
     * operator.
     */
    public void addProductIntoShoppingCart(OrderProduct orderProduct) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        node.add(orderProduct);
    }

    public List<OrderProduct> getCachedAllShoppingCartProduct(String username) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        return node.get(username);
    }

    public Boolean containsShoppingCartProduct(OrderProduct orderProduct) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        return node.containsOrderProduct(orderProduct);
    }

    public void updateOrderShoppingCar(OrderProduct orderProduct) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        node.update(orderProduct);
    }

    public void deleteShoppingProduct(OrderProduct orderProduct) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        node.remove(orderProduct);
    }

    /**
     * Removes the cart lines for the given username through the node. onRequestResult makes the
     * same call with getUsername after an order is added successfully.
     */
    public void deleteAllShoppingCart(String username) {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        node.removeAll(username);
    }

    /**
     * Passes this operator to the cart node, unlike the local add, update and remove calls above.
     */
    public void updateShoppingCarListOnServer() {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        node.update(this);
    }
    public List<OrderProduct> getShoppingCarList() {
        ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
        return node.getShoppingCarList();
    }

    public List<Category> getGeneralCategory() {
        CategoryNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_CATEGORY);
        return node.getGeneral();
    }

    public List<Category> getHorizontalCategory() {
        CategoryNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_CATEGORY);
        return node.getHorizontal();
    }

    public List<Care> getCachedAllCare() {
        CareNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_CARE);
        return node.get();
    }

    public void configListProduct(@NonNull Category category, @NonNull String keywords) {
        ProductNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_PRODUCT);
        node.config(category, keywords);
    }

    public void listMoreProduct() {
        ProductNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_PRODUCT);
        node.listMore(this);
    }

    public List<Product> getProductList() {
        ProductNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_PRODUCT);
        return node.get();
    }

    /**
     * Scans the cached product list linearly and returns the first product whose remote id
     * matches, or null if none does. It sends no request; productDetail asks the server instead.
     */
    public Product getProduct(long productId) {
        List<Product> productList = getProductList();

        for (Product product : productList) {
            if (product.getRemote_id() == productId) {
                return product;
            }
        }

        return null;
    }

    /**
     * Each Care has its own node inside KnowledgeHub, so listing for one Care leaves the lists of
     * other Cares as they are.
     */
    public void listMoreKnowledge(@NonNull Care care) {
        KnowledgeHub knowledgeHub = mDataManager.getNode(DataManager.DataNodeType.NODE_KNOWLEDGE_HUB);
        KnowledgeNode childNode = knowledgeHub.getNode(care);
        childNode.listMore(this);
    }

    /**
     * The keywords are set on the node that KnowledgeHub keeps for a null Care.
     * resetCareKnowledgeList(null) and getCareKnowledgeList(null) reach that same node, while
     * listMoreKnowledge is annotated non-null.
     */
    public void configListKnowledge(@NonNull String keywords) {
        KnowledgeHub knowledgeHub = mDataManager.getNode(DataManager.DataNodeType.NODE_KNOWLEDGE_HUB);
        KnowledgeNode childNode = knowledgeHub.getNode(null);
        childNode.config(keywords);
    }

    public void resetCareKnowledgeList(@Nullable Care care) {
        KnowledgeHub knowledgeHub = mDataManager.getNode(DataManager.DataNodeType.NODE_KNOWLEDGE_HUB);
        KnowledgeNode childNode = knowledgeHub.getNode(care);
        childNode.reset();
    }

    public List<CareKnowledge> getCareKnowledgeList(@Nullable Care care) {
        KnowledgeHub knowledgeHub = mDataManager.getNode(DataManager.DataNodeType.NODE_KNOWLEDGE_HUB);
        KnowledgeNode childNode = knowledgeHub.getNode(care);
        return childNode.get();
    }

    /**
     * Login goes through the user node with this operator. hasLogin and getUsername read
     * DataManager directly instead of the node.
     */
    public void login(String username, String password) {
        UserNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_USER);
        node.login(this, username, password);
    }

    public void logout() {
        UserNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_USER);
        node.logout();
    }

    public boolean hasLogin() {
        return mDataManager.hasLogin();
    }

    public String getUsername() {
        return mDataManager.getUserName();
    }

    public void downLoadAddress() {
        AddressNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADDRESS);
        node.update(this);
    }

    public void downLoadOrder() {
        OrderNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ORDER);
        node.update(this);
    }

    public List<Address> getAddressList() {
        AddressNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADDRESS);
        return node.get();
    }

    public List<Order> getOrderList() {
        OrderNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ORDER);
        return node.get();
    }

    /**
     * Throws IllegalArgumentException when the cached address list contains an equal address
     * (List.contains compares with equals). The address request methods below must therefore be
     * given an Address that is not in that list.
     */
    private void checkNotCachedAddress(Address address) {
        AddressNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADDRESS);
        if (node.get().contains(address)) {
            throw new IllegalArgumentException();
        }
    }

    public void updateAdvertise() {
        AdvertiseNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADVERTISE);
        node.update(this);
    }

    public List<Advertise> getAdvertiseList() {
        AdvertiseNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADVERTISE);
        return node.get();
    }

     /**
      * Collections are handled by DataManager methods directly, not through a node.
      */
     public List<Product> getCachedAllCollect() {
        return mDataManager.getCachedAllCollect();
     }

    public void addCollect(Product collectProduct) {
        mDataManager.addCollect(collectProduct);
    }

    public void deleteCollect(Product collectProduct) {
        mDataManager.deleteCollectProduct(collectProduct);
    }

    public void addAddress(@NonNull Address address) {
        checkNotCachedAddress(address);
        // Assigns a freshly generated sn to the caller's object before the request is built,
        // overwriting any value it already had.
        address.sn = RandomCodeGenerator.generate();

        // Shared request pattern: the tag lets release cancel the request, the address is attached
        // as the request object, and the result is routed back to onRequestResult.
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForAddAddress(address)
                .setTag(this)
                .setObject(address)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void deleteAddress(@NonNull Address address) {
        checkNotCachedAddress(address);

        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForDeleteAddress(address)
                .setTag(this)
                .setObject(address)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void modifyAddress(@NonNull Address address) {
        checkNotCachedAddress(address);

        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForModifyAddress(address)
                .setTag(this)
                .setObject(address)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void setDefaultAddress(@NonNull Address address){
        checkNotCachedAddress(address);
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForSetDefaultAddress(address)
                .setTag(this)
                .setObject(address)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    /**
     * The same rule as checkNotCachedAddress, applied to the cached order list: an order equal to
     * a cached one is rejected with IllegalArgumentException.
     */
    private void checkNotCachedOrder(Order order) {
        OrderNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ORDER);
        if (node.get().contains(order)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The order is attached as the request object. On success, onRequestResult reads the result's
     * object as an Order and gives it to the order node.
     */
    public void addOrder(@NonNull Order order,@NonNull Address address) {
        checkNotCachedOrder(order);

        ServerRequest request = new ServerRequest.Builder(mContext)
                .prepareForAddOrder(order,address)
                .setTag(this)
                .setObject(order)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(request);
    }

    /**
     * The comment, consult, detail, integral, cart and logistics requests attach no object. Their
     * data comes back in the typed result subclasses that onRequestResult casts to.
     */
    public void listComments(Product product){
        ServerRequest request = new ServerRequest.Builder(mContext)
                .prepareForListComment(product)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(request);
    }

    public void commitComment(String orderSn,String contentList) {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForCommitComment(orderSn,contentList)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void listConsult(Product product){
        ServerRequest request = new ServerRequest.Builder(mContext)
                .prepareForListConsult(product)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(request);
    }

    public void commitConsult(Consult consult) {
        ServerRequest request = new ServerRequest.Builder(mContext)
                .prepareForCommitConsult(consult)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(request);
    }

    public void productDetail(Long productId) {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForProductDetail(productId)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void updateIntegral() {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForIntegral()
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    /**
     * Sends the cart change to the server only. Its result just notifies the client, and the local
     * cart node is changed by the local cart methods above.
     */
    public void addShoppingCart(OrderProduct orderProduct) {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForAddShoppingCart(orderProduct)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void deleteShoppingCarProduct(OrderProduct orderProduct) {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForDeleteShoppingCart(orderProduct)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    public void modifyShoppingCarProduct(OrderProduct orderProduct) {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForModifyShoppingCart(orderProduct)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    /**
     * Asks for logistics by order sn. The answer arrives as TYPE_GET_LOGISTICS, carrying a
     * Logistics object.
     */
    public void getOrderLogistics(String orderSn) {
        ServerRequest serverRequest = new ServerRequest.Builder(mContext)
                .prepareForGetLogistics(orderSn)
                .setTag(this)
                .setRequestResultListener(this)
                .build();
        mRequestQueue.add(serverRequest);
    }

    /**
     * Delegates to the full overload with 0 for both suggested sizes.
     */
    public void loadImage(@NonNull ImageView imageView, @Nullable Image image, int defaultImageResId, int errorImageResId) {
        loadImage(imageView, image, 0, 0, defaultImageResId, errorImageResId);
    }

    public void loadImage(@NonNull ImageView imageView, @Nullable Image image, int suggestedWidth, int suggestedHeight, int defaultImageResId, int errorImageResId) {
        // The loading placeholder is defaultImageResId; errorImageResId covers both an empty URI
        // (also a null image) and a failed load. Loaded images are also cached on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageResId)
                .showImageForEmptyUri(errorImageResId)
                .showImageOnFail(errorImageResId)
                .cacheOnDisk(true)
                .build();
        // ImageLoader.getInstance() is the library's process-wide singleton, and it must have been
        // initialised with a configuration before displayImage is used.
        ImageLoader.getInstance().displayImage(image == null ? null : image.toUri().toString(), imageView, options);
    }

    /**
     * Stops any pending display into this view, for example before the view is reused for another
     * image.
     */
    public void cancelLoadingImageView(@Nullable ImageView imageView) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    /**
     * The switch picks a branch by request type. Each branch updates nodes where needed and then
     * calls the matching DataClient callback, with success meaning resultCode equals ERROR_NONE. A
     * type with no case is ignored.
     */
    @Override
    public void onRequestResult(ServerRequestResult result) {
        // result code 0 means success
        switch (result.getType()) {
            // A successful add, delete or modify starts a refresh of the address node before the
            // client callback runs. A failure only notifies the client.
            case ServerRequest.TYPE_ADD_ADDRESS:
                if (result.resultCode == ServerInfo.ERROR_NONE) {
                    AddressNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADDRESS);
                    node.update(this);
                }
                mDataClient.onAddAddressResult(result.resultCode == ServerInfo.ERROR_NONE, result.resultCode);
                break;
            case ServerRequest.TYPE_DELETE_ADDRESS:
                if (result.resultCode == ServerInfo.ERROR_NONE) {
                    AddressNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADDRESS);
                    node.update(this);
                }
                mDataClient.onDeleteAddressResult(result.resultCode == ServerInfo.ERROR_NONE, result.resultCode);
                break;
            case ServerRequest.TYPE_MODIFY_ADDRESS:
                if (result.resultCode == ServerInfo.ERROR_NONE) {
                    AddressNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ADDRESS);
                    node.update(this);
                }
                mDataClient.onModifyAddressResult(result.resultCode == ServerInfo.ERROR_NONE, result.resultCode);
                break;
            // On success the order node receives the order, and every cart line of the current
            // user is removed.
            case ServerRequest.TYPE_ADD_ORDER:
                if (result.resultCode == ServerInfo.ERROR_NONE) {
                    Order order = result.getObject();
                    OrderNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_ORDER);
                    node.onOrderAddedToServer(order);
                    ShoppingCartNode shoppingCartNode = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
                    shoppingCartNode.removeAll(getUsername());
                }else if(result.resultCode == ServerInfo.ERROR_OPERATION_FAILED){
                    // Copies the result's list so the loop iterates a separate list rather than
                    // the result's own.
                    List<OrderProduct> list = new ArrayList<>();
                    list.addAll(((AddOrderRequestResult) result).orderProductList);

                    for(int i = 0; i < list.size(); i++){
                        OrderProduct orderProduct = list.get(i);
                        if(orderProduct.product.getState() != 0){
                            orderProduct.username = getUsername(); // the line in this user's cart
                            ShoppingCartNode node = mDataManager.getNode(DataManager.DataNodeType.NODE_SHOPPING_CART);
                            node.update(orderProduct);
                        }
                    }
                }
                mDataClient.onAddOrderResult(result.resultCode == ServerInfo.ERROR_NONE, result.resultCode);
                break;
            // The consult list is read from the result only on success. On failure null is passed
            // along with the code.
            case ServerRequest.TYPE_LIST_CONSULT:
                boolean isConsultSuccess = result.resultCode == ServerInfo.ERROR_NONE;
                List<Consult> consultList = null;
                if (isConsultSuccess) {
                    consultList = ((ListConsultRequestResult) result).consultList;
                }
                mDataClient.onListConsultResult(isConsultSuccess,consultList,result.resultCode);
                break;
            case ServerRequest.TYPE_COMMIT_CONSULT:
                mDataClient.onCommitConsultResult(result.resultCode == ServerInfo.ERROR_NONE,result.resultCode);
                break;
            case ServerRequest.TYPE_COMMIT_COMMENT:
                // productId is read from the result only when resultCode is
                // ERROR_OPERATION_FAILED, and 0 is passed in every other case. Success still means
                // ERROR_NONE.
                boolean hasSensitive = result.resultCode == ServerInfo.ERROR_OPERATION_FAILED;
                long productId = 0;
                if (hasSensitive) {
                    productId = ((CommitCommentRequestResult) result).mProductId;
                }
                mDataClient.onCommitCommentResult(result.resultCode == ServerInfo.ERROR_NONE,productId,result.resultCode);
                break;
            case ServerRequest.TYPE_LIST_COMMENT:
                List<Comment> commentList = null;
                boolean isListSuccess = result.resultCode == ServerInfo.ERROR_NONE;
                if (isListSuccess) {
                    commentList = ((ListCommentRequestResult) result).commentList;
                }
                mDataClient.onListCommentResult(isListSuccess,commentList,result.resultCode);
                break;
            case ServerRequest.TYPE_PRODUCT_DETAIL:
                // On failure the client gets a new empty Product rather than null. The logistics
                // branch does the same, while the consult, comment and integral branches pass
                // null.
                Product product = new Product();
                boolean isDetailSuccess = result.resultCode == ServerInfo.ERROR_NONE;
                if (isDetailSuccess) {
                    product = ((ProductDetailRequestResult) result).mProduct;
                }
                mDataClient.onListProductDetailResult(isDetailSuccess,product,result.resultCode);
                break;
            case ServerRequest.TYPE_INTEGRAL:
                String integral = null;
                boolean isIntegralSuccess = result.resultCode == ServerInfo.ERROR_NONE;
                if (isIntegralSuccess) {
                    integral = ((IntegralResult)result).score;
                }
                mDataClient.onIntegralResult(isIntegralSuccess,integral,result.resultCode);
                break;
            // Unlike the add, delete and modify address branches, this one does not refresh the
            // address node.
            case ServerRequest.TYPE_DEFAULT_ADDRESS:
                mDataClient.onSetDefaultAddressResult(result.resultCode == ServerInfo.ERROR_NONE,result.resultCode);
                break;
            case ServerRequest.TYPE_ADD_SHOPPING_CAR:
                mDataClient.onAddShoppingCarResult(result.resultCode == ServerInfo.ERROR_NONE,result.resultCode);
                break;
            case ServerRequest.TYPE_DELETE_SHOPPING_CAR:
                mDataClient.onDeleteShoppingCarResult(result.resultCode == ServerInfo.ERROR_NONE,result.resultCode);
                break;
            case ServerRequest.TYPE_MODIFY_SHOPPING_CAR:
                mDataClient.onModifyShoppingCarResult(result.resultCode == ServerInfo.ERROR_NONE,result.resultCode);
                break;
            case ServerRequest.TYPE_GET_LOGISTICS:
                Logistics logistics = new Logistics();
                boolean isLogisticsSuccess = result.resultCode == ServerInfo.ERROR_NONE;
                if (isLogisticsSuccess) {
                    logistics = ((OrderLogisticsRequestResult)result).mLogistics;
                }
                mDataClient.onGetLogisticsResult(isLogisticsSuccess,logistics,result.resultCode);
                break;
        }
    }
}
