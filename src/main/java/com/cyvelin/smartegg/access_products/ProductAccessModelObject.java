/*
 * Reply from products/access, holding the nested product record.
 */
package com.cyvelin.smartegg.access_products;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class ProductAccessModelObject extends SDBaseModel {

    public ProductModelObject product;
}
