/*
 * Groups the SDK's error codes into separate ranges for query, response, download and display
 * failures.
 */
package com.jalterel.mobiad.common

object MobiErrorCode {

    /**
     * 查询错误
     */
    const val QueryFail = 10_000

    /**
     * 响应错误
     */
    const val ResponseFail = 20_000

    /**
     * 下载失败
     */
    const val DownloadFail = 30_000

    /**
     * 展示错误
     */
    const val DisplayFail = 32_000

}
