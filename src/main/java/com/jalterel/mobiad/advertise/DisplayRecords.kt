package com.jalterel.mobiad.advertise

/**
 * Tracks which material indexes have already been displayed.
 */
internal class DisplayRecords {
	private val records = mutableListOf<Int>()

	fun clear() {
		records.clear()
	}

	fun count() = records.size

	/**
	 * Checking is linear in the number of recorded indexes.
	 */
	private fun isNotExist(index: Int) = !records.contains(index)

	/**
	 * @return true if [index] is not exist, false otherwise
	 */
	fun update(index: Int): Boolean {
		return isNotExist(index)
			.also {
				if (it) {
					records.add(index)
				}
			}
	}
}
