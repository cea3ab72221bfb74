/*
 * Maps a fan-speed key to an image name and a localized label for a selectable item.
 */
package com.cyvelin.smartegg.model;

import android.content.Context;

import com.aicotech.aicoupdate.R;

public class WindleObject{

    public String _model="";
    public String iconImageName;
    public String showText;
    public boolean isSelected = false;
    public WindleObject(Context context,String model){

        this._model = model;

        // The keys autows and ws1 to ws3 are matched. ws1 pairs with image suffix 2 and ws3 with
        // suffix 0, so the icon number runs opposite to the speed number. Any other key leaves
        // both fields null.
        if(model.equals("autows")) {
            this.iconImageName = "windlevocityauto";
            this.showText = context.getResources().getString(R.string.KeyAirconManualAutoSpeed);
        }else if(model.equals("ws1")) {
            this.iconImageName = "windlevocity2";
            this.showText = context.getResources().getString(R.string.KeyAirconManualSpeed1);
        }else if(model.equals("ws2")) {
            this.iconImageName = "windlevocity1";
            this.showText = context.getResources().getString(R.string.KeyAirconManualSpeed2);
        }else if(model.equals("ws3")) {
            this.iconImageName = "windlevocity0";
            this.showText = context.getResources().getString(R.string.KeyAirconManualSpeed3);
        }

    }
}
