/*
 * Plain holder for one device category record with seven private fields, each with a getter and a
 * setter and no other logic.
 */
package com.cyvelin.smartegg.device_categories;

public class DeviceModelObject {
    //id   weight   ui_type   name_en   name_cn   icon  updated_at
    private String id;
    private String weight;
    private String ui_type;
    private String name_en;
    private String name_cn;
    private String icon;
    private String updated_at;

    public String getWeight()
    {
        return weight;
    }



    public String getUi_type()
    {
        return ui_type;
    }



    public String getName_en()
    {
        return name_en;
    }



    public String getId()
    {
        return id;
    }





    public String getName_cn()
    {
        return name_cn;
    }



    public String getIcon()
    {
        return icon;
    }





    public String getUpdated_at()
    {
        return updated_at;
    }





    public void setId(String value)
    {
        id=value;
    }






    public void setName_en(String value)
    {
        name_en=value;
    }






    public void setName_cn(String value)
    {
        name_cn = value;
    }



    public void setIcon(String value)
    {
        icon = value;
    }



    public void setUpdated_at(String value)
    {
        updated_at = value;
    }



    public void setWeight(String value)
    {
        weight = value;
    }




    public void setUi_type(String value)
    {
        ui_type = value;
    }






}
