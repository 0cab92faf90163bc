/*
 * Plain record of one product question, its reply and a code.
 */
package com.sellavo.data;

public class Consult {
    public String issue;
    public String reply;
    public String code;
    public long product_id;
}
