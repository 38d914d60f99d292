/*
 * Reply with the newest version; VersionUpdater compares version_code against
 * BuildConfig.VERSION_CODE.
 */
package com.zalratec.vmnovel.data.entity

class VersionResp : BaseBean() {
    var result: Version? = null

    class Version {
        var version_code: Int = 0
        var version_name: String? = null
        var url: String? = null
        var desc: String? = null
    }
}
