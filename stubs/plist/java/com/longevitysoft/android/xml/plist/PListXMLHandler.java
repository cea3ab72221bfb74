/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: turns the parsed dd-
 * plist tree into the element classes of the domain package.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;

import java.util.LinkedHashMap;
import java.util.Map;

public class PListXMLHandler {

    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setRoot(NSObject root) {
        plist = new PList(convert(root));
    }

    private static PListObject convert(NSObject o) {
        if (o instanceof NSDictionary) {
            Map<java.lang.String, PListObject> map = new LinkedHashMap<>();
            for (Map.Entry<java.lang.String, NSObject> e : ((NSDictionary) o).entrySet()) {
                map.put(e.getKey(), convert(e.getValue()));
            }
            return new Dict(map);
        }
        if (o instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) o).getArray()) {
                array.add(convert(item));
            }
            return array;
        }
        if (o instanceof NSString) {
            return new com.longevitysoft.android.xml.plist.domain.String(((NSString) o).getContent());
        }
        if (o instanceof NSNumber && ((NSNumber) o).type() == NSNumber.REAL) {
            return new Real(((NSNumber) o).floatValue());
        }
        // Integer, boolean, date and data elements end here with an exception, while the
        // longevitysoft library has element classes for them.
        throw new IllegalArgumentException("plist element not handled: " + o.getClass().getSimpleName());
    }
}
