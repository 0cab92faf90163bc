/*
 * Holds one care entry as a plain bean: its server and cache ids, name, version, flag, image and
 * the knowledge items under it. Only fill does more than get or set a field.
 */
package com.sellavo.data;

import java.util.List;

public class Care {
    private long remote_id;
    private String care_name;
    private long cache_id;
    private int version;
    private int flag;
    private Image images;
    private List<CareKnowledge> careKnowledgeList;


    public List<CareKnowledge> getCareKnowledgeList() {
        return careKnowledgeList;
    }

    public void setCareKnowledgeList(List<CareKnowledge> careKnowledgeList) {
        this.careKnowledgeList = careKnowledgeList;
    }

    public long getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(long remote_id) {
        this.remote_id = remote_id;
    }

    public String getCare_name() {
        return care_name;
    }

    public void setCare_name(String care_name) {
        this.care_name = care_name;
    }

    public long getCache_id() {
        return cache_id;
    }

    public void setCache_id(long cache_id) {
        this.cache_id = cache_id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Image getImages() {
        return images;
    }

    public void setImages(Image images) {
        this.images = images;
    }

    /**
     * Copies cache id, name, image, version and knowledge list from another entry, leaving
     * remote_id and flag as they were; the list and image are shared by reference, not copied, so
     * later edits to one entry's list show in both.
     */
    public void fill(Care care) {
        this.cache_id = care.cache_id;
        this.care_name = care.care_name;
        this.images = care.images;
        this.version = care.version;
        this.careKnowledgeList = care.careKnowledgeList;
    }
}
