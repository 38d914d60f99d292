/*
 * Reply envelope whose result is a list of Chapter entries, possibly null.
 */
package com.zalratec.vmnovel.data.entity

class CatalogResp : BaseBean() {
    var result: List<Chapter>? = null
}
