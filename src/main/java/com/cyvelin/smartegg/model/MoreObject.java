/*
 * Maps a wind-setting key to a localized display name, with a flag the caller sets to mark it as
 * chosen.
 */
package com.cyvelin.smartegg.model;

import android.content.Context;

import com.aicotech.aicoupdate.R;

public class MoreObject {
    public String _model="";
    public String name;
    /**
     * Stays false until the caller sets it; the constructor never changes it.
     */
    public boolean isHook = false;

    public MoreObject(Context context,String model){

        this._model = model;

        // Eight keys are matched: the four starting with autowd, and wd1 to wd4. Any other key
        // leaves name null because it has no default, and a null key throws NullPointerException.
        if (model.equals("autowd")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualAutoWind);
        }else if(model.equals("autowd1")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualAutoWind1);
        }else if(model.equals("autowd2")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualAutoWind2);
        }else if(model.equals("autowd3")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualAutoWind3);
        }else if(model.equals("wd1")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualHandWind1);
        }else if(model.equals("wd2")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualHandWind2);
        }else if(model.equals("wd3")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualHandWind3);
        }else if(model.equals("wd4")) {
            this.name = context.getResources().getString(R.string.KeyAirconManualHandWind4);
        }
    }
}
