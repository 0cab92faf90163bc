/*
 * Lifecycle hooks every data node implements: forget a released operator, tear down.
 */
package com.sellavo.datamanage;

interface DataNode {

	void onDataOperatorReleased(DataOperator dataOperator);

	void destroy();
}
