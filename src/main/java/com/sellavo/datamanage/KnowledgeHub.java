/*
 * Holds one KnowledgeNode per Care, created on first request and kept in a map keyed by the Care's
 * remote id, with a null Care stored under key -1. Release and destroy calls are forwarded to
 * every child node in the map.
 */
package com.sellavo.datamanage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellavo.data.Care;

import java.util.HashMap;
import java.util.Map;

class KnowledgeHub implements DataNode {
    private Context mContext;
    private Map<Long, KnowledgeNode> mNodeMap = new HashMap<>();

    KnowledgeHub(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Example: a Care with remote id 7 looks up key 7. The first call creates and stores the node,
     * and later calls return that same instance.
     */
    public KnowledgeNode getNode(Care care) {
        long careId;
        if (care == null) {
            careId = -1;
        } else {
            careId = care.getRemote_id();
        }

        KnowledgeNode knowledgeNode = mNodeMap.get(careId);
        if (knowledgeNode == null) {
            knowledgeNode = new KnowledgeNode(mContext, care);
            mNodeMap.put(careId, knowledgeNode);
        }

        return knowledgeNode;
    }

    @Override
    public void onDataOperatorReleased(DataOperator op) {
        for (DataNode node : mNodeMap.values()) {
            node.onDataOperatorReleased(op);
        }
    }

    @Override
    public void destroy() {
        for (DataNode node : mNodeMap.values()) {
            node.destroy();
        }
    }
}
