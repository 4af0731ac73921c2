/*
 * Keeps a list of event records that accepts each distinct record once, with additions guarded by
 * a lock on the list.
 */
package com.jalterel.mobiad.advertise

class ReportEventRecords {

    private val records: MutableList<String> = mutableListOf()

    /**
     * Returns true only the first time a record is added; a repeated record leaves the list
     * unchanged and returns false.
     */
    fun appendNewEventRecord(eventRecord: String): Boolean {
        synchronized(records) {
            if (!records.contains(eventRecord)) {
                records.add(eventRecord)
                return true
            }
        }
        return false
    }
}
