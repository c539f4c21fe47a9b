package com.garvira.commonlibrary.event

import com.garvira.commonlibrary.report.ReportEvent

/** A report built through ReportFactory under its event name. */
open class Event(name: String) : ReportEvent(name) {
    /**
     * Read on each access, so later changes to customLanguage show through.
     */
    companion object {
        /** The country that ReportEvent keeps as customLanguage, or "". */
        @JvmStatic
        val country1: String
            get() = ReportEvent.customLanguage ?: ""
    }
}
