/*
 * Process-wide hub that owns the shared data nodes, the local database and cache, and the list of
 * observers. The lifecycle is counted by operators: the first obtainOperator opens the database
 * and cache, and releasing the last one destroys every node, closes the database, cancels requests
 * tagged with this manager and drops the singleton so the next instance call builds a fresh one.
 * Nodes are created lazily, one per DataNodeType, and notify observers through
 * getRegisteredObservers.
 */
package com.sellavo.datamanage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.sellavo.HYApplication;
import com.sellavo.cache.CacheManager;
import com.sellavo.cache.DBOpenHelper;
import com.sellavo.data.Address;
import com.sellavo.data.CareKnowledge;
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataManager {
	private static DataManager sInstance;

	private List<DataOperator> mDataOperators = new ArrayList<DataOperator>();
	/**
	 * Copy-on-write so nodes can loop over observers while an observer adds or removes itself
	 * during a callback.
	 */
	private List<DataObserver> mDataObservers = new CopyOnWriteArrayList<DataObserver>();
	private Context mContext;
	private CacheManager mCacheManager;
	private RequestQueue mRequestQueue;
	private SQLiteDatabase mDatabase;
	/**
	 * Indexed by DataNodeType ordinal, one slot per enum constant; a slot stays null until getNode
	 * first asks for it.
	 */
	private DataNode[] mDataNodes = new DataNode[DataNodeType.values().length];

	private List<CareKnowledge> careKnowledgeList = new ArrayList<CareKnowledge>();
	private List<Address> mAddressList = new ArrayList<Address>();
	private List<Order> mOrderList = new ArrayList<Order>();

	private DataManager(Context context) {
		mContext = HYApplication.instance(context);
	}

	/**
	 * Builds a new manager whenever sInstance is null, which is the case at start and again after
	 * the last operator is released.
	 */
	public static DataManager instance(Context context) {
		if (sInstance == null) {
			sInstance = new DataManager(context);
		}
		return sInstance;
	}

	/**
	 * The first operator, counted by an empty list, triggers onCreate; for example obtaining A
	 * opens the database, and obtaining B afterwards reuses it.
	 */
	public DataOperator obtainOperator() {
		if (mDataOperators.size() == 0) {
			onCreate();
		}

		DataOperator operator = new DataOperator(mContext);
		mDataOperators.add(operator);
		return operator;
	}

	/**
	 * Throws IllegalStateException for an operator not held or already released; when the count
	 * drops to zero, onDestroy runs and the singleton is discarded.
	 */
	void releaseDataOperator(DataOperator dataOperator) {
		if (!mDataOperators.remove(dataOperator)) {
			throw new IllegalStateException();
		}

		if (mDataOperators.size() == 0) {
			onDestroy();
			sInstance = null;
		}
	}

	Collection<DataObserver> getRegisteredObservers() {
		return mDataObservers;
	}

	CacheManager getCacheManager() {
		return mCacheManager;
	}

	<T extends DataNode> T getNode(DataNodeType type) {
		// Lazily builds the node through its type's factory; the caller's target type must match
		// what that factory returns, for example NODE_USER gives a UserNode.
		if (mDataNodes[type.ordinal()] == null) {
			mDataNodes[type.ordinal()] = type.getDataNodeFactory().create(
					mContext);
		}

		T node = null;
		try {
			node = (T) mDataNodes[type.ordinal()];
		} catch (ClassCastException ex) {

		}
		return node;
	}

	public boolean hasLogin() {
		UserNode node = getNode(DataNodeType.NODE_USER);
		return node.hasLogin();
	}

	public String getUserName() {
		UserNode node = getNode(DataNodeType.NODE_USER);
		return node.getUsername();
	}

	public void addDataObserver(DataObserver observer) {
		mDataObservers.add(observer);
	}

	/**
	 * A null observer is ignored; a non-null one that was never added throws
	 * IllegalArgumentException.
	 */
	public void removeDataObserver(DataObserver observer) {
		if (observer != null && !mDataObservers.remove(observer)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Must run before any cache-backed call such as getCachedAllCollect, since mCacheManager is
	 * null until then.
	 */
	private void onCreate() {
		mDatabase = new DBOpenHelper(mContext).getWritableDatabase();
		mCacheManager = new CacheManager(mDatabase);
		mRequestQueue = HYApplication.instance(mContext)
				.getGlobalRequestQueue();
	}

	/**
	 * Nodes are destroyed first so they cancel their own requests and drop waiting operators
	 * before the database closes.
	 */
	private void onDestroy() {
		for (int iLoop = 0; iLoop < mDataNodes.length; iLoop++) {
			if (mDataNodes[iLoop] != null) {
				mDataNodes[iLoop].destroy();
				mDataNodes[iLoop] = null;
			}
		}

		mDatabase.close();
		mRequestQueue.cancelAll(this);
	}

	public List<Product> getCachedAllCollect() {
		return this.mCacheManager.getAllCollect();
	}

	public void addCollect(Product product) {
		this.mCacheManager.addCollect(product);
	}

	public void deleteCollectProduct(Product product) {
		this.mCacheManager.deleteCollectProduct(product);
	}

	public void updateShoppingCarProduct(OrderProduct orderProduct) {
		this.mCacheManager.updateShoppingCartProduct(orderProduct);
	}

	enum DataNodeType {
		NODE_USER(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new UserNode(context);
			}
		}), NODE_CATEGORY(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new CategoryNode(context);
			}
		}), NODE_PRODUCT(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new ProductNode(context);
			}
		}), NODE_CARE(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new CareNode(context);
			}
		}), NODE_KNOWLEDGE_HUB(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new KnowledgeHub(context);
			}
		}), NODE_SHOPPING_CART(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new ShoppingCartNode(context);
			}
		}), NODE_ADDRESS(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new AddressNode(context);
			}
		}), NODE_ORDER(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new OrderNode(context);
			}
		}), NODE_ADVERTISE(new DataNodeFactory() {
			@Override
			public DataNode create(Context context) {
				return new AdvertiseNode(context);
			}
		})

		;

		private final DataNodeFactory mDataNodeFactory;

		private DataNodeType(DataNodeFactory dataNodeFactory) {
			mDataNodeFactory = dataNodeFactory;
		}

		DataNodeFactory getDataNodeFactory() {
			return mDataNodeFactory;
		}
	}

	private static interface DataNodeFactory {
		public DataNode create(Context context);
	}

}
