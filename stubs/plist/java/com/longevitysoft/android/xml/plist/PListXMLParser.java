/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: parses a property
 * list with dd-plist (com.dd.plist) and gives the result to its handler.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;

public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream is) throws Exception {
        try {
            NSObject root = PropertyListParser.parse(is);
            handler.setRoot(root);
        } finally {
            is.close();
        }
    }
}
