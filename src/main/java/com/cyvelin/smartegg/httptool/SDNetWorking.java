/*
 * Wraps the product-access request and turns its SDCallback results into SDNetSuccessCallBack and
 * SDNetFaileCallBack calls.
 */
package com.cyvelin.smartegg.httptool;

import com.cyvelin.smartegg.access_products.ProductAccessApiService;
import com.cyvelin.smartegg.access_products.ProductAccessParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;

public class SDNetWorking {

    public static void accessproducts(String user, String device_mac, final SDNetSuccessCallBack finishCallBack,final SDNetFaileCallBack faileCallBack){
          // Reads the firmware version from AIBLEService.instance, which must already exist when
          // this runs.
          ProductAccessParamsModel  params    = new ProductAccessParamsModel(user, device_mac, AIBLEService.instance.getFirmwareVersion());

          ProductAccessApiService   service   = new ProductAccessApiService(params );
          service.Send(new SDCallback() {
              @Override
              public void onFailure(Exception e) {
                  // faileCallBack may be null, and in that case failures are dropped silently.
                  if (faileCallBack != null) {
                      faileCallBack.netWorkFailFinish();
                  }
              }

              @Override
              public void onResponse(SDBaseModel model) {
                     // Only rescode 0 reaches finishCallBack, so that callback must be non-null;
                     // any other code reaches neither callback.
                     if (model.getRescode() == 0) {
                         finishCallBack.netWorkFinish(model);
                     }else{
                          model.getRescode();
                     }

              }
          });
    }

}
