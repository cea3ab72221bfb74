/*
 * Plain holder for one number key: its text, whether it is disabled or virtual, and its sort
 * order.
 */
package com.cyvelin.smartegg.model;

public class NumKey {
    public String num;
    public boolean disable;
    public boolean virtualNum;
    public int order;
    public NumKey(){}
    public NumKey(String num,boolean disable,boolean virtualNum,int order){
        this.num = num;
        this.disable = disable;
        this.virtualNum = virtualNum;
        this.order = order;
    }
}
