/*
 * Builds report events by reflection: it creates the given subclass through its no-argument
 * constructor and attaches fresh params that log through the application context.
 */
package com.garvira.commonlibrary.report;

import android.app.Application;

import com.garvira.commonlibrary.AppContext;

public class ReportFactory {

    public static <T extends ReportEvent> T create(Class<T> tClass) {

        try {
            T t = tClass.newInstance();
            t.attach(new ReportParams(new ReportLogger(AppContext.application)));
            return t;
        } catch (Exception e) {
            throw new IllegalArgumentException("fail to init event:" + e.getMessage());
        }
    }

    public static void init(Application app) {
    }


}
