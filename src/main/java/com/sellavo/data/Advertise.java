/*
 * Plain field holder for one advertisement, with its image, target link and product id.
 */
package com.sellavo.data;

public class Advertise implements Cloneable {
    public long remote_id;
    public String title;
    public String content;
    public int opened;
    //商品为0，链接为1，其他为2
    public int position;
    public Image images;
    public String url;
    public long productId;
}
