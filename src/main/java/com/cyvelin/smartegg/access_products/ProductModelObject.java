/*
 * Product entry from the access reply: a name and a checksum string.
 */
package com.cyvelin.smartegg.access_products;

public class ProductModelObject {
    public String name;
    public String checksum;
}
