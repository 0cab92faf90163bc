/*
 * Holds a shipment's sign-off state and its list of tracking entries.
 */
package com.sellavo.data;

import java.util.List;

public class Logistics {
    // 1 "已签收" 2 "未签收"
    public int followState;

    public List<LogisticsDetail> logisticsDetailList;
}
