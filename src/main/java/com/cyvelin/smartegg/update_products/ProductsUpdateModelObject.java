package com.cyvelin.smartegg.update_products;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/*
* products/update （POST）
* */
public class ProductsUpdateModelObject extends SDBaseModel {
    
}
