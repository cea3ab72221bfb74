/*
 * Maps an air-conditioner mode key to a localized label and an image name for a selectable list
 * item.
 */
package com.cyvelin.smartegg.model;

import android.content.Context;

import com.aicotech.aicoupdate.R;

public class ModelObject {

    public String modelaction="";
    public String action_info_text = "";
    public String action_info_imagename = "";
    public boolean isSelected = false;


    public ModelObject(Context context,String modelaction){

        this.modelaction = modelaction;

        // Only cold, heat, dry and fan are matched. Any other key leaves both text fields as empty
        // strings, and a null key throws NullPointerException here.
        if (modelaction.equals("cold")) {
            // The label comes from the Context's resources, so it follows the device locale.
            this.action_info_text = context.getResources().getString(R.string.KeyAirconManualCool);

            action_info_imagename = "snowminaicoicon";
        }else if(modelaction.equals("heat")) {
            this.action_info_text = context.getResources().getString(R.string.KeyAirconManualHeat);

            action_info_imagename = "sunminaicoicon";
        }else if(modelaction.equals("dry")) {
            this.action_info_text = context.getResources().getString(R.string.KeyAirconManualDry);

            action_info_imagename = "shiduaicoicon";
        }else if(modelaction.equals("fan")) {
            this.action_info_text = context.getResources().getString(R.string.KeyAirconManualWind);

            action_info_imagename = "drg_rule_air_icon";
        }


    }

}
